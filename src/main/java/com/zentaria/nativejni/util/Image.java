package com.zentaria.nativejni.util;

import com.zentaria.util.exceptions.FlException;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOInvalidTreeException;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;
import org.w3c.dom.NodeList;

/**
 * An ARGB image with a resolution in dots per inch, read and written by javax.imageio.
 */
public class Image {

	private static final String STANDARD_FORMAT = "javax_imageio_1.0";

	private final BufferedImage image;
	private final int resolution;

	/**
	 * Opens the file, with the resolution the file stores (0 when it stores none).
	 */
	public Image(String fName) {
		final IIOImage read = read(fName);
		image = (BufferedImage) read.getRenderedImage();
		resolution = dpiOf(read.getMetadata());
	}

	public Image(String fName, int resolution) {
		image = (BufferedImage) read(fName).getRenderedImage();
		this.resolution = resolution;
	}

	/**
	 * @param data 4 bytes a pixel, A R G B, rows top down
	 */
	public Image(int width, int height, int resolution, byte[] data) {
		final int[] argb = new int[width * height];
		ByteBuffer.wrap(data).asIntBuffer().get(argb);
		image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(0, 0, width, height, argb, 0, width);
		this.resolution = resolution;
	}

	/**
	 * Saves the image as the given type (png, jpg, bmp ...), with its resolution where the format
	 * stores one; a type without alpha gets the image without it.
	 * @return false when there is no writer for the type, or the file could not be written
	 */
	public boolean save(String fName, String type) {
		final Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName(type);
		if (!writers.hasNext()) return false;
		final ImageWriter writer = writers.next();
		BufferedImage img = image;
		if (!writer.getOriginatingProvider().canEncodeImage(img)) {
			img = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
			img.createGraphics().drawImage(image, 0, 0, null);
		}
		final ImageWriteParam param = writer.getDefaultWriteParam();
		final IIOMetadata metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(img), param);
		try (OutputStream os = new FileOutputStream(fName); ImageOutputStream out = ImageIO.createImageOutputStream(os)) {
			if (resolution > 0 && metadata != null && !metadata.isReadOnly()) {
				putResolution(metadata);
			}
			writer.setOutput(out);
			writer.write(null, new IIOImage(img, null, metadata), param);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			writer.dispose();
		}
	}

	/**
	 * PNG and JPEG get the resolution in their own nodes, as their writers don't take the standard
	 * pixel size the way their readers give it; the other formats get the standard pixel size.
	 */
	private void putResolution(IIOMetadata metadata) throws IIOInvalidTreeException {
		final String format = metadata.getNativeMetadataFormatName();
		final IIOMetadataNode tree = (IIOMetadataNode) metadata.getAsTree(format);
		final NodeList jfif = tree.getElementsByTagName("app0JFIF");
		if (jfif.getLength() > 0) {
			final IIOMetadataNode density = (IIOMetadataNode) jfif.item(0);
			density.setAttribute("resUnits", "1");
			density.setAttribute("Xdensity", Integer.toString(resolution));
			density.setAttribute("Ydensity", Integer.toString(resolution));
		} else if (format.equals("javax_imageio_png_1.0")) {
			final IIOMetadataNode phys = new IIOMetadataNode("pHYs");
			phys.setAttribute("pixelsPerUnitXAxis", Long.toString(Math.round(resolution / 0.0254)));
			phys.setAttribute("pixelsPerUnitYAxis", Long.toString(Math.round(resolution / 0.0254)));
			phys.setAttribute("unitSpecifier", "meter");
			tree.appendChild(phys);
		} else if (metadata.isStandardMetadataFormatSupported()) {
			final IIOMetadataNode dimension = new IIOMetadataNode("Dimension");
			for (String name : new String[]{ "HorizontalPixelSize", "VerticalPixelSize" }) {
				final IIOMetadataNode size = new IIOMetadataNode(name);
				size.setAttribute("value", Double.toString(25.4 / resolution));
				dimension.appendChild(size);
			}
			final IIOMetadataNode root = new IIOMetadataNode(STANDARD_FORMAT);
			root.appendChild(dimension);
			metadata.mergeTree(STANDARD_FORMAT, root);
			return;
		}
		metadata.setFromTree(format, tree);
	}

	public int getWidth() {
		return image.getWidth();
	}

	public int getHeight() {
		return image.getHeight();
	}

	public int getResolution() {
		return resolution;
	}

	/**
	 * Fills argb, rows top down, with every pixel of the image.
	 */
	public void getARGB(int[] argb) {
		image.getRGB(0, 0, image.getWidth(), image.getHeight(), argb, 0, image.getWidth());
	}

	public int getARGB(int x, int y) {
		return image.getRGB(x, y);
	}

	/**
	 * @return the resolution in dots per inch that the file stores, 0 when it stores none
	 */
	public static int getActualImageDPI(String filename) {
		return dpiOf(read(filename).getMetadata());
	}

	private static int dpiOf(IIOMetadata metadata) {
		if (metadata == null || !metadata.isStandardMetadataFormatSupported()) return 0;
		final NodeList size = ((IIOMetadataNode) metadata.getAsTree(STANDARD_FORMAT)).getElementsByTagName("HorizontalPixelSize");
		if (size.getLength() == 0) return 0;
		return (int) Math.round(25.4 / Double.parseDouble(((IIOMetadataNode) size.item(0)).getAttribute("value")));
	}

	/**
	 * @return the first image of the file, with its metadata
	 */
	private static IIOImage read(String filename) {
		try (ImageInputStream in = ImageIO.createImageInputStream(new File(filename))) {
			final Iterator<ImageReader> readers = in == null ? null : ImageIO.getImageReaders(in);
			if (readers != null && readers.hasNext()) {
				final ImageReader reader = readers.next();
				try {
					reader.setInput(in);
					return reader.readAll(0, null);
				} finally {
					reader.dispose();
				}
			}
		} catch (IOException e) {
		}
		final FlException e = new FlException("Unable_to_read_image");
		e.addParameterPair("Filename", filename);
		throw e;
	}
}
