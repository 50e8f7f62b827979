/*
 * Caches a paged list of collect entries in a file as XML and reads it back. saveList builds a DOM
 * whose root "list" element carries the count, hasMore, area, base URL and page, with one
 * "collect" child per entry, and writes it as UTF-8 to cacheDir + fileName. readList opens the
 * same path and hands the stream to ListContentParser. save and load adapt these two methods to
 * the CacheFile contract. Write errors are only logged; readList returns null when the file is
 * missing or the parser throws ArrayIndexOutOfBoundsException.
 */
package com.soldaren.mod.list;

import com.soldaren.base.bean.CollectData;
import com.soldaren.base.bean.ListContent;
import com.soldaren.base.log.Logger;
import com.soldaren.util.CacheFile;
import com.soldaren.util.ListContentParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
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
 * 收藏集列表的cache文件，以xml形式读写
 */
public class CollectCache extends CacheFile {
	public CollectCache () { super(); }

	public CollectCache(String file) {
		super(file);
	}

	@Override
	public void save(Object obj) {
		// The cast is unchecked: a non-ListContent argument throws ClassCastException here,
		// outside saveList's try block.
		saveList((ListContent<CollectData>) obj);
	}

	@Override
	public Object load() {
		return readList();
	}

	public void saveList(ListContent<CollectData> data) {
		// This dereference sits before the try, so a null data argument throws to the caller. A
		// null data.data instead fails at list.size() and is caught by the final catch.
		ArrayList<CollectData> list = data.data;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();

			Document doc = builder.newDocument();
			Element rootElement = doc.createElement("list");
			// num is the entry count at write time, e.g. "50" for two full pages.
			rootElement.setAttribute("num", String.valueOf(list.size()));
			rootElement.setAttribute("hasmore", String.valueOf(data.hasMore));
			rootElement.setAttribute("area", String.valueOf(data.area));
			rootElement.setAttribute("baseurl", data.baseURL);
			// Persisting the page lets a reader resume paging. CollectList copies it back into its
			// currentPage.
			rootElement.setAttribute("page", ""+data.page);
			doc.appendChild(rootElement);

			CollectData rd;
			for (int i=0; i<list.size(); i++) {
				rd = list.get(i);
				Element ringElement = doc.createElement("collect");
				ringElement.setAttribute("id", rd.id);
				ringElement.setAttribute("title", rd.title);
				ringElement.setAttribute("content", rd.content);
                ringElement.setAttribute("time", rd.time);
                // The boolean is stored as "1"/"0", not "true"/"false".
                ringElement.setAttribute("isnew", rd.isNew ? "1" : "0");
                ringElement.setAttribute("fav", rd.favNum);
                ringElement.setAttribute("pic", rd.pic);
                ringElement.setAttribute("artist", rd.artist);

				rootElement.appendChild(ringElement);
			}

			TransformerFactory transFactory = TransformerFactory.newInstance();
			Transformer transformer = transFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");//编码
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");//缩进
			transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
			transformer.setOutputProperty(OutputKeys.METHOD, "xml");//输出的文件是XML
			// The source is the root element, so the output holds the "list" tree.
			DOMSource domSource = new DOMSource(doc.getDocumentElement());

			FileOutputStream os = new FileOutputStream(new File(cacheDir + fileName));
			transformer.transform(domSource, new StreamResult(os));
			os.close();
		} catch (DOMException e) {
			e.printStackTrace();
			Logger.logException(e);
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
			Logger.logException(pce);
		} catch (TransformerConfigurationException tce) {
			tce.printStackTrace();
			Logger.logException(tce);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Logger.logException(e);

		} catch (TransformerException e) {
			e.printStackTrace();
			Logger.logException(e);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.logException(e);
		}
	}

	public ListContent<CollectData> readList() {
		ListContent<CollectData> listData = null;
		try {
			InputStream is = new FileInputStream(cacheDir + fileName);
			listData = ListContentParser.parse(is);
		} catch(FileNotFoundException e1) {
			e1.printStackTrace();
			listData = null;
		} catch (ArrayIndexOutOfBoundsException e2) {
			e2.printStackTrace();
			listData = null;
		}
		return listData;
	}

}
