/*
 * Holds one order as strings only and does no arithmetic, so totals and amounts are shown exactly
 * as the server sent them. Each text field has a getter and a setter. Products are added one at a
 * time through addProduct and read back as a list, which is how OrderDetailsActivity builds its
 * item rows.
 */
package com.belnobex.egygamer.server;

import java.util.ArrayList;

/**
 * An order. The orders list fills id, date, shipto, status and total; the order details reply
 * fills the date, both addresses, the methods, the products and the totals.
 */
public class Order {
    /**
     * Fields start null and stay null until set, so whichever reply built the order, the fields it
     * does not fill read as null.
     */
    String id, date, shipto, status, total, shippingAddress, shippingAddressName,
            shippingAddressCountry, shippingMethod, billingAddress, billingAddressName,
            billingAddressCountry, paymentMethod, subTotal, shippingHandling, grandTotal;
    /**
     * Created with the order, so getProducts never returns null, and an order without products
     * gives an empty list.
     */
    ArrayList<Product> products = new ArrayList<Product>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getShipto() {
        return shipto;
    }

    public void setShipto(String shipto) {
        this.shipto = shipto;
    }

    /**
     * Status is kept as the server's text, with no fixed set of values checked here.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getShippingAddress() {
        return shippingAddress;
    }

    public void setShippingAddress(String shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    public String getShippingAddressName() {
        return shippingAddressName;
    }

    public void setShippingAddressName(String shippingAddressName) {
        this.shippingAddressName = shippingAddressName;
    }

    public String getShippingAddressCountry() {
        return shippingAddressCountry;
    }

    public void setShippingAddressCountry(String shippingAddressCountry) {
        this.shippingAddressCountry = shippingAddressCountry;
    }

    public String getShippingMethod() {
        return shippingMethod;
    }

    public void setShippingMethod(String shippingMethod) {
        this.shippingMethod = shippingMethod;
    }

    public String getBillingAddress() {
        return billingAddress;
    }

    public void setBillingAddress(String billingAddress) {
        this.billingAddress = billingAddress;
    }

    public String getBillingAddressName() {
        return billingAddressName;
    }

    public void setBillingAddressName(String billingAddressName) {
        this.billingAddressName = billingAddressName;
    }

    public String getBillingAddressCountry() {
        return billingAddressCountry;
    }

    public void setBillingAddressCountry(String billingAddressCountry) {
        this.billingAddressCountry = billingAddressCountry;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(String subTotal) {
        this.subTotal = subTotal;
    }

    public String getShippingHandling() {
        return shippingHandling;
    }

    public void setShippingHandling(String shippingHandling) {
        this.shippingHandling = shippingHandling;
    }

    public String getGrandTotal() {
        return grandTotal;
    }

    public void setGrandTotal(String grandTotal) {
        this.grandTotal = grandTotal;
    }

    /**
     * Returns the live list, not a copy, so callers that change it change the order.
     */
    public ArrayList<Product> getProducts() {
        return products;
    }

    /**
     * Appends in call order, so the same product added twice appears twice.
     */
    public void addProduct(Product product) {
        products.add(product);
    }
}
