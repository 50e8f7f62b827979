/*
 * Turns an XML wallpaper list into an MvpResult holding a list of WallpaperData, using a pull
 * parser over the whole string. A list element supplies hasmore, baseurl and page, which become
 * the result's success flag, tag and type. Each img element becomes one WallpaperData that also
 * carries the base URL from the preceding list element. Reaching the closing list tag marks the
 * result with code 1 and message "success".
 */
package com.soldaren.wallpaper.camera;

import android.util.Xml;

import com.soldaren.base.bean.WallpaperData;
import com.soldaren.base.log.Logger;
import com.soldaren.base.mvp.MvpResult;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Implemented as a raw ResponseParser, so parse returns Object and callers must cast it to
 * MvpResult<List<WallpaperData>>.
 */
public class WallpaperListParser implements ResponseParser{
    private static final String TAG = "WallpaperListParser";

    @Override
    public Object parse(String body) {
        return parseWallpaperList(body);
    }

    public MvpResult<List<WallpaperData>> parseWallpaperList(String body) {
        // Stays null only if parsing fails before the START_DOCUMENT event is handled.
        MvpResult<List<WallpaperData>> result = null;
        try {
            List<WallpaperData> list = null;
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(body));
            int eventType = parser.getEventType();
            // Remembered from the list tag and copied into each following img. An img that comes
            // before any list tag gets null.
            String baseUrl = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // The result and its empty list are created at document start, so a
                        // well-formed document without img elements still yields a result with an
                        // empty list.
                        result = new MvpResult<>();
                        list = new ArrayList<>();
                        result.setData(list);
                        break;
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        if ("list".equals(name)) {
                            // Boolean.parseBoolean gives false for a missing value or anything
                            // other than "true", ignoring case.
                            boolean hasmore = Boolean.parseBoolean(parser.getAttributeValue(null, "hasmore"));
                            baseUrl = parser.getAttributeValue(null, "baseurl");
                            // A missing or non-numeric page becomes 0 through parseInt below.
                            int page = parseInt(parser.getAttributeValue(null, "page"));
                            if (result != null) {
                                result.setSuccess(hasmore).setTag(baseUrl).setType(page);
                            }
                        } else if ("img".equals(name)) {
                            WallpaperData data = new WallpaperData();
                            data.setBaseUrl(baseUrl)
                                    .setThumbLink(parser.getAttributeValue(null, "thumblink"))
                                    .setLink(parser.getAttributeValue(null, "link"))
                                    .setDate(parser.getAttributeValue(null, "date"))
                                    .setUpic(parser.getAttributeValue(null, "upic"))
                                    .setUname(parser.getAttributeValue(null, "uname"))
                                    .setShareNum(parseInt(parser.getAttributeValue(null, "sharenum")))
                                    .setUpNum(parseInt(parser.getAttributeValue(null, "upnum")))
                                    .setDissNum(parseInt(parser.getAttributeValue(null, "dissnum")))
                                    .setCommentNum(parseInt(parser.getAttributeValue(null, "commentnum")))
                                    .setDownNum(parseInt(parser.getAttributeValue(null, "downnum")))
                                    .setId(parseInt(parser.getAttributeValue(null, "id")))
                                    .setAuthor(parser.getAttributeValue(null, "author"))
                                    .setName(parser.getAttributeValue(null, "name"))
                                    .setUploader(parser.getAttributeValue(null, "uploader"))
                                    .setSuid(parseInt(parser.getAttributeValue(null, "suid")));
                            if (list != null) {
                                list.add(data);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        name = parser.getName();
                        // Code 1 and "success" are set only here, so a body that ends before the
                        // closing list tag yields a result without them.
                        if ("list".equals(name)) {
                            Logger.log(TAG, "END_TAG : list");
                            if (result != null) {
                                result.setMessage("success");
                                result.setCode(1);
                            }
                        } else if ("img".equals(name)) {
                            Logger.log(TAG, "END_TAG : img");
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns 0 when the input is not a valid integer. For example, "12" gives 12, while "abc" or
     * null gives 0, because Integer.valueOf throws NumberFormatException for both and that
     * exception is caught.
     */
    private int parseInt(String str) {
        int ret = 0;
        try {
            ret = Integer.valueOf(str);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
