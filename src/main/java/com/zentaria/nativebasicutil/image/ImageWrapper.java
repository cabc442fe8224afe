/*
 * Thin delegate over the native Image class. Each constructor creates one Image from a file, from
 * a file with a resolution, or from raw bytes with a size and resolution, and every method
 * forwards to that Image.
 */
package com.zentaria.nativebasicutil.image;

import com.zentaria.nativejni.util.Image;

public class ImageWrapper 
{
    private final Image image;

    public ImageWrapper(String fName)
    {
        image = new Image(fName);
    }
    
    public ImageWrapper(String fName, int resolution)
    {
        image = new Image(fName, resolution);
    }
    
    public ImageWrapper(int theWidth, int theHeight, int theResolution, byte[] theData)
    {
    	image = new Image(theWidth, theHeight, theResolution, theData);
    }
    
    public Image getImage(){
    	return image;
    }
    
    public boolean save(String fName, String fType){
    	return image.save(fName, fType);
    }

    public int getWidth(){
    	return image.getWidth();
    }
    
    public int getHeight(){
    	return image.getHeight();
    }
    
    public static int getActualImageDPI(final String filename){
    	return Image.getActualImageDPI(filename);
    }
    
    /**
     * Fills the caller's array in place rather than returning a new one, while argbAt reads one
     * pixel.
     */
    public void fillARGB(int[] argb){
    	image.getARGB(argb);
    }
    
    public int argbAt(int px, int py){
    	return this.image.getARGB(px, py);
    }
    
    public int getResolution(){
    	return image.getResolution();
    }
 }
