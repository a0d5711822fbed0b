package com.lanladex.platform;

enum CarbonUIEnhancer$KConstant {
    kHICommandPreferences("pref"),
    kHICommandAbout("abou"),
    kHICommandServices("serv"),
    kHICommandQuit("quit"),
    kAEReopenApplication("rapp"),
    /**
     * Same text as kHICommandQuit, so both give the same int.
     */
    kAEQuitApplication("quit"),
    kCoreEventClass("aevt");
    
    private final String internalCode;

    private CarbonUIEnhancer$KConstant(String value) {
        this.internalCode = value;
    }

    // Packs the four-character code into a 32-bit Apple code.
    public int appleCode() {
        // Example: "quit" gives 0x71756974 (q=0x71, u=0x75, i=0x69, t=0x74). Each char must fit in
        // one byte.
        return (this.internalCode.charAt(0) << 24) + (this.internalCode.charAt(1) << 16) + (this.internalCode.charAt(2) << 8) + this.internalCode.charAt(3);
    }
}
