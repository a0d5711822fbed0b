package com.lanladex.platform;

/**
 * Checked signal that installHandler could not set up the command handler. install() swallows it.
 */
public class CarbonUIEnhancer$CallbackAccumulator$CallbackInstallationFailure
extends Exception {
    private static final long serialVersionUID = -5063069024172019644L;
    final CarbonUIEnhancer$CallbackAccumulator this$1;

    public CarbonUIEnhancer$CallbackAccumulator$CallbackInstallationFailure(CarbonUIEnhancer$CallbackAccumulator callbackAccumulator) {
        this.this$1 = callbackAccumulator;
    }
}
