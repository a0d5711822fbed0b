package com.lanladex.platform;

/**
 * One menu action bound to one command code; the accumulator runs call() when that code arrives.
 */
abstract class CarbonUIEnhancer$OSXMenuCallback {
    private final int commandCode;
    final CarbonUIEnhancer enhancer;

    public CarbonUIEnhancer$OSXMenuCallback(CarbonUIEnhancer carbonUIEnhancer, int commandCode) {
        this.enhancer = carbonUIEnhancer;
        this.commandCode = commandCode;
    }

    public int getCommandCode() {
        return this.commandCode;
    }

    public abstract void call();
}
