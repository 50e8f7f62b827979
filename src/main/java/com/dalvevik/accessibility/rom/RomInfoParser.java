/*
 * Reads the ROM rule config from JSON into a ConfigGroup and holds it in a process-wide singleton.
 * It prefers the downloaded file in the permission SDK directory and falls back to a bundled
 * asset. getRomInfo and getState parse lazily whenever nothing is cached, and the state field
 * makes parse, reload and clear do nothing while a parse or clear is running. After a failed parse
 * romInfo stays null, so the next getRomInfo call tries again.
 */
package com.dalvevik.accessibility.rom;

import android.content.Context;
import android.util.JsonReader;
import android.util.Log;

import com.dalvevik.accessibility.model.Catalog;
import com.dalvevik.accessibility.model.ConfigGroup;
import com.dalvevik.accessibility.model.Rule;
import com.dalvevik.accessibility.utils.AndroidUtils;
import com.dalvevik.accessibility.utils.PermissionSdkUtil;

import java.util.LinkedHashMap;

public class RomInfoParser {
    /**
     * Singleton created on first getInstance; the first caller's Context is used for asset reads.
     */
    private static RomInfoParser instance = null;
    private Context context;
    private final String TAG = "RomInfoParser";
    // 0 idle, 1 parsing, 2 failed, 3 parsed, 4 clearing
    private int state = 0;
    /**
     * Non-null only after a successful parse; reset to null by clear and at the start of each
     * parse.
     */
    private ConfigGroup romInfo;

    private RomInfoParser() {
    }

    private RomInfoParser(Context context) {
        this.context = context;
    }

    public static RomInfoParser getInstance(Context context) {
        if (instance == null) {
            synchronized (RomInfoParser.class) {
                if (instance == null) {
                    instance = new RomInfoParser(context);
                }
            }
        }
        return instance;
    }

    public int getState() {
        if (this.romInfo == null) {
            parse();
        }
        return this.state;
    }

    public ConfigGroup getRomInfo() {
        if (this.romInfo == null) {
            parse();
        }
        return this.romInfo;
    }

    public void clear() {
        // Only acts when data is cached and no parse is running; state 4 during the clear makes
        // parse return early, and ending at 0 lets the next getRomInfo reparse.
        if (this.romInfo != null && this.state != 1) {
            this.state = 4;
            this.romInfo.getGroups().clear();
            this.romInfo = null;
            this.state = 0;
        }
    }

    protected int parse() {
        int i = this.state;
        // Only the parsing and clearing states are guarded, so a state-3 result is parsed again
        // when reload calls this.
        if (i == 4 || i == 1) {
            return this.state;
        }
        // Cleared first so that a failed parse leaves no earlier data behind.
        this.romInfo = null;
        this.state = 1;
        // Downloaded config first, bundled asset as fallback
        JsonReader jsonReader = AndroidUtils.readJsonFile(PermissionSdkUtil.getPermissionSdkDir(), "cm_cn_permission.json");
        if (jsonReader == null) {
            // Used when the downloaded file is absent or cannot be opened.
            jsonReader = AndroidUtils.readJsonAsset(this.context, "icon_rom_support.jpg");
        }
        if (jsonReader != null) {
            try {
                jsonReader.beginObject();
                ConfigGroup root = new ConfigGroup();
                while (jsonReader.hasNext()) {
                    String nodeName = jsonReader.nextName();
                    if ("version".equals(nodeName)) {
                        // This root index is what RomInfoManager stores as its ROM type.
                        root.setIndex(jsonReader.nextInt());
                    } else if ("rom_items".equals(nodeName)) {
                        jsonReader.beginArray();
                        // Keyed by rule type in insertion order; a later rule with the same type
                        // replaces the earlier value but keeps its position.
                        LinkedHashMap<Integer, Rule> ruleMap = new LinkedHashMap<>();
                        while (jsonReader.hasNext()) {
                            Rule rule = new Rule();
                            jsonReader.beginObject();
                            while (jsonReader.hasNext()) {
                                String ruleName = jsonReader.nextName();
                                if ("".equals(ruleName)) {
                                    rule.setType(jsonReader.nextInt());
                                } else if ("".equals(ruleName)) {
                                    rule.setLabel(jsonReader.nextString());
                                } else if ("feature_items".equals(ruleName)) {
                                    jsonReader.beginArray();
                                    Catalog featureList = new Catalog();
                                    while (jsonReader.hasNext()) {
                                        jsonReader.beginObject();
                                        Catalog.CatalogItem feature = new Catalog.CatalogItem();
                                        // Each property in a feature object must be key, value or
                                        // condition; other names leave their value unread, so the
                                        // next nextName call throws and the whole parse fails.
                                        while (jsonReader.hasNext()) {
                                            String propName = jsonReader.nextName();
                                            if ("key".equals(propName)) {
                                                // key, value and condition are stored as text, name
                                                // and path, which checkFeature reads in that
                                                // meaning.
                                                feature.setText(jsonReader.nextString());
                                            } else if ("value".equals(propName)) {
                                                feature.setName(jsonReader.nextString());
                                            } else if ("condition".equals(propName)) {
                                                feature.setPath(jsonReader.nextString());
                                            }
                                        }
                                        featureList.addItem(feature);
                                        jsonReader.endObject();
                                    }
                                    rule.setCatalog(featureList);
                                    jsonReader.endArray();
                                }
                            }
                            ruleMap.put(Integer.valueOf(rule.getType()), rule);
                            jsonReader.endObject();
                        }
                        root.setGroups(ruleMap);
                        jsonReader.endArray();
                    }
                }
                jsonReader.endObject();
                // Assigned only after the whole document is read, so callers never see a
                // half-built tree.
                this.romInfo = root;
                this.state = 3;
            } catch (Exception e) {
                Log.d("RomInfoParser", "parseRomInfo: " + e.getMessage());
                // Any malformed or unexpected JSON marks the parse as failed and leaves romInfo
                // null.
                this.state = 2;
            }
        } else {
            this.state = 2;
        }
        return this.state;
    }

    /**
     * Unlike getRomInfo, this reparses even when data is already cached.
     */
    public void reload() {
        int i = this.state;
        if (i != 1 && i != 4) {
            parse();
        }
    }
}
