/*
 * Models one step of a task as read from JSON: a title, type, priority, guide texts and animation
 * type, an optional IntentBean to launch, and a list of actions. startActivity and openAppDetails
 * build an Intent from a copy of the stored IntentBean and start it through the given Context,
 * returning success as a boolean instead of throwing. The intent and the actions are cloned on the
 * way in and on the way out.
 */
package com.dalvevik.accessibility.task;

import android.content.Context;
import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TaskStep implements Cloneable{

    @SerializedName(value = "title")
    private String title;

    @SerializedName(value = "type")
    private int type;

    @SerializedName(value = "intent")
    private IntentBean intent;

    @SerializedName(value = "priority")
    private int priority;

    @SerializedName(value = "checkable")
    private boolean checkable;

    @SerializedName(value = "guide_text")
    private List<String> guideText;

    @SerializedName(value = "guide_animation_type")
    private int guideAnimationType;

    @SerializedName(value = "action")
    private List<ActionBean> actions;

    public String getTitle() {
        return title;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Null leaves the current intent unchanged.
     */
    public void setIntent(IntentBean intent) {
        if (intent != null)
            this.intent = (IntentBean) intent.clone();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Builds a new list of clones and drops null entries. A null list is ignored.
     */
    public void setActions(List<ActionBean> actions) {
        if (actions != null) {
            this.actions = new ArrayList<>();
            for (ActionBean actionBean : actions) {
                if (actionBean != null)
                    this.actions.add((ActionBean) actionBean.clone());
            }
        }
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    /**
     * Returns false instead of throwing when launching fails, including a step without an intent,
     * where getIntent returns null and the NullPointerException is raised inside the try.
     */
    public boolean startActivity(Context context) {
        boolean result = false;
        try {
            context.startActivity(getIntent().buildIntent());
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public IntentBean getIntent() {
        return intent == null ? null : (IntentBean) intent.clone();
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getGuideText.
     */
    public void setGuideText(List<String> guideText) {
        this.guideText = guideText;
    }

    // Starts the intent with this app's package URI as data
    public boolean openAppDetails(Context context) {
        boolean result = false;
        try {
            IntentBean intentBean = getIntent();
            // The data is set on the copy from getIntent, so the stored IntentBean keeps its own
            // data. The value is a URI of the form "package:" followed by this app's package name.
            intentBean.setData(Uri.fromParts("package", context.getPackageName(), null).toString());
            context.startActivity(intentBean.buildIntent());
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }

    /**
     * Returns null when no actions were set. Otherwise it returns fresh clones, with null entries
     * dropped.
     */
    public List<ActionBean> getActions() {
        if (actions == null) {
            return null;
        }
        List<ActionBean> l = new ArrayList<>();
        for (ActionBean actionBean : actions) {
            if (actionBean != null)
                l.add((ActionBean) actionBean.clone());
        }
        return l;
    }

    public void setGuideAnimationType(int guideAnimationType) {
        this.guideAnimationType = guideAnimationType;
    }

    /**
     * super.clone copies the title, the numbers and the guideText reference, and then the intent
     * and the action list are replaced with copies. Each action is cloned here and again by
     * setActions, and the intent is likewise cloned again by setIntent.
     */
    @Override
    public Object clone() {
        TaskStep step = null;
        try {
            step = (TaskStep) super.clone();
            if (this.intent != null)
                step.setIntent((IntentBean) intent.clone());
            if (actions != null) {
                List<ActionBean> l = new ArrayList<>();
                for (ActionBean actionBean : actions)
                    if (actionBean != null)
                        l.add((ActionBean) actionBean.clone());
                step.setActions(l);
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            // On failure the step itself is returned, so the caller and the original are the same
            // object.
            step = this;
        }
        return step;
    }

    public int getType() {
        return type;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isCheckable() {
        return checkable;
    }

    public int getGuideAnimationType() {
        return guideAnimationType;
    }

    public List<String> getGuideText() {
        return guideText;
    }
}
