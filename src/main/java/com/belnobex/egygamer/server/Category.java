/*
 * Holds a category's name and id and collects its sub-categories through addSubCategory.
 */
package com.belnobex.egygamer.server;

import java.util.ArrayList;

/**
 * A top-level category with its sub-categories, in the order they were added.
 */
public class Category {
    String categoryName, categoryId;
    /**
     * Created with the object, so getSubCategories never returns null. It returns this same list,
     * so changes made by callers show here.
     */
    ArrayList<SubCategory> subCategories = new ArrayList<SubCategory>();

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public ArrayList<SubCategory> getSubCategories() {
        return subCategories;
    }

    public void addSubCategory(SubCategory subCategory) {
        subCategories.add(subCategory);
    }
}
