package com.dalvevik.accessibility.model;

/**
 * One rom rule: its type, label and the features a device must match.
 */
public class Rule {

    private int type;
    private String label;
    private Catalog catalog;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Catalog getCatalog() {
        return catalog;
    }

    public void setCatalog(Catalog catalog) {
        this.catalog = catalog;
    }
}
