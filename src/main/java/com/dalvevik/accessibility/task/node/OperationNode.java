/*
 * Wraps one behavior string read from JSON under the behavior key, with a getter, a setter, clone
 * and toString.
 */
package com.dalvevik.accessibility.task.node;

import com.google.gson.annotations.SerializedName;

public class OperationNode implements Cloneable{
    @SerializedName(value = "behavior")
    private String behavior;

    public String getBehavior() {
        return this.behavior;
    }

    public void setBehavior(String behavior) {
        this.behavior = behavior;
    }

    /**
     * behavior is an immutable String, so the shallow copy from super.clone is independent of the
     * original.
     */
    @Override
    public Object clone() {
        OperationNode operationNode = null;
        try {
            operationNode = (OperationNode) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            operationNode = this;
        }
        return operationNode;
    }

    @Override
    public String toString() {
        return "OperationNode{" +
                "behavior='" + behavior + '\'' +
                '}';
    }
}
