/*
 * Picks the first rule in the parsed ROM config whose feature checks all pass on this device, and
 * reports that rule's type as the ROM version, falling back to 902. getRomVersion walks the rules
 * loaded by RomInfoParser in order and runs checkFeature on each feature item. checkFeature uses
 * the item's key to choose where the current value comes from: a system property, the SDK level,
 * the app's version code or a cached Build field. It then compares that value with the expected
 * value under the item's condition. getVersion caches the result and lets a non -1 overrideVersion
 * take precedence.
 */
package com.dalvevik.accessibility.rom;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.dalvevik.accessibility.model.Catalog;
import com.dalvevik.accessibility.model.ConfigGroup;
import com.dalvevik.accessibility.model.Rule;
import com.dalvevik.accessibility.utils.AppUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RomInfoManager {
    /**
     * Returned when the config is missing, no rule matches or an exception occurs; it is also the
     * initial cached version, so getVersion treats it as unresolved.
     */
    public static final int DEFAULT_VERSION = 902;
    private static final String TAG = "RomInfoManager";
    /**
     * Lazily created singleton; it keeps the Context from its first creation, and the Context
     * passed to later calls is ignored.
     */
    private static RomInfoManager instance = null;
    /**
     * -1 means no override; any other value is returned by getVersion without consulting the
     * config.
     */
    private int overrideVersion = -1;
    /**
     * Set from the config root's index (its "version" node) on each getRomVersion run; the byte
     * cast keeps only the low 8 bits, e.g. 300 becomes 44.
     */
    private byte romType = 0;
    private Context context;
    private int version = 902;
    private RomInfoParser parser;
    /**
     * Filled once by loadBuildProps on the first Build-field lookup, then reused.
     */
    private Map<String, String> buildProps = new HashMap<>();

    private RomInfoManager(Context context) {
        this.context = context;
        this.parser = RomInfoParser.getInstance(context);
    }

    public static RomInfoManager getInstance(Context context) {
        if (instance == null) {
            synchronized (RomInfoManager.class) {
                if (instance == null) {
                    instance = new RomInfoManager(context);
                }
            }
        }
        return instance;
    }

    public static String getProperty(String key) {
        // Null keys yield an empty string without a lookup; otherwise AppUtils is asked with an
        // empty default, which matchCondition treats as no match.
        return (key == null || !key.startsWith("")) ? "" : AppUtils.getSystemProperty(key, "");
    }

    public int getRomVersion() {
        try {
            // The parser parses lazily and returns null after a failed parse, which maps to the
            // default here.
            ConfigGroup info = this.parser.getRomInfo();
            if (info == null) {
                return DEFAULT_VERSION;
            }
            this.romType = (byte) info.getIndex();
            // The groups map is keyed by rule type in file order, so rules are tried in the order
            // they appear in the JSON.
            Iterator rules = info.getGroups().values().iterator();
            while (rules.hasNext()) {
                Rule rule = (Rule) rules.next();
                if (rule != null) {
                    Catalog featureList = rule.getCatalog();
                    Log.d(TAG, "" + rule.getType() + " featureList - " + featureList);
                    if (featureList != null) {
                        // A rule passes only if every feature passes; a rule with an empty feature
                        // list passes at once, while a null list skips the rule.
                        boolean success = true;
                        List<Catalog.CatalogItem> features = featureList.getItems();
                        if (features != null) {
                            if (rule.getType() == 937) {
                                Log.d(TAG, "");
                            }
                            // Stops at the first failing feature, so later features of that rule
                            // are never evaluated.
                            for (Catalog.CatalogItem feature : features) {
                                if (!checkFeature(feature)) {
                                    success = false;
                                    break;
                                }
                            }
                            if (success) {
                                return rule.getType();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while walking the rules, such as a bad cast, falls through to the
            // default version.
            Log.d(TAG, "" + e.getMessage());
            e.printStackTrace();
        }
        return DEFAULT_VERSION;
    }

    public int getVersion(boolean withStrategy) {
        int i = this.overrideVersion;
        if (i != -1) {
            this.version = i;
            return i;
        }
        // Recomputes while the cache still holds the default or no ROM type is recorded, so a
        // device that matches no rule re-walks the config on every call.
        if (this.version == DEFAULT_VERSION || this.romType == 0) {
            this.version = getRomVersion();
        }
        return this.version;
    }

    /**
     * Feature fields come from the parser as text = JSON "key", name = JSON "value" and path =
     * JSON "condition"; any unmatched or unparsable input yields false.
     */
    private boolean checkFeature(Catalog.CatalogItem feature) {
        if (feature == null) {
            return false;
        }
        String text = feature.getText();
        if (text.startsWith("")) {
            return matchCondition(feature.getName(), getProperty(text), feature.getPath());
        }
        if (text.equals("SDK_INT")) {
            try {
                // A non-numeric expected value throws NumberFormatException, which counts as a
                // failed check.
                return checkSdkCondition(Integer.parseInt(feature.getName()), feature.getPath());
            } catch (Exception e) {
                return false;
            }
        } else if (TextUtils.equals("app_version", feature.getText())) {
            int curVersion = AppUtils.getAppVersionCode(this.context);
            try {
                int parVersion = Integer.parseInt(feature.getName());
                Log.d(TAG, "featureItem: curVersion -- " + curVersion + " parVersion -- " + parVersion + " remoteVersion -- " + feature.getName());
                // The configured version is passed first and the installed one second, so
                // "greater" means installed > configured, e.g. configured 50 and installed 60
                // gives true.
                return compareVersion(parVersion, curVersion, feature);
            } catch (Exception e2) {
                return false;
            }
        } else {
            try {
                return matchCondition(feature.getName(), getBuildProp(feature.getText()), feature.getPath());
            } catch (Exception e3) {
                return false;
            }
        }
    }

    private String getBuildProp(String key) {
        if (this.buildProps.isEmpty()) {
            loadBuildProps();
        }
        String v = this.buildProps.get(key);
        // Unknown keys and null Build fields come back as an empty string, which matchCondition
        // always rejects.
        return v == null ? "" : v;
    }

    private void loadBuildProps() {
        String sdk;
        try {
            sdk = String.valueOf(Build.VERSION.SDK_INT);
        } catch (Exception e) {
            e.printStackTrace();
            sdk = "";
        }
        this.buildProps.put("SDK_INT", sdk);
        this.buildProps.put("BRAND", Build.BRAND);
        this.buildProps.put("DEVICE", Build.DEVICE);
        this.buildProps.put("DISPLAY", Build.DISPLAY);
        this.buildProps.put("", Build.ID);
        this.buildProps.put("MANUFACTURER", Build.MANUFACTURER);
        this.buildProps.put("RELEASE", Build.VERSION.RELEASE);
        // Build fields can be null; HashMap stores the null, and getBuildProp converts it to an
        // empty string.
        this.buildProps.put("PRODUCT", Build.PRODUCT);
    }

    private boolean compareVersion(int parVersion, int curVersion, Catalog.CatalogItem catalogItem) {
        if (catalogItem == null) {
            return false;
        }
        String condition = catalogItem.getPath();
        // A null or empty condition always fails the check.
        if (TextUtils.isEmpty(condition)) {
            return false;
        }
        if (condition.equals("greater")) {
            return curVersion > parVersion;
        }
        if (condition.equals("equal")) {
            return curVersion == parVersion;
        }
        if (condition.equals("less")) {
            return curVersion < parVersion;
        }
        if (condition.equals("")) {
            return curVersion <= parVersion;
        }
        if (condition.equals("")) {
            return curVersion >= parVersion;
        }
        return false;
    }

    private boolean checkSdkCondition(int parVersion, String condition) {
        if (TextUtils.isEmpty(condition)) {
            return false;
        }
        // Compares against the running device's API level, e.g. configured 29 with "greater"
        // passes on API 30 and fails on 29.
        int curVersion = Build.VERSION.SDK_INT;
        if (condition.equals("")) {
            return parVersion != curVersion;
        }
        if (condition.equals("equal")) {
            return parVersion == curVersion;
        }
        if (condition.equals("")) {
            return curVersion >= parVersion;
        }
        if (condition.equals("greater")) {
            return curVersion > parVersion;
        }
        if (condition.equals("")) {
            return curVersion <= parVersion;
        }
        if (condition.equals("less")) {
            return curVersion < parVersion;
        }
        return false;
    }

    private boolean matchCondition(String par, String cur, String condition) {
        // Any empty input fails, so a missing property or Build field never matches, whatever the
        // condition.
        if (TextUtils.isEmpty(par) || TextUtils.isEmpty(cur) || TextUtils.isEmpty(condition)) {
            return false;
        }
        // Both sides are lowercased, so matching ignores case, e.g. expected "abc" with "contain"
        // matches the current value "ABCdef".
        String par2 = par.toLowerCase();
        String cur2 = cur.toLowerCase();
        if (condition.equalsIgnoreCase("contain")) {
            return cur2.contains(par2);
        }
        if (condition.equalsIgnoreCase("equal")) {
            return cur2.equals(par2);
        }
        if (condition.equalsIgnoreCase("")) {
            return cur2.indexOf(par2) >= 0;
        }
        if (condition.equalsIgnoreCase("")) {
            return cur2.indexOf(par2) < 0;
        }
        if (condition.equalsIgnoreCase("")) {
            return cur2.lastIndexOf(par2) >= 0;
        }
        return false;
    }
}
