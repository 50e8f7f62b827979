/*
 * Stores a ListContent of RingData as an XML cache file at cacheDir + fileName and reads it back
 * through ListContentParser. writeList builds a DOM with a list root that carries the paging
 * metadata, plus one child element per ring, then writes it as indented UTF-8. The child element
 * is named ring or video according to ringType. save and load map the CacheFile contract onto
 * writeList and readList. Most numeric fields left at zero and text fields judged empty are left
 * out of the output, so a missing attribute stands for that default.
 */
package com.soldaren.mod.list;

import com.soldaren.base.bean.ListContent;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.log.Logger;
import com.soldaren.util.StringUtils;
import com.soldaren.util.ListContentParser;
import com.soldaren.util.CacheFile;
import com.soldaren.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 铃声列表的缓存操作
 */
public class RingListFile extends CacheFile {

    /**
     * Defaults the item element name to ring; mode keeps its default of 0.
     */
    RingListFile(String file_name) {
        super(file_name);
        ringType = RingType.ring;
    }

    RingListFile(String fileName, RingType ringType) {
        super(fileName);
        this.ringType = ringType;
    }

    /**
     * Chooses the element name writeList gives each item: ring for ring, and video for anything
     * else.
     */
    public enum RingType {
        ring,       // 铃声类型
        video,      // 视频彩铃类型
    }

    private int mode;
    private RingType ringType;

    public boolean fileExists() {

        return FileUtils.fileExists(cacheDir + fileName);
    }

    /**
     * Stores mode and defaults ringType to ring.
     */
    RingListFile(String fileName, int mode) {
        super(fileName);
        this.mode = mode;
        this.ringType = RingType.ring;
    }

    @Override
    public void save(Object obj) {
        // Unchecked cast: obj must be a ListContent<RingData>, or a ClassCastException is thrown
        // here.
        writeList((ListContent<RingData>)obj);
    }

    @Override
    public Object load() {
        return readList();
    }

    /**
     * Returns null when the file is absent or the parser throws ArrayIndexOutOfBoundsException.
     * Both cases are printed rather than propagated.
     */
    public ListContent<RingData> readList() {
        ListContent<RingData> list = null;

        try {
            list = ListContentParser.parse(new FileInputStream(cacheDir + fileName));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        return list;
    }

    public void writeList(ListContent<RingData> listContent) {

        // This dereference sits outside the try, so a null listContent or data throws to the
        // caller instead of being logged.
        ArrayList<RingData> list = listContent.data;

        try {

            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();

            Element root = doc.createElement("list");
            root.setAttribute("num", String.valueOf(list.size()));
            root.setAttribute("hasmore", String.valueOf(listContent.hasMore));
            root.setAttribute("area", String.valueOf(listContent.area));
            root.setAttribute("baseurl", listContent.baseURL);
            root.setAttribute("page", listContent.page+"");
            root.setAttribute("sig", listContent.sig);
            // A negative expire is left out, so the attribute appears only for 0 and above.
            if (listContent.expire >= 0) {
                root.setAttribute("expire", listContent.expire+"");
            }

            doc.appendChild(root);

            for (int i = 0; i < list.size(); i++) {

                RingData rd = list.get(i);

                // Every item in one file gets the same element name, taken from ringType.
                Element item = doc.createElement(ringType.equals(RingType.ring)? "ring" : "video");

                // name, artist and rid are written unconditionally, unlike the filtered fields
                // around them.
                item.setAttribute("name", rd.name);
                item.setAttribute("artist", rd.artist);
                setTextAttribute(item, "uid", rd.uid);
                setIntAttribute(item, "duration", rd.duration);
                setDoubleAttribute(item, "score", rd.score);
                setIntAttribute(item, "playcnt", rd.playcnt);
                item.setAttribute("rid", rd.rid);
                setTextAttribute(item, "bdurl", rd.baiduURL);
                // The high AAC, low AAC and MP3 variants are each stored as a bitrate plus URL
                // pair.
                setIntAttribute(item, "hbr", rd.getHighAACBitrate());
                setTextAttribute(item, "hurl", rd.getHighAACURL());
                setIntAttribute(item, "lbr", rd.getLowAACBitrate());
                setTextAttribute(item, "lurl", rd.getLowAACURL());
                setIntAttribute(item, "mp3br", rd.getMp3Bitrate());
                setTextAttribute(item, "mp3url", rd.getMp3URL());
                setIntAttribute(item, "isnew", rd.isNew);
                setTextAttribute(item, "cid", rd.cid);
                setTextAttribute(item, "valid", rd.valid);
                setIntAttribute(item, "hasmedia", rd.hasmedia);
                setTextAttribute(item, "singerId", rd.singerId);
                setIntAttribute(item, "price", rd.price);
                setTextAttribute(item, "ctcid", rd.ctcid);
                setTextAttribute(item, "ctvalid", rd.ctvalid);
                setIntAttribute(item, "cthasmedia", rd.cthasmedia);
                setIntAttribute(item, "ctprice", rd.ctprice);
                setIntAttribute(item, "ctvip", rd.ctVip);
                setTextAttribute(item, "wavurl", rd.ctWavUrl);
                setIntAttribute(item, "cuvip", rd.cuvip);
                setTextAttribute(item, "cuftp", rd.cuftp);
                setTextAttribute(item, "cucid", rd.cucid);
                setTextAttribute(item, "cusid", rd.cusid);
                setTextAttribute(item, "cuurl", rd.cuurl);
                setTextAttribute(item, "cuvalid", rd.cuvalid);
                setIntAttribute(item, "hasshow", rd.hasshow);
                setIntAttribute(item, "ishot", rd.isHot);
                setTextAttribute(item, "head_url", rd.userHead);
                setIntAttribute(item, "comment_num", rd.commentNum);
                setTextAttribute(item, "date", rd.date);
                setIntAttribute(item, "lyric", rd.lyric);
                setTextAttribute(item, "vkey", rd.vkey);
                setTextAttribute(item, "video_url", rd.vurl);
                setTextAttribute(item, "vmd5", rd.vmd5);
                setTextAttribute(item, "cover_url", rd.coverUrl);
                setDoubleAttribute(item, "aspect", rd.aspect);
                setTextAttribute(item, "cate", rd.cate);
                setTextAttribute(item, "listid", rd.newOrHot);
                setTextAttribute(item, "info", rd.info);

                root.appendChild(item);
            }

            // Output carries an XML declaration marked standalone, with UTF-8 encoding and
            // indentation.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
            transformer.setOutputProperty(OutputKeys.METHOD, "xml");

            // Transforms from the root element and closes the stream in finally, so the file
            // handle is released even when transform throws.
            DOMSource source = new DOMSource(doc.getDocumentElement());
            FileOutputStream outStream = new FileOutputStream(new File(cacheDir + fileName));
            try {
                StreamResult result = new StreamResult(outStream);
                transformer.transform(source, result);
            } finally {
                outStream.close();
            }

        } catch (ParserConfigurationException e) {
            // Every failure is printed and logged but not rethrown, so the caller gets no signal
            // that the write failed.
            e.printStackTrace();
            Logger.logException(e);
        } catch (TransformerException e) {
            e.printStackTrace();
            Logger.logException(e);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Logger.logException(e);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(e);
        }
    }

    /**
     * Skips the attribute whenever StringUtils.isEmpty judges the value empty.
     */
    private void setTextAttribute(Element item, String key, String value) {
        if (!StringUtils.isEmpty(value)) {
            item.setAttribute(key, value);
        }
    }

    /**
     * Zero is omitted: duration 0 writes nothing, while duration 30 writes duration="30".
     */
    private void setIntAttribute(Element item, String key, int value) {
        if (value != 0) {
            item.setAttribute(key, "" + value);
        }
    }

    /**
     * The same rule for doubles: a value equal to 0.0 is dropped, while a score of 4.5 writes
     * "4.5".
     */
    private void setDoubleAttribute(Element item, String key, double value) {
        if (value != 0.0) {
            item.setAttribute(key, "" + value);
        }
    }
}
