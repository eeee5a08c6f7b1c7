package com.lordarex.sdk.constants;

import com.lordarex.sdk.service.SdkMain;

public class Constants {

    /** The configured server's base URL followed by path. */
    public static String getUrl(String path) {
        return SdkMain.getInstance().getConfig().getBaseUrl() + path;
    }
}
