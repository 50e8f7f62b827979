/*
 * Keeps one wallpaper list in memory and mirrors it to an XML file at cacheDir + fileName, both
 * inherited from CacheFile. Saving merges the incoming page into the held list and then rewrites
 * the whole file from the merged list. Loading reads the file back, parses it with the parser from
 * WallpaperSources.createSource() and replaces the held list with the result. The list and img
 * attribute names written here match the ones WallpaperListParser reads. Failures are logged and
 * swallowed, and a failed load returns null.
 */
package com.soldaren.wallpaper.camera;

import com.soldaren.base.bean.WallpaperData;
import com.soldaren.base.log.Logger;
import com.soldaren.base.mvp.MvpResult;
import com.soldaren.util.CacheFile;
import com.soldaren.util.FileUtils;
import com.soldaren.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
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

public class WallpaperListCache extends CacheFile {
    /**
     * The accumulated list shared by save and load, null until the first save or a successful
     * load. After the first save it is the very MvpResult the caller passed in, so later merges
     * change that caller's object too.
     */
    private MvpResult<List<WallpaperData>> cachedList;

    @Override
    public void save(Object data) {
        // The cast sits outside the try in saveWallpaperList, so data of another class makes a
        // ClassCastException escape to the caller.
        saveWallpaperList((MvpResult<List<WallpaperData>>) data);
    }

    @Override
    public Object load() {
        return loadWallpaperList();
    }

    public void saveWallpaperList(MvpResult<List<WallpaperData>> result) {
        try {
            if (cachedList == null) {
                cachedList = result;
            } else {
                // The type serves as the page number. Page 0 replaces the held entries, and any
                // other page appends to them. For example, with 20 entries held, page 1 with 10
                // entries gives 30, while page 0 with 10 entries gives 10.
                if (result.getType() == 0) {
                    cachedList.getData().clear();
                }
                cachedList.getData().addAll(result.getData());
                // The type and success flag always follow the latest page, while the tag is kept
                // from the first result.
                cachedList.setType(result.getType());
                cachedList.setSuccess(result.isSuccess());
            }
            // The data list has to be an ArrayList. Otherwise the ClassCastException is caught
            // below and nothing is written, although the merge above has already happened.
            ArrayList<WallpaperData> cache = (ArrayList<WallpaperData>) cachedList.getData();

            //---创建一个DocumentBuilderFactory对象
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            //---创建一个DocumentBuilder对象
            DocumentBuilder db = dbf.newDocumentBuilder();
            //---创建一个Document对象--------------------------
            Document doc = db.newDocument();

            Element list = doc.createElement("list");
            // The success flag is stored as "hasmore", the tag as "baseurl" and the type as
            // "page", which is how they are restored on load.
            list.setAttribute("hasmore", String.valueOf(cachedList.isSuccess()));
            list.setAttribute("baseurl", cachedList.getTag());
            list.setAttribute("page", "" + cachedList.getType());
            doc.appendChild(list);

            for (int i = 0; i < cache.size(); i++) {
                WallpaperData data = cache.get(i);
                Element img = doc.createElement("img");
                // name, thumblink and commentnum are always written. The other attributes go
                // through setAttributeIfNotEmpty, so an empty string, such as a missing author,
                // leaves that attribute out of the file.
                img.setAttribute("name", data.getName());
                img.setAttribute("thumblink", data.getThumbLink());
                setAttributeIfNotEmpty(img, "link", data.getLink());
                setAttributeIfNotEmpty(img, "sharenum", String.valueOf(data.getShareNum()));
                setAttributeIfNotEmpty(img, "upnum", String.valueOf(data.getUpNum()));
                setAttributeIfNotEmpty(img, "dissnum", String.valueOf(data.getDissNum()));
                img.setAttribute("commentnum", String.valueOf(data.getCommentNum()));
                setAttributeIfNotEmpty(img, "downnum", String.valueOf(data.getDownNum()));
                setAttributeIfNotEmpty(img, "id", String.valueOf(data.getId()));
                setAttributeIfNotEmpty(img, "author", data.getAuthor());
                setAttributeIfNotEmpty(img, "uploader", data.getUploader());
                setAttributeIfNotEmpty(img, "date", data.getDate());
                setAttributeIfNotEmpty(img, "uname", data.getUname());
                setAttributeIfNotEmpty(img, "upic", data.getUpic());
                setAttributeIfNotEmpty(img, "suid", String.valueOf(data.getSuid()));
                list.appendChild(img);
            }


            //---写到文件----------------------
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.ENCODING, "utf-8");
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            t.setOutputProperty(OutputKeys.STANDALONE, "yes");
            t.setOutputProperty(OutputKeys.METHOD, "xml");
            // Only the root element is serialized, as indented UTF-8 XML marked standalone.
            DOMSource source = new DOMSource(doc.getDocumentElement());
            // The file is overwritten on every save, so it holds the full merged list rather than
            // just the latest page.
            FileOutputStream os = new FileOutputStream(new File(cacheDir + fileName));
            try {
                StreamResult sr = new StreamResult(os);
                t.transform(source, sr);
            } finally {
                // Closed in finally so the file handle is released even when transform throws.
                os.close();
            }

        } catch (ParserConfigurationException e) {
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
     * Leaves the attribute absent instead of writing an empty value.
     */
    private void setAttributeIfNotEmpty(Element img, String name, String value) {
        if (!StringUtils.isEmpty(value)) {
            img.setAttribute(name, value);
        }
    }

    /**
     * Reads the whole file into memory in 2048-byte chunks and parses it as one string. It returns
     * null on any failure, including a missing file, and in that case cachedList keeps its
     * previous value.
     */
    public MvpResult<List<WallpaperData>> loadWallpaperList() {
        FileInputStream istream = null;
        ByteArrayOutputStream boutput = null;

        try {
            istream = new FileInputStream(cacheDir + fileName);
            boutput = new ByteArrayOutputStream();
            byte buf[] = new byte[2048];
            int len = istream.read(buf);
            while (len != -1) {
                boutput.write(buf, 0, len);
                len = istream.read(buf);
            }
            boutput.flush();

            // The parsed result replaces the held list, so the next save merges onto what was on
            // disk.
            cachedList = (MvpResult<List<WallpaperData>>) WallpaperSources.createSource().parse(boutput.toString());
            return cachedList;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (istream != null) {
                try {
                    istream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (boutput != null) {
                try {
                    boutput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Lets callers check for the file before load and so avoid the null result caused by a missing
     * file.
     */
    public boolean cacheExists() {
        return FileUtils.fileExists(cacheDir + fileName);
    }

}
