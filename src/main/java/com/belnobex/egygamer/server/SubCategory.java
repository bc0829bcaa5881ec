/*
 * Pairs a sub-category's shown name with its id. Both start null and change only through the
 * setters.
 */
package com.belnobex.egygamer.server;

/**
 * A sub-category; its id is what CategoryActivity loads.
 */
public class SubCategory {
    String subCategoryName, subCategoryId;

    public String getSubCategoryName() {
        return subCategoryName;
    }

    public void setSubCategoryName(String subCategoryName) {
        this.subCategoryName = subCategoryName;
    }

    public String getSubCategoryId() {
        return subCategoryId;
    }

    public void setSubCategoryId(String subCategoryId) {
        this.subCategoryId = subCategoryId;
    }
}
