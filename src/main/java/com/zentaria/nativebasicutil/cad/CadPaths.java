/*
 * Builds the install-relative directory strings for the CAD reader launch and hex-encodes file
 * names for its command line. Every directory choice goes through getPlatformDir, which switches
 * on SystemUtil.getArch().
 */
package com.zentaria.nativebasicutil.cad;

import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.exceptions.FlException;

public class CadPaths {
	/**
	 * Each char becomes exactly four lowercase hex digits, so "A/" becomes "0041002f". An empty
	 * string gives an empty result.
	 */
	public static final String encodeHex(String theFile){
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < theFile.length(); ++i) {
			String hx = Integer.toHexString(theFile.charAt(i));
			//strings less than 4 characters get padded with zeros
			while(hx.length() != 4) hx = "0" + hx;
			sb.append(hx);
		}
		return sb.toString();
	}
	
	/**
	 * Returns a name with leading and trailing slashes and throws for any unlisted arch. For arch
	 * 7, IGES and STEP share /maci64/ with arch 12.
	 */
	private static final String getPlatformDir(boolean useLinuxArchStringForWin64, boolean isIgesOrStep) {
		switch(SystemUtil.getArch()){
		case 9:
			return "/glnxa64/";
		case 12:
			return "/maci64/";
		case 7:
			// For arch 7, IGES and STEP take "/maci64/".
			if(isIgesOrStep)
			{
				return "/maci64/";
			}
			else
			{
				return "/macarm64/";
			}
		case 10:
			if(useLinuxArchStringForWin64) return "/win64/";
			if(SystemUtil.getCompiler() == 1)
				return "/win64_alt/";
			else
				return "/win64/";
		default: throw new RuntimeException("Internal_error_CAD_import");
		}
	}
	
	/** @return Ext path for the current platform, given a root extension path (e.g. "ext/cadimport") */
	public static final String buildExtPath(String extPathRoot, 
			boolean useLinuxArchStringForWin64, boolean isIgesOrStep) throws FlException
	{
		return SystemUtil.getCsRoot()+ "/" + extPathRoot + getPlatformDir(useLinuxArchStringForWin64, isIgesOrStep);
	}


	/** @return CAD reader bin path for the current platform */
	public static final String getCadBinPath(boolean isNotIgesOrStep, boolean isIgesOrStep) throws FlException{
		// Readers other than IGES and STEP sit under an extra /acis level.
		return SystemUtil.getCsRoot() + "/bin/cad" + (isNotIgesOrStep ? "/acis" : "") + getPlatformDir(false, isIgesOrStep);
	}


	public static final String  getLibraryDir(boolean isIgesOrStep) throws FlException{

		String theLibDir = "";
		String gccRuntimePath = "";
		if(SystemUtil.isARM64macOS && isIgesOrStep)
		{
			theLibDir = SystemUtil.getLibDir(12);
		}
		else
		{
			theLibDir = SystemUtil.getLibDir();
		}

		// On arch 9, the gcc subdirectory is joined with the path separator, so the result holds
		// two search entries.
		if(SystemUtil.getArch() == 9)
		{
			gccRuntimePath = System.getProperty("path.separator") + theLibDir + "/gcc/";
		}

		return theLibDir + gccRuntimePath;
	}


	/**
	 * Prepends the new entry: appendPath("a", "b") returns "b", the separator, then "a". A null or
	 * empty curPath yields just pathToAppend.
	 */
	public static final String appendPath(final String curPath, final String pathToAppend) throws FlException{
		if(curPath != null && curPath.length() > 0)
			return pathToAppend + System.getProperty("path.separator") + curPath;
		else
			return pathToAppend;
	}


}
