/*
 * Holds a product's fields, with a getter and a setter for most of them. longDescription, url and
 * sku have setters only. The two flags mark whether the product is in the user's cart or wish
 * list, and both start false.
 */
package com.belnobex.egygamer.server;

/**
 * One product of the shop as the server replies give it. Each reply fills only some fields, so any
 * getter may return null, except getPreorders and getImages, which default to "" and an empty
 * array.
 */
public class Product {
    /**
     * Prices and quantity are kept as text and never parsed here, and a value the reply left out
     * stays null.
     */
    String id, title, regularPrice, specialPrice, availability, thumbnail, smallDescription,
            longDescription, url, quantity, sku, manufacturer;
    String preorders = "";
    String[] images = new String[0];
    boolean addedToCart, addedToWishList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRegularPrice() {
        return regularPrice;
    }

    public void setRegularPrice(String regularPrice) {
        this.regularPrice = regularPrice;
    }

    public String getSpecialPrice() {
        return specialPrice;
    }

    public void setSpecialPrice(String specialPrice) {
        this.specialPrice = specialPrice;
    }

    public String getAvailability() {
        return availability;
    }

    public void setAvailability(String availability) {
        this.availability = availability;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getSmallDescription() {
        return smallDescription;
    }

    public void setSmallDescription(String smallDescription) {
        this.smallDescription = smallDescription;
    }

    public void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPreorders() {
        return preorders;
    }

    /**
     * Passing null here removes the "" default of getPreorders.
     */
    public void setPreorders(String preorders) {
        this.preorders = preorders;
    }

    public String[] getImages() {
        return images;
    }

    /**
     * Stores the array reference it is given, so passing null replaces the empty default and
     * getImages can then return null.
     */
    public void setImages(String[] images) {
        this.images = images;
    }

    /**
     * Returned as a String, so TextView.setText shows it as text. An int would be taken as a
     * resource id.
     */
    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public boolean isAddedToCart() {
        return addedToCart;
    }

    public void setIsAddedToCart(boolean addedToCart) {
        this.addedToCart = addedToCart;
    }

    public boolean isAddedToWishList() {
        return addedToWishList;
    }

    public void setIsAddedToWishList(boolean addedToWishList) {
        this.addedToWishList = addedToWishList;
    }
}
