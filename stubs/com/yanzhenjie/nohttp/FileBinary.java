// Stand-in for the NoHttp library (com.yanzhenjie.nohttp, not served): a file on disk as an upload part.
package com.yanzhenjie.nohttp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileBinary extends BasicBinary {
    private final File file;

    public FileBinary(File file) {
        this(file, file == null ? null : file.getName());
    }

    public FileBinary(File file, String fileName) {
        super(fileName != null ? fileName : (file == null ? null : file.getName()), null);
        this.file = file;
    }

    @Override
    public long getBinaryLength() {
        return file == null ? 0 : file.length();
    }

    @Override
    protected InputStream getInputStream() throws IOException {
        if (file == null) {
            throw new IOException("no file to upload");
        }
        return new FileInputStream(file);
    }
}
