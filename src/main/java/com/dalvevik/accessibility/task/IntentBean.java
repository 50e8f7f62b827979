/*
 * Describes an Android Intent to launch, as read from JSON, and turns it into a real Intent
 * through buildIntent. buildIntent sets the action, sets an explicit component only when no action
 * is given, then sets the package and an optional data URI. It adds at most one string extra,
 * which putExtraInto parses from the "key=value" text.
 */
package com.dalvevik.accessibility.task;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.annotations.SerializedName;

public class IntentBean implements Cloneable{
    @SerializedName(value = "package")
    private String packageName;

    @SerializedName(value = "activity")
    private String activity;

    @SerializedName(value = "action")
    private String action;

    // Extra in the form "key=value"
    @SerializedName(value = "new_extra")
    private String extra;

    @SerializedName(value = "new_data")
    private String data;

    @SerializedName(value = "describe")
    private String description;

    /**
     * Returns the text before the first "=", so "mode=dark" gives "mode". With no "=", indexOf
     * returns -1, substring throws, and the catch returns an empty key.
     */
    private String extractExtraKey() {
        try {
            return extra.substring(0, extra.indexOf("="));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns everything after the first "=", so "a=b=c" gives "b=c". With no "=", the start index
     * becomes 0 and the whole text comes back, but putExtraInto discards it because the key is
     * empty.
     */
    private String extractExtraValue() {
        try {
            return extra.substring(extra.indexOf("=") + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getDescription() {
        return description;
    }

    public void putExtraInto(Intent intent) {
        if (extra != null && !extra.isEmpty()) {
            String key = extractExtraKey();
            String value = extractExtraValue();
            // Both parts must be non-empty, so inputs such as "=x" or "k=" add no extra.
            if (!key.isEmpty() && !value.isEmpty()) {
                intent.putExtra(key, value);
            }
        }
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    /**
     * Every field is an immutable String, so the field-by-field copy from super.clone is
     * independent of the original.
     */
    @Override
    public Object clone() {
        IntentBean intentBean = null;
        try {
            intentBean = (IntentBean) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            intentBean = this;
        }
        return intentBean;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Intent buildIntent() {
        Intent intent = new Intent(action);
        // An explicit component is set only when there is no action. When an action is present,
        // the activity field is ignored, and the system resolves the target from the action within
        // packageName, set just below.
        if (action == null && activity != null) {
            intent.setComponent(new ComponentName(packageName, activity));
        }
        intent.setPackage(packageName);
        if (data != null) {
            intent.setData(Uri.parse(data));
        }
        putExtraInto(intent);
        return intent;
    }
}
