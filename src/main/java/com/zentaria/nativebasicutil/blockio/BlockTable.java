/*
 * Holds an offsets array, a DataBlockFile array and an indices array; the constructor stores the
 * arrays without copying, and each getter hands back that same array.
 */
package com.zentaria.nativebasicutil.blockio;

public class BlockTable {
    private final int[] offsets;
    private final DataBlockFile[] blocks;
    private final int[] indices;

    public BlockTable(int[] offsets, DataBlockFile[] blocks, int[] indices) {
        this.offsets = offsets;
        this.blocks = blocks;
        this.indices = indices;
    }

    public int[] getOffsets() {
        return offsets;
    }

    public DataBlockFile[] getBlocks() {
        return blocks;
    }

    public int[] getIndices() {
        return indices;
    }
}
