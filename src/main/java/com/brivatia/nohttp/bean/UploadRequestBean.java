package com.brivatia.nohttp.bean;

import android.graphics.Bitmap;

import com.brivatia.nohttp.constant.RequestMethod;
import com.brivatia.nohttp.constant.UploadType;
import com.brivatia.nohttp.listener.IUploadListener;

import java.io.File;
import java.io.InputStream;

/**
 * One upload for HttpRequestUtils.uploadRequest / UploadRequestUtils: the payload goes as the
 * multipart part "file", params as further form fields. The source named by uploadType is used
 * (FILE by default).
 */
public class UploadRequestBean extends BaseRequestBean<UploadRequestBean> {
    private UploadType uploadType = UploadType.FILE;
    private String fileName;
    private File file;
    private Bitmap bitmap;
    private byte[] bytes;
    private InputStream inputStream;
    private IUploadListener uploadListener;
    /**
     * true: the answer is kept for UploadRequestUtils.getResponseResult(messageWhat).
     */
    private boolean keepResponse;

    public UploadRequestBean() {
        setRequestMethod(RequestMethod.POST);
    }

    public UploadType getUploadType() {
        return uploadType;
    }

    public UploadRequestBean setUploadType(UploadType uploadType) {
        this.uploadType = uploadType;
        return this;
    }

    public String getFileName() {
        return fileName;
    }

    public UploadRequestBean setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public File getFile() {
        return file;
    }

    public UploadRequestBean setFile(File file) {
        this.file = file;
        return this;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public UploadRequestBean setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public UploadRequestBean setBytes(byte[] bytes) {
        this.bytes = bytes;
        return this;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public UploadRequestBean setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
        return this;
    }

    public IUploadListener getUploadListener() {
        return uploadListener;
    }

    public UploadRequestBean setUploadListener(IUploadListener uploadListener) {
        this.uploadListener = uploadListener;
        return this;
    }

    public boolean isKeepResponse() {
        return keepResponse;
    }

    public UploadRequestBean setKeepResponse(boolean keepResponse) {
        this.keepResponse = keepResponse;
        return this;
    }
}
