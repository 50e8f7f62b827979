package com.dalvevik.accessibility.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The feature items of a rom rule; each is a property key, a value and a condition.
 */
public class Catalog {

    private List<CatalogItem> items = new ArrayList<>();

    public void addItem(CatalogItem item) {
        items.add(item);
    }

    public List<CatalogItem> getItems() {
        return items;
    }

    public static class CatalogItem {
        private String text;
        private String name;
        private String path;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }
}
