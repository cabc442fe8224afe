/*
 * Builds an image from raw bytes with a width, height and resolution. It saves the image in
 * several formats and opens each file again. The reopened image is checked for size, pixels and
 * the resolution stored in the file. An unknown format is expected to give false, and a missing
 * file to throw.
 */
package com.zentaria.nativebasicutil.image;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentaria.util.exceptions.FlException;

import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImageWrapperTest {

	@TempDir
	Path dir;

	/** 3 x 2 pixels, A R G B, rows top down */
	private static final byte[] PIXELS = {
			-1, -1, 0, 0, -1, 0, -1, 0, -1, 0, 0, -1,
			-128, 10, 20, 30, 0, 0, 0, 0, -1, -1, -1, -1 };

	@Test
	void savesAndOpensAgainWithPixelsAndResolution() {
		// Width 3 and height 2 need 6 pixels of four bytes each, which is 24 bytes.
		final ImageWrapper image = new ImageWrapper(3, 2, 300, PIXELS);
		final String png = dir.resolve("a.png").toString();
		assertTrue(image.save(png, "png"));

		final ImageWrapper opened = new ImageWrapper(png);
		assertEquals(3, opened.getWidth());
		assertEquals(2, opened.getHeight());
		assertEquals(300, opened.getResolution());
		// The static call reads the resolution straight from the file, without building an image.
		assertEquals(300, ImageWrapper.getActualImageDPI(png));
		// fillARGB fills one int per pixel, so the arrays hold width times height, that is 6.
		final int[] expected = new int[6];
		final int[] argb = new int[6];
		image.fillARGB(expected);
		opened.fillARGB(argb);
		assertArrayEquals(expected, argb);
		assertEquals(0x800a141e, opened.argbAt(0, 1));
		// A resolution passed to the constructor overrides the 300 stored in the file.
		assertEquals(72, new ImageWrapper(png, 72).getResolution());
	}

	@Test
	void savesOtherFormatsWithTheirResolution() {
		final ImageWrapper image = new ImageWrapper(3, 2, 150, PIXELS);
		for (String type : new String[]{ "jpg", "tiff", "bmp" }) {
			final String file = dir.resolve("a." + type).toString();
			assertTrue(image.save(file, type), type);
			// JPEG may change pixel values, so only the width is compared for these formats.
			assertEquals(3, new ImageWrapper(file).getWidth());
			// the bmp writer of javax.imageio takes no resolution
			assertEquals(type.equals("bmp") ? 0 : 150, ImageWrapper.getActualImageDPI(file), type);
		}
	}

	@Test
	void unknownTypeAndUnreadableFile() {
		// An unknown format name makes save return false instead of throwing.
		assertFalse(new ImageWrapper(3, 2, 0, PIXELS).save(dir.resolve("a.xyz").toString(), "xyz"));
		final FlException e = assertThrows(FlException.class, () -> new ImageWrapper(dir.resolve("none.png").toString()));
		assertEquals("Unable_to_read_image", e.getMessage());
	}
}
