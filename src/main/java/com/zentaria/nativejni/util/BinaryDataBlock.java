package com.zentaria.nativejni.util;

import com.zentaria.util.exceptions.FlException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * A block of binary data in memory.
 */
public class BinaryDataBlock {

	private byte[] data = new byte[0];

	/**
	 * Reads the whole file into the block, in place of what it held.
	 */
	public void readFile(String filePath) {
		try {
			data = Files.readAllBytes(Paths.get(filePath));
		} catch (IOException e) {
			throw new FlException(e.getMessage());
		}
	}

	/**
	 * @return the size of the block in bytes
	 */
	public long getSize() {
		return data.length;
	}
}
