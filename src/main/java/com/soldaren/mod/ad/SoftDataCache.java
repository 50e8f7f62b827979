/*
 * Stores a list of MelnodexSoftData as an XML file in the CacheFile directory and reads it back.
 * save() builds a root element with one software element per entry. Each element carries name, pic
 * and url attributes, with the intro as its text. The whole document is built in memory and
 * written with a single call. load2() hands parsing to AdDataStore.readSoftData and returns null
 * when the file is absent. The untyped save and load overrides route to these typed versions.
 */
package com.soldaren.mod.ad;

import android.util.Xml;

import com.soldaren.base.bean.MelnodexSoftData;
import com.soldaren.util.CacheFile;
import com.soldaren.util.FileUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

class SoftDataCache extends CacheFile {

    SoftDataCache(String fileName) {
        super(fileName);
    }

    SoftDataCache() {

    }

    public ArrayList<MelnodexSoftData> load2() {
        try {
            return AdDataStore.readSoftData(new FileInputStream(cacheDir + fileName));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void save(ArrayList<MelnodexSoftData> list) {
        // A null list writes nothing, leaving any existing file as it was.
        if (list == null) {
            return;
        }
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "root");

            for (int i = 0; i < list.size(); i++) {
                MelnodexSoftData softData = list.get(i);

                serializer.startTag("", "software");
                serializer.attribute("", "name", softData.mSoftName);
                serializer.attribute("", "pic", softData.mPicURL);
                serializer.attribute("", "url", softData.mSoftURL);
                serializer.text(softData.mSoftIntro);
                serializer.endTag("", "software");
            }
            serializer.endTag("", "root");
            serializer.endDocument();
            // Written only after the whole document has serialized, so an exception partway
            // through leaves the previous file in place.
            FileUtils.writeString(cacheDir + fileName, writer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void save(Object object) {
        // Raw cast: a non-ArrayList argument throws ClassCastException before anything is written.
        save((ArrayList) object);
    }

    @Override
    public Object load() {
        return load2();
    }
}
