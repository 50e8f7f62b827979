package com.soldaren.mod.list;

import com.soldaren.base.bean.ArtistData;
import com.soldaren.base.bean.ListContent;
import com.soldaren.base.log.Logger;
import com.soldaren.util.CacheFile;
import com.soldaren.util.ListContentParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Saves an ArtistData ListContent as an XML file at CacheFile's cacheDir plus fileName and reads
 * it back with ListContentParser. save builds a list root carrying num, hasmore, area, baseurl and
 * page attributes, with one artist element per entry holding id, name, work, isnew, pic and sale.
 * The untyped save(Object) and load() overrides forward to the typed save and load3. Exceptions
 * inside save's try block are printed and logged, and load3 returns null on a missing file or a
 * parser index error.
 */
public class ArtistListCache extends CacheFile {
    @Override
    public void save(Object data) {
        // The cast checks only the raw ListContent type, and it sits outside the typed save's try
        // block, so a wrong argument type throws ClassCastException to the caller.
        save((ListContent<ArtistData>)data);
    }

    @Override
    public Object load() {
        return load3();
    }

    public ArtistListCache() {
        super();
    }

    public ArtistListCache(String fileName) {
        super(fileName);
    }

    // 将listContent中的artists保存到文件中
    public void save(ListContent<ArtistData> listContent) {
        // Read before the try, so a null listContent throws to the caller; a null data list fails
        // later inside the try and is only logged.
        ArrayList<ArtistData> artistList = listContent.data;
        try {
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder;
            builder = builderFactory.newDocumentBuilder();
            Document document = builder.newDocument();
            Element list = document.createElement("list");

            // 设置根元素属性
            list.setAttribute("num", String.valueOf(artistList.size()));
            list.setAttribute("hasmore", String.valueOf(listContent.hasMore));
            list.setAttribute("area", String.valueOf(listContent.area));
            list.setAttribute("baseurl", listContent.baseURL);
            // The page number is stored so ArtistList can resume paging after loading from the
            // cache.
            list.setAttribute("page", "" + listContent.page);

            document.appendChild(list);

            for (int i = 0; i < artistList.size(); i++) {
                ArtistData d = artistList.get(i);
                Element artist = document.createElement("artist");
                artist.setAttribute("id", d.id);
                artist.setAttribute("name", d.name);
                artist.setAttribute("work", d.work);
                artist.setAttribute("isnew", d.isNew ? "1" : "0");
                artist.setAttribute("pic", d.pic);
                artist.setAttribute("sale", "" + d.sale);
                list.appendChild(artist);
            }

            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            // 下面设置生成XML的格式．
            transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");//设置换行
            // 可以设置是否生成standalone属性．
            transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
            transformer.setOutputProperty(OutputKeys.METHOD, "xml");//设置文档格式
            DOMSource domSource = new DOMSource(document.getDocumentElement());
            // The path is plain string concatenation, so cacheDir must already end with a
            // separator; opening the stream truncates any earlier cache file before the new XML is
            // written.
            OutputStream outputStream = new FileOutputStream(new File(cacheDir + fileName));
            try {
                StreamResult result = new StreamResult(outputStream);
                transformer.transform(domSource, result);
            } finally {
                outputStream.close();
            }
        } catch (DOMException e) {
            e.printStackTrace();
            Logger.error(e);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            Logger.error(e);
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
            Logger.error(e);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Logger.error(e);
        } catch (TransformerException e) {
            e.printStackTrace();
            Logger.error(e);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(e);
        }
    }

    public ListContent<ArtistData> load3() {
        try {
            // Only a missing file and index errors from the parser are caught, both giving null;
            // other exceptions reach the caller.
            return ListContentParser.parse(new FileInputStream(cacheDir + fileName));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }
}
