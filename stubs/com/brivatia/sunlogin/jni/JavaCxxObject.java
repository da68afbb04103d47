// Java stand-in for the native engine's JavaCxxObject (not available): the base of Java objects
// that own a C++ peer. The peer handle comes from the subclass's onCreateCxxObject(); with no
// native library here it is never created by this class.
package com.brivatia.sunlogin.jni;

public abstract class JavaCxxObject {

    public JavaCxxObject() {
    }

    /** Creates the C++ peer and returns its handle. */
    protected abstract long onCreateCxxObject();
}
