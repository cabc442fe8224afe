/*
 * Checks, inside a JUnit temp folder, that a DataBlockFile taken from a BlockTable reports the
 * size of whichever file it loaded last and throws FlException for a missing file. Also checks
 * that RemotePathCheck reports a local folder as not remote and throws IOException for a path that
 * does not exist.
 */
package com.zentaria.nativebasicutil.blockio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zentaria.util.exceptions.FlException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BlockIoTest {

	@TempDir
	Path dir;

	@Test
	void loadsEachFileIntoTheSameBlock() throws IOException {
		final Path small = Files.write(dir.resolve("small.bin"), new byte[]{ 1, 2, 3 });
		final Path large = Files.write(dir.resolve("large.bin"), new byte[5000]);
		final BlockTable table = new BlockTable(new int[]{ 0 }, new DataBlockFile[]{ new DataBlockFile() }, new int[]{ 0 });
		final DataBlockFile block = table.getBlocks()[0];

		block.loadFile(large.toString());
		assertEquals(5000, block.getSize());
		// Loading the 5000-byte file first and the 3-byte file second shows the size follows the
		// latest load, not the largest.
		block.loadFile(small.toString());
		assertEquals(3, block.getSize());

		assertThrows(FlException.class, () -> block.loadFile(dir.resolve("missing.bin").toString()));
	}

	@Test
	void localFolderIsNotRemoteAndMissingPathFails() throws IOException {
		assertFalse(RemotePathCheck.isRemotePath(dir));
		assertThrows(IOException.class, () -> RemotePathCheck.isRemotePath(dir.resolve("missing")));
	}
}
