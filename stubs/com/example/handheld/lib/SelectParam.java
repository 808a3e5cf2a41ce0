/*
 * Stand-in for the watch maker's SDK that simulates one watch, for Robolectric runs.
 */
package com.example.handheld.lib;

/**
 * EPC Gen2 Select: the tags whose memory bank holds the mask at ptr are picked. ptr and mask
 * length count bytes, as the app sends them (the EPC starts at byte 4 of the EPC bank).
 */
public class SelectParam {
    private int target;
    private int action;
    private int memoryBank;
    private int ptr;
    private int maskLength;
    private byte[] mask;
    private boolean truncate;

    public void setTarget(int target) {
        this.target = target;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getMemoryBank() {
        return memoryBank;
    }

    public void setMemoryBank(int memoryBank) {
        this.memoryBank = memoryBank;
    }

    public int getPtr() {
        return ptr;
    }

    public void setPtr(int ptr) {
        this.ptr = ptr;
    }

    public int getMaskLength() {
        return maskLength;
    }

    public void setMaskLength(int maskLength) {
        this.maskLength = maskLength;
    }

    public byte[] getMask() {
        return mask;
    }

    public void setMask(byte[] mask) {
        this.mask = mask;
    }

    public void setTruncate(boolean truncate) {
        this.truncate = truncate;
    }
}
