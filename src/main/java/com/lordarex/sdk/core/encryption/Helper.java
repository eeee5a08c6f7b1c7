package com.lordarex.sdk.core.encryption;

import com.lordarex.sdk.core.utils.EncryptUtils;

public class Helper {

    /** The sign sent beside a request's parameters: the MD5 of their JSON. */
    public static String getSign(String json) {
        return EncryptUtils.md5(json);
    }
}
