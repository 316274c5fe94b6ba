package com.cs.master.entity;

/**
 * Stand-in for the CSMaster host SDK (not the real SDK): an error code with its message.
 */
public class CSMasterErrorInfo {
    private final int code;
    private final String msg;

    public CSMasterErrorInfo(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return code + ":" + msg;
    }
}
