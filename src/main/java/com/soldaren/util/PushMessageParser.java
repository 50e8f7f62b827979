/*
 * Parses an XML push payload and turns its first msg element into an Intent that opens
 * RingToneMelnodexActivity. handleMessage builds a DOM from the string and returns quietly if
 * parsing fails, then hands the root element to dispatchMessage. dispatchMessage accepts six
 * action values, ignoring case. It copies action, plus para and title when they are non-empty,
 * into extras, then starts the activity using the context given at construction.
 */
package com.soldaren.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.soldaren.base.log.Logger;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 处理推送消息，把推送到的消息转发给APP
 */
public class PushMessageParser {
    private final static String TAG = "PushConfigUtils";
    private Context context = null;

    /**
     * This context is the one used to start the activity, so it must still be usable when
     * handleMessage runs.
     */
    public PushMessageParser(Context context) {
        this.context = context;
    }

    public static PushMessageParser create(Context context) {
        return new PushMessageParser(context);
    }

    public void handleMessage(String message) {
        Document doc = null;
        // Any parser failure is printed and leaves doc null, which ends the handling below with no
        // further notice.
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            StringReader reader = new StringReader(message);
            InputSource is = new InputSource(reader);
            doc = builder.parse(is);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (doc == null) {
            return;
        }

        Element root = doc.getDocumentElement();
        if (root == null) {
            Logger.info(TAG, "push task failed to parse XML message!");
            return;
        }
        Logger.info(TAG, "push task 2");
        dispatchMessage(root);
    }

    private void dispatchMessage(Element root) {
        Logger.info(TAG, "==========parseMsg ");
        // getElementsByTagName searches all descendants, so a msg element at any depth counts.
        // Only the first one in document order is used.
        NodeList msgList = root.getElementsByTagName("msg");
        if (msgList != null && msgList.getLength() > 0) {
            Node msgNode = msgList.item(0);
            Logger.info(TAG, "push task 3");

            NamedNodeMap attrs = msgNode.getAttributes();
            String action = PhoneUtil.getAttribute(attrs, "action");
            // Any action other than search, music_album, play, update, ad and webview is logged
            // and dropped. The test ignores case, so "PLAY" passes and is forwarded in its
            // original spelling.
            if (!action.equalsIgnoreCase("search") && !action.equalsIgnoreCase("music_album") &&
                    !action.equalsIgnoreCase("play") && !action.equalsIgnoreCase("update") &&
                    !action.equalsIgnoreCase("ad") && !action.equalsIgnoreCase("webview")) {
                Logger.error(TAG, "push task, not support action = " + action);
                return;
            } else {
                Logger.info(TAG, "push task, action = " + action);
            }

            String para = PhoneUtil.getAttribute(attrs, "para");
            String title = PhoneUtil.getAttribute(attrs, "title");
            final Intent intent = new Intent(context, RingToneMelnodexActivity.class);
            // NEW_TASK allows the start from a context that is not an activity. SINGLE_TOP with
            // CLEAR_TOP clears anything above an existing instance and reuses it, so the extras
            // may arrive through onNewIntent rather than onCreate.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("action", action);
            // para and title are attached only when non-empty, so the receiver must treat a
            // missing extra as absent.
            if (para != null && para.length() > 0) {
                intent.putExtra("para", para);
            }

            if (!TextUtils.isEmpty(title)) {
                intent.putExtra("title", title);
            }
            context.startActivity(intent);
        }

    }
}
