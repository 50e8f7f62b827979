package com.dalvevik.accessibility.task.node;

/**
 * The scroll node of an action.
 */
public class ClassTarget implements Cloneable {

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return this;
        }
    }
}
