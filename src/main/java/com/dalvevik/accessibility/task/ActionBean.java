/*
 * Holds one action of a task step as Gson reads it from JSON: an id, a description, wait and
 * back-navigation flags, and up to six optional node descriptors (identify, locate, scroll, check,
 * operation and click). Gson sets the private fields directly through the @SerializedName keys, so
 * the setters run only for code that builds actions by hand. Node getters return the result of
 * clone() on the stored node, and most node setters store a clone of their argument. clone builds
 * a copy in which five of the node references are replaced with fresh copies.
 */
package com.dalvevik.accessibility.task;

import com.google.gson.annotations.SerializedName;
import com.dalvevik.accessibility.task.node.CheckNode;
import com.dalvevik.accessibility.task.node.ClassTarget;
import com.dalvevik.accessibility.task.node.ClickNode;
import com.dalvevik.accessibility.task.node.IdentifyNode;
import com.dalvevik.accessibility.task.node.LocateNode;
import com.dalvevik.accessibility.task.node.OperationNode;

/**
 * Implementing Cloneable lets super.clone in clone make a field-by-field copy.
 */
public class ActionBean implements Cloneable{
    @SerializedName(value = "id")
    private int actionId;

    @SerializedName(value = "describe")
    private String describe;

    @SerializedName(value = "identify_node")
    private IdentifyNode identifyNode;

    @SerializedName(value = "locate_node")
    private LocateNode locateNode;

    @SerializedName(value = "scroll_node")
    private ClassTarget scrollNode;

    @SerializedName(value = "check_node")
    private CheckNode checkNode;

    @SerializedName(value = "operation_node")
    private OperationNode operationNode;

    @SerializedName(value = "need_wait_time")
    private int needWaitTime;

    @SerializedName(value = "need_wait_window")
    private boolean needWaitWindow;

    @SerializedName(value = "not_need_perform_back")
    private boolean notNeedPerformBack;

    @SerializedName(value = "click_node")
    private ClickNode clickNode;

    public ClickNode getClickNode() {
        return clickNode == null ? null : (ClickNode) clickNode.clone();
    }

    public void setNeedWaitTime(int needWaitTime) {
        this.needWaitTime = needWaitTime;
    }

    /**
     * A null argument is ignored and any earlier check node stays in place. Otherwise a clone is
     * stored, so the caller's object and this action's node are separate.
     */
    public void setCheckNode(CheckNode checkNode) {
        if (checkNode != null)
            this.checkNode = (CheckNode) checkNode.clone();
    }

    /**
     * This setter stores the reference it is given and accepts null, which clears the click node.
     */
    public void setClickNode(ClickNode clickNode) {
        this.clickNode = clickNode;
    }

    /**
     * Follows the same rules as setCheckNode: null is ignored and a clone is stored, but the clone
     * shares its findTexts list with the argument.
     */
    public void setIdentifyNode(IdentifyNode identifyNode) {
        if (identifyNode != null)
            this.identifyNode = (IdentifyNode) identifyNode.clone();
    }

    /**
     * Null is ignored. The stored clone shares its findTexts list with the argument, so editing
     * that list later still affects this action.
     */
    public void setLocateNode(LocateNode locateNode) {
        if (locateNode != null)
            this.locateNode = (LocateNode) locateNode.clone();
    }

    public void setOperationNode(OperationNode operationNode) {
        if (operationNode != null)
            this.operationNode = (OperationNode) operationNode.clone();
    }

    public void setScrollNode(ClassTarget scrollNode) {
        if (scrollNode != null)
            this.scrollNode = (ClassTarget) scrollNode.clone();
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public void setNeedWaitWindow(boolean needWaitWindow) {
        this.needWaitWindow = needWaitWindow;
    }

    public String getDescribe() {
        return describe;
    }

    public void setNotNeedPerformBack(boolean notNeedPerformBack) {
        this.notNeedPerformBack = notNeedPerformBack;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public boolean isNeedWaitWindow() {
        return needWaitWindow;
    }

    public int getNeedWaitTime() {
        return needWaitTime;
    }

    /**
     * The copy comes from LocateNode.clone, a field-by-field copy, so it shares its findTexts list
     * with the stored node.
     */
    public LocateNode getLocateNode() {
        return locateNode == null ? null : (LocateNode) locateNode.clone();
    }

    public ClassTarget getScrollNode() {
        return scrollNode == null ? null : (ClassTarget) scrollNode.clone();
    }

    public CheckNode getCheckNode() {
        return checkNode == null ? null : (CheckNode) checkNode.clone();
    }

    public OperationNode getOperationNode() {
        return operationNode == null ? null : (OperationNode) operationNode.clone();
    }

    public IdentifyNode getIdentifyNode() {
        return identifyNode == null ? null : (IdentifyNode) identifyNode.clone();
    }

    public boolean isNotNeedPerformBack() {
        return notNeedPerformBack;
    }

    public int getActionId() {
        return actionId;
    }


    /**
     * super.clone copies every field, including the click node reference. Each of the other five
     * nodes that is non-null is then cloned and passed through its setter, which clones it once
     * more before storing.
     */
    @Override
    public Object clone() {
        ActionBean actionBean = null;
        try {
            actionBean = (ActionBean) super.clone();
            // Null nodes are skipped because the setters ignore null, and the shallow copy already
            // holds null for them.
            if (checkNode != null)
                actionBean.setCheckNode((CheckNode) checkNode.clone());
            if (identifyNode != null)
                actionBean.setIdentifyNode((IdentifyNode) identifyNode.clone());
            if (locateNode != null)
                actionBean.setLocateNode((LocateNode) locateNode.clone());
            if (operationNode != null)
                actionBean.setOperationNode((OperationNode) operationNode.clone());
            if (scrollNode != null)
                actionBean.setScrollNode((ClassTarget) scrollNode.clone());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            // If cloning fails, this instance itself is returned, so the caller and the original
            // are then the same object.
            actionBean = this;
        }
        return actionBean;
    }

    @Override
    public String toString() {
        return "ActionBean{" +
                "id=" + actionId +
                ", describe='" + describe + '\'' +
                ", needWaitWindow=" + needWaitWindow +
                ", needWaitTime=" + needWaitTime +
                ", locateNode=" + locateNode +
                ", scrollNode=" + scrollNode +
                ", checkNode=" + checkNode +
                ", operationNode=" + operationNode +
                ", identifyNode=" + identifyNode +
                ", notNeedPerformBack=" + notNeedPerformBack +
                ", clickNode=" + clickNode +
                '}';
    }
}
