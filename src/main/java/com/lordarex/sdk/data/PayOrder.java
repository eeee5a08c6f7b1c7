/*
 * Carries one purchase from the game to SdkMain.pay: product id, name and description, price, role
 * id, and optional extra and notify URL. Fields not set stay null, and the price stays 0.
 */
package com.lordarex.sdk.data;

/**
 * The game's order, handed to SdkMain.pay. The price is in hundredths of a yuan.
 */
public class PayOrder {
    private String productID;
    private String productName;
    private String productDesc;
    /**
     * In hundredths of a yuan: 600 means 6.00 yuan.
     */
    private int price;
    private String roleID;
    private String extra;
    private String notifyUrl;

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }
}
