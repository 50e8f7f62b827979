package com.dalvevik.accessibility.task.node;

/**
 * The click node of an action.
 */
public class ClickNode implements Cloneable {

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return this;
        }
    }
}
