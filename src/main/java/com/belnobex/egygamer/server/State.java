/*
 * Holds six string values: shipping price, title and type, payment method, region id and region
 * name. Each has a plain getter and setter with no checks or conversion, so values go in and come
 * out unchanged.
 */
package com.belnobex.egygamer.server;

public class State {
    /**
     * These fields are package-private, so code in the same package can read or write them without
     * the accessors. Each is null until set.
     */
    String shippingPrice, shippingTitle, shippingType, paymentMethod, regionId, region;

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    /**
     * The price is kept as text, so any caller doing arithmetic must parse it first.
     */
    public String getShippingPrice() {
        return shippingPrice;
    }

    public void setShippingPrice(String shippingPrice) {
        this.shippingPrice = shippingPrice;
    }

    public String getShippingTitle() {
        return shippingTitle;
    }

    public void setShippingTitle(String shippingTitle) {
        this.shippingTitle = shippingTitle;
    }

    public String getShippingType() {
        return shippingType;
    }

    public void setShippingType(String shippingType) {
        this.shippingType = shippingType;
    }
}
