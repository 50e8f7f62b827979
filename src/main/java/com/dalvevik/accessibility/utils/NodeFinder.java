/*
 * Locates accessibility nodes either by class name around a starting node or by exact text plus
 * class under the active window's root. The class-name search compares the direct children of a
 * node. If none match, it moves to the parent and repeats, so it covers siblings and the children
 * of ancestors rather than deeper descendants. The text search tries each wanted text in turn
 * against the root.
 */
package com.dalvevik.accessibility.utils;

import android.accessibilityservice.AccessibilityService;
import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.List;

/**
 * Description node结点查找
 */

public class NodeFinder {

    private static final int MAX_SEARCH_DEPTH = 4;

    /**
     * A null node or an empty class name returns null without searching.
     */
    public static AccessibilityNodeInfo findNodeByClassName(AccessibilityNodeInfo nodeInfo, String className) {
        if (nodeInfo == null) {
            return null;
        }

        if (TextUtils.isEmpty(className)) {
            return null;
        }

        return searchNodeByClassName(className, nodeInfo, MAX_SEARCH_DEPTH);
    }

    private static AccessibilityNodeInfo matchClassName(String findClassName,
                                                        AccessibilityNodeInfo nodeInfo) {
        if (nodeInfo == null) {
            return null;
        }

        CharSequence charSequence = nodeInfo.getClassName();

        Log.d("RomUtils", "--- node class = " + charSequence + ", -- findClassName = " + findClassName);
        // TextUtils.equals compares a String with a CharSequence by content, so a node whose class
        // name is null never matches a non-empty wanted name.
        if (TextUtils.equals(findClassName, charSequence)) {
            return nodeInfo;
        }

        return null;
    }


    private static AccessibilityNodeInfo searchNodeByClassName(String findClassName,
                                                               AccessibilityNodeInfo nodeInfo, final int maxSearchDepth) {
        if (nodeInfo == null) {
            return null;
        }
        Log.d("RomUtils", "--- className = " + findClassName + ", --- " + nodeInfo.getClassName());

        // A leaf has no children to compare, so the search restarts at its parent. At the root
        // getParent gives null, which ends the search with null.
        int count = nodeInfo.getChildCount();
        if (count <= 0) {
            return searchNodeByClassName(findClassName, nodeInfo.getParent(), maxSearchDepth);
        }

        //超出最大搜索深度则停止
        if (maxSearchDepth < 0) {
            return null;
        }

        //第一种，用给定的ClassName比对子节点的ClassName
        AccessibilityNodeInfo info;
        // Children are checked in index order and the first match wins; a null child is skipped
        // through matchClassName. If no child matches, the search climbs to the parent, where the
        // current node is compared again as one of its siblings.
        for (int i = 0; i < count; i++) {
            AccessibilityNodeInfo child = nodeInfo.getChild(i);
            info = matchClassName(findClassName, child);
            if (info != null) {
                return info;
            }
        }
        //第二种，子节点未匹配时向父节点继续查找
        return searchNodeByClassName(findClassName, nodeInfo.getParent(), maxSearchDepth);
    }

    public static AccessibilityNodeInfo findNodeByTextAndClass(List<String> text, AccessibilityService service, String className) {
        if (service == null || className == null || text == null || text.isEmpty()) {
            return null;
        }

        AccessibilityNodeInfo rootNode = service.getRootInActiveWindow();
        if (rootNode == null) {
            return null;
        }
        // Texts are tried in list order. For example, with ["OK", "Allow"] a node whose text is
        // exactly "OK" is returned even if an "Allow" node also exists.
        for (int i = 0; i < text.size(); ++i) {
            String subText = text.get(i);
            // The platform text search matches by case-insensitive containment, so each hit is
            // checked below for exact text and class.
            List<AccessibilityNodeInfo> nodeList = rootNode.findAccessibilityNodeInfosByText(subText);

            for (AccessibilityNodeInfo node : nodeList) {
                if (TextUtils.equals(node.getText(), subText) && TextUtils.equals(className, node.getClassName())) {
                    return node;
                }
            }
        }

        return null;
    }

}
