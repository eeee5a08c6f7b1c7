// Stand-in for Alipay's pay SDK environment switch (a payment service these machines lack).
package com.alipay.sdk.app;

public class EnvUtils {
    private static EnvEnum env = EnvEnum.ONLINE;

    public static void setEnv(EnvEnum value) {
        env = value;
    }

    public enum EnvEnum {
        ONLINE, SANDBOX
    }
}
