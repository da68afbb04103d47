package com.brivatia.sunlogin.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a bean field that XmlUtils.toBean fills with the text of the first element named
 * {@link #type()} whose attribute {@link #typeName()} equals {@link #typeValue()}; for
 * {@code <item name="code">0</item>}: type "item", typeName "name", typeValue "code".
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface XmlStreamAttr {
    /**
     * 节点名称
     */
    String type();

    /**
     * 属性名称
     */
    String typeName();

    /**
     * 属性值
     */
    String typeValue();
}
