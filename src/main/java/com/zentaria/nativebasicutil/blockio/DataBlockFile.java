/*
 * Wraps one BinaryDataBlock created with the object; loadFile reads a file into it, and getSize
 * and getBlock expose that same block.
 */
package com.zentaria.nativebasicutil.blockio;

import com.zentaria.nativejni.util.BinaryDataBlock;

public class DataBlockFile {
    
    private final BinaryDataBlock block = new BinaryDataBlock();
    
    public void loadFile(String filePath) {
        block.readFile(filePath);
    }

    public long getSize() {
        return block.getSize();
    }
    
    public BinaryDataBlock getBlock() {
        return block;
    }
}
