/*
 * Holds the two game settings that SdkMain.init2 receives: the sub-master id, which SdkConfig
 * copies into its SdkParams, and a landscape flag.
 */
package com.lordarex.sdk;

/**
 * The game's settings, handed to SdkMain.init2.
 */
public class XConfig {
    private String subMasterId;
    private boolean landscape;

    public String getSubMasterId() {
        return subMasterId;
    }

    public void setSubMasterId(String subMasterId) {
        this.subMasterId = subMasterId;
    }

    public boolean isLandscape() {
        return landscape;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }
}
