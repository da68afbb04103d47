package com.brivatia.nohttp.constant;

/**
 * Where the payload of an upload comes from; see UploadRequestUtils.buildUploadFile.
 */
public enum UploadType {
    FILE, IMAGE, BYTE_ARRAY, INPUT_STREAM
}
