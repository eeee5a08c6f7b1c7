// Stand-in for Alipay's pay SDK environment switch (a payment service these machines lack).
package com.alipay.sdk.app;

public class EnvUtils {

    /** The stand-in has one environment, so the choice changes nothing. */
    public static void setEnv(EnvEnum value) {
    }

    public enum EnvEnum {
        ONLINE, SANDBOX
    }
}
