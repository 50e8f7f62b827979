package com.soldaren.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.soldaren.base.bean.ListContent;
import com.soldaren.base.bean.RingData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A ring list written the way RingListFile.writeList writes its cache file reads back through
 * ListContentParser with its list attributes and rings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ListContentParserTest {

    @Test
    public void readsBackRingListFile() throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = doc.createElement("list");
        root.setAttribute("num", "2");
        root.setAttribute("hasmore", "true");
        root.setAttribute("area", "false");
        root.setAttribute("baseurl", "http://res.example/");
        root.setAttribute("page", "3");
        root.setAttribute("sig", "abc");
        root.setAttribute("expire", "60");
        doc.appendChild(root);
        root.appendChild(ring(doc, "ring", "101", "Spring", "Alice", "a/101.aac"));
        root.appendChild(ring(doc, "video", "102", "River", "Bob", null));

        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
        transformer.setOutputProperty(OutputKeys.METHOD, "xml");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        transformer.transform(new DOMSource(doc.getDocumentElement()), new StreamResult(out));

        ListContent<RingData> list = ListContentParser.parse(new ByteArrayInputStream(out.toByteArray()));

        assertNotNull(list);
        assertTrue(list.hasMore);
        assertEquals(3, list.page);
        assertEquals("abc", list.sig);
        assertEquals(60, list.expire);
        assertEquals("http://res.example/", list.baseURL);
        assertEquals(2, list.data.size());
        assertEquals("101", list.data.get(0).rid);
        assertEquals("Spring", list.data.get(0).name);
        assertEquals("Alice", list.data.get(0).artist);
        assertEquals(30, list.data.get(0).duration);
        assertEquals(5, list.data.get(0).score);
        assertEquals(48000, list.data.get(0).getLowAACBitrate());
        assertEquals("a/101.aac", list.data.get(0).getLowAACURL());
        assertEquals("102", list.data.get(1).rid);
        assertEquals("River", list.data.get(1).name);
        assertEquals("Bob", list.data.get(1).artist);
    }

    // Attributes as RingListFile sets them (score through setDoubleAttribute, so "5.0").
    private static Element ring(Document doc, String tag, String rid, String name, String artist, String lurl) {
        Element item = doc.createElement(tag);
        item.setAttribute("name", name);
        item.setAttribute("artist", artist);
        item.setAttribute("duration", "30");
        item.setAttribute("score", "5.0");
        item.setAttribute("rid", rid);
        if (lurl != null) {
            item.setAttribute("lbr", "48000");
            item.setAttribute("lurl", lurl);
        }
        return item;
    }
}
