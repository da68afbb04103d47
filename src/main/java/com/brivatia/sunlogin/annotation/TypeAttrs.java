package com.brivatia.sunlogin.annotation;

/**
 * The values of one {@link XmlStreamAttr}, as XmlUtils passes them to its element search:
 * element name, attribute name and attribute value.
 */
public class TypeAttrs {

    private String type;
    private String typeName;
    private String typeValue;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeValue() {
        return typeValue;
    }

    public void setTypeValue(String typeValue) {
        this.typeValue = typeValue;
    }
}
