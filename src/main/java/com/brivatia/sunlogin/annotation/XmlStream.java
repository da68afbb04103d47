package com.brivatia.sunlogin.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a bean field that XmlUtils.toBean fills with the text of the first element named
 * {@link #value()} (searched depth first from the root).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface XmlStream {
    /**
     * 节点名称
     */
    String value();
}
