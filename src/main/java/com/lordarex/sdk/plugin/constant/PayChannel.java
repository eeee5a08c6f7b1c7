/*
 * Payment channels; PayManager sends each one's ordinal as payType.
 */
package com.lordarex.sdk.plugin.constant;

public enum PayChannel {
    ALIPAY, WEIXIN_H5, WEIXIN, XCOIN, UNION
}
