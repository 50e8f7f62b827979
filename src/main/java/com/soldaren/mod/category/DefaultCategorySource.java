/*
 * Adapts CategoryData to CategorySource. onInit runs its refresh, onRelease clears its list, and
 * getCategories returns the list only while loaded is true, otherwise null.
 */
package com.soldaren.mod.category;

import java.util.ArrayList;

public class DefaultCategorySource implements CategorySource {

    private CategoryData categoryData;

    public DefaultCategorySource() {
        categoryData = new CategoryData();
    }

    @Override
    public ArrayList<CategoryData.Category> getCategories() {
        if (categoryData.isLoaded()) {
            return categoryData.getCategories();
        } else {
            return null;
        }
    }

    @Override
    public void onInit() {
        categoryData.refresh();
    }

    @Override
    public void onRelease() {
        // Empties the list but leaves loaded true, so getCategories then returns an empty list
        // rather than null.
        categoryData.clear();
    }

    @Override
    public boolean isLoaded() {
        return categoryData.isLoaded();
    }
}
