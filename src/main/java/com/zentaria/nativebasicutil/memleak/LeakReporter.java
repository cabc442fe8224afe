/*
 * Summarizes a memory leak listing by source file, printing bytes and blocks per group, an
 * ungrouped total and an overall total. reportLeaksOnExit only asks the native heap to look for
 * leaks at exit.
 */
package com.zentaria.nativebasicutil.memleak;

import com.zentaria.nativejni.FlNativeUtil;
import com.zentaria.util.methods.FlFileUtil;
import com.zentaria.util.methods.FlStringUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class LeakReporter {
	
	public static void reportLeaksOnExit(){
		FlNativeUtil.heapFindLeaksOnExit();
	}

	
	public static void reportLeaks(String[] args) throws IOException{
		final String filename = "h:/memoryleaks.txt";
		final Map<String, Integer> groupNameToMemorySum = new HashMap<String, Integer>();
		final Map<String, Integer>  groupNameToNumBlocks = new HashMap<String, Integer>();
		int unaccountedBytes = 0;
		int unaccountedBlocks = 0;
		int totalLeakage = 0;
		
		for(String s : FlFileUtil.readLines(new File(filename))){
			int size = 0;
			String objname = null;
			final int bytePos = s.indexOf("bytes long");
			// The size is the text from two characters after the last comma up to the character
			// before "bytes long", so "..., 16 bytes long" gives 16. Lines without that phrase add
			// 0.
			if(bytePos >= 0){
				final int comma = s.lastIndexOf(',');
				size = Integer.parseInt(s.substring(comma + 2, bytePos - 1));		
			}
			totalLeakage += size;
			final int srcPos = s.indexOf(".cpp");
			// group by source file name when one is given
			if(srcPos >= 0){
				objname = s.substring(0, srcPos);
				Integer groupSize = groupNameToMemorySum.get(objname);
				groupSize = (groupSize == null ? 0 : groupSize.intValue()) + size;
				Integer numBlocks = groupNameToNumBlocks.get(objname);
				numBlocks = (numBlocks == null ? 0 : numBlocks.intValue()) + 1;
				groupNameToMemorySum.put(objname, groupSize);
				groupNameToNumBlocks.put(objname, numBlocks);
			}
			else if(bytePos >= 0){
				// A block line without ".cpp" counts as one ungrouped block.
				unaccountedBlocks++;
				unaccountedBytes += size;
			}
			
		}
		// Groups print in HashMap order, not sorted.
		for(String key : groupNameToMemorySum.keySet()){
			System.out.println(FlStringUtil.padRight(key + ":", ' ', 20) + "  " +
					groupNameToMemorySum.get(key) + " bytes, " + 
					groupNameToNumBlocks.get(key) + " blocks");
		}
		System.out.println("Leaks that aren't accounted for: " + unaccountedBytes + " bytes, " + unaccountedBlocks + " blocks");
		System.out.println("Total sum of leaks:  " + totalLeakage + " bytes");
		
	}
}
