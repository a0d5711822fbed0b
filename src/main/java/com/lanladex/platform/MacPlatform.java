/*
 * Platform variant that calls setCocoa(false) on construction and routes enhancer setup and menu
 * disabling to the CarbonUIEnhancer singleton.
 */
package com.lanladex.platform;

import obf.QO;
import obf.pY;

public class MacPlatform
extends AbstractMacPlatform {
    public MacPlatform() {
        JNIWrapper.setCocoa(false);
    }

    @Override
    public void initEnhancer(QO library) {
        CarbonUIEnhancer.initWithLibrary(library);
        pY.mf().sH().sr().A(CarbonUIEnhancer.getInstance());
    }

    @Override
    public void disableSystemMenuEntries() {
        CarbonUIEnhancer.getInstance().disableSystemMenuEntries();
    }
}
