/*
 * Turns an XML response string into an instance of a given class by reflection. toBean cuts the
 * input at the first closing response tag and parses it with dom4j. It then passes the root
 * element to getNodeTypes, which creates the bean and fills each declared field marked XmlStream
 * or XmlStreamAttr. XmlStream matches an element by name, and XmlStreamAttr matches an element
 * name plus an attribute name and value. Each search is depth-first and takes the first non-empty
 * trimmed text, which getFiledType converts to the field's type. Failures are printed rather than
 * thrown, leaving a null result or fields at their defaults.
 */
package com.brivatia.sunlogin.util;

import android.text.TextUtils;

import com.brivatia.sunlogin.annotation.TypeAttrs;
import com.brivatia.sunlogin.annotation.XmlStream;
import com.brivatia.sunlogin.annotation.XmlStreamAttr;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;

public class XmlUtils {


    private static final String TAG = "XmlUtils";

    /**
     * 将xml字符串转换成Java bean。如果有抛异常的话，返回null
     *
     * @param c            the Class of the bean
     * @param xmlStirngSrc the source string
     */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T toBean(Class<T> c, String xmlStirngSrc) {
        // Synchronized on the class, so only one conversion runs at a time.
        T result = null;
        try {
            SAXReader reader = new SAXReader();
            // never resolve external entities
            reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            // Only text up to the first "</response>" is kept, then the tag is added back; for
            // example "<response><a>1</a></response>tail" is parsed as
            // "<response><a>1</a></response>". Input without that tag gets one appended.
            String[] strings = xmlStirngSrc.split("</response>");
            String xmlStirng = strings[0] + "</response>";
            // getBytes() uses the platform default charset.
            ByteArrayInputStream stream = new ByteArrayInputStream(xmlStirng.getBytes());
            Document doc = reader.read(stream);
            Element root = doc.getRootElement();

            // Any parse or reflection exception makes the result null.
            result = getNodeTypes(root, c);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;

    }

    private static <T> T getNodeTypes(Element element, Class<T> thiz) {
        T t = null;
        try {
            // Needs an accessible no-argument constructor; if creating the instance fails, the
            // null t is returned.
            t = thiz.newInstance();
            // getDeclaredFields covers only this class's own fields, not inherited ones.
            List<Field> list = Arrays.asList(thiz.getDeclaredFields());
            if (list.size() > 0) {
                Field filed;
                for (int i = 0; i < list.size(); i++) {
                    filed = list.get(i);
                    filed.setAccessible(true);
                    if (filed.isAnnotationPresent(XmlStream.class)) {
                        for (Annotation anno : filed.getDeclaredAnnotations()) {
                            if (anno.annotationType().equals(XmlStream.class)) {

                                XmlStream xmlStream = (XmlStream) anno;
                                String typeName = xmlStream.value();
                                try {
                                    // A missing element yields an empty string, so an Integer
                                    // field gets null from the failed parse and keeps its default,
                                    // while a boolean field is set to false.
                                    Object valueByType = getFiledType(filed, getNode(element, typeName));
                                    // A null result means an unsupported type or a parse failure,
                                    // and the field is left as the constructor set it.
                                    if (valueByType != null) {
                                        filed.set(t, valueByType);
                                    }
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                } finally {
                                    try {
                                        filed.setAccessible(false);
                                    } catch (SecurityException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        }
                    }
                    if (filed.isAnnotationPresent(XmlStreamAttr.class)) {
                        for (Annotation anno : filed.getDeclaredAnnotations()) {
                            if (anno.annotationType().equals(XmlStreamAttr.class)) {
                                XmlStreamAttr xmlStream = (XmlStreamAttr) anno;
                                String type = xmlStream.type();
                                String typeName = xmlStream.typeName();
                                String typeValue = xmlStream.typeValue();
                                // Copies the annotation's element name, attribute name and
                                // expected attribute value into a TypeAttrs used as the search
                                // key.
                                TypeAttrs typeAttrs = new TypeAttrs();
                                typeAttrs.setType(type);
                                typeAttrs.setTypeName(typeName);
                                typeAttrs.setTypeValue(typeValue);
                                try {
                                    Object valueByType = getFiledType(filed, getNode(element, typeAttrs));
                                    if (valueByType != null) {
                                        filed.set(t, valueByType);
                                    }
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                } finally {
                                    try {
                                        filed.setAccessible(false);
                                    } catch (SecurityException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return t;
    }

    private static Object getFiledType(Field filed, String value) {
        try {
            // Matching uses the type's string form, "class java.lang.Integer" for wrappers and
            // "int" for primitives; any other type, such as a list or nested bean, returns null.
            // For example, "12" on an int field becomes Integer 12, which Field.set unboxes.
            String type = filed.getGenericType().toString();
            LogUtil.d("type", "type:" + type + "value:" + value);
            if (type.equals("class java.lang.String")) {
                return value;
            } else if (type.equals("class java.lang.Integer") || type.equals("int")) {
                return Integer.valueOf(value);
            } else if (type.equals("class java.lang.Double") || type.equals("double")) {
                return Double.valueOf(value);
            } else if (type.equals("class java.lang.Boolean") || type.equals("boolean")) {
                return Boolean.valueOf(value);
            } else if (type.equals("class java.lang.Float") || type.equals("float")) {
                return Float.valueOf(value);
            } else if (type.equals("class java.lang.Long") || type.equals("long")) {
                return Long.valueOf(value);
            } else if (type.equals("class java.lang.Short") || type.equals("short")) {
                return Short.valueOf(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Pre-order search that checks the node itself, then its children in document order. A
     * matching element whose text is empty gives "", so the search goes on to later siblings. An
     * empty typeName always yields "".
     */
    private static String getNode(Element node, String typeName) {
        String str = "";
        if (!TextUtils.isEmpty(typeName)) {
            String name = node.getName();
            if (name.equals(typeName)) {
                return node.getTextTrim();
            }
            Iterator<?> iterator = node.elements().iterator();
            while (iterator.hasNext()) {
                str = getNode((Element) iterator.next(), typeName);
                if (!TextUtils.isEmpty(str))
                    break;
            }
        }
        return str;
    }


    /**
     * 获取指定节点名,以及类型属性的值
     */
    private static String getNode(Element node, TypeAttrs typeAttr) {
        // A match needs the element name to equal getType and an attribute named getTypeName whose
        // value equals getTypeValue. For example, type "item", typeName "name" and typeValue "id"
        // match <item name="id">5</item> and return "5". A null typeAttr gives "".
        String str = "";
        if (typeAttr != null) {

            List<Attribute> attribute = node.attributes();
            for (Attribute mAttribute : attribute) {
                String name = node.getName();
                if (name.equals(typeAttr.getType()) && mAttribute.getName().equals(typeAttr.getTypeName())) {
                    String value = mAttribute.getValue();
                    if (value.equals(typeAttr.getTypeValue())) {
                        return node.getTextTrim();
                    }
                }
            }
            Iterator<?> iterator = node.elements().iterator();
            while (iterator.hasNext()) {
                str = getNode((Element) iterator.next(), typeAttr);
                if (!TextUtils.isEmpty(str))
                    break;
            }
        }
        return str;
    }
}
