package com.brivatia.sunlogin.util;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class LoginResultParse {

    private static ArrayList<String> mLists;

    public static ArrayList<String> getResult(String str) {
        try {
            SAXReader read = new SAXReader();
            // never resolve external entities
            read.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            String str2 = str.split("<response>")[1];
            str = "<response>" + str2;
            str2 = str.split("</response>")[0];
            str = str2 + "</response>";
            mLists = new ArrayList<String>();
            byte[] b = str.getBytes();
            ByteArrayInputStream bi = new ByteArrayInputStream(b);
            Document document = read.read(bi);
            Element el = document.getRootElement();
            getNodes(el);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mLists;
    }

    public static void getNodes(Element node) {
        List<Attribute> listAttr = node.attributes();
        for (Attribute attr : listAttr) {
            String name = node.getName();
            String name2 = attr.getName();
            String val = attr.getValue();
            if (name.equals("column") && name2.equals("name") && val.equals("key")) {
                mLists.add(node.getTextTrim());
            }
        }
        List<Element> listElement = node.elements();
        for (Element e : listElement) {
            getNodes(e);
        }
    }
}
