/*
 * Extends the module lifecycle with a loaded flag and the category list.
 */
package com.soldaren.mod.category;

import com.soldaren.core.ModuleListener;

import java.util.ArrayList;

public interface CategorySource extends ModuleListener {

    boolean isLoaded();

    ArrayList<CategoryData.Category> getCategories();
}
