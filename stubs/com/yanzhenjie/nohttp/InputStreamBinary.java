// Stand-in for the NoHttp library (com.yanzhenjie.nohttp, not served): a stream as an upload part. The
// stream is read into memory once, so the part can be sent again after a redirect.
package com.yanzhenjie.nohttp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class InputStreamBinary extends BasicBinary {
    private InputStream source;
    private byte[] data;

    public InputStreamBinary(InputStream inputStream, String fileName) {
        super(fileName, null);
        this.source = inputStream;
    }

    private synchronized byte[] read() throws IOException {
        if (data == null) {
            if (source == null) {
                throw new IOException("no stream to upload");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            try {
                while ((len = source.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                source.close();
                source = null;
            }
            data = out.toByteArray();
        }
        return data;
    }

    @Override
    public long getBinaryLength() {
        try {
            return read().length;
        } catch (IOException e) {
            return -1;
        }
    }

    @Override
    protected InputStream getInputStream() throws IOException {
        return new ByteArrayInputStream(read());
    }
}
