// Stand-in for the NoHttp library (com.yanzhenjie.nohttp, not served): bytes in memory as an upload part.
package com.yanzhenjie.nohttp;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class ByteArrayBinary extends BasicBinary {
    private final byte[] bytes;

    public ByteArrayBinary(byte[] bytes, String fileName) {
        super(fileName, null);
        this.bytes = bytes == null ? new byte[0] : bytes;
    }

    @Override
    public long getBinaryLength() {
        return bytes.length;
    }

    @Override
    protected InputStream getInputStream() {
        return new ByteArrayInputStream(bytes);
    }
}
