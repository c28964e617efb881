/*
 * Collects the URL, upload id, files and options for one upload. UploadService.startUpload reads
 * them through the package-private getters and copies them into the service intent.
 */
package com.selvelix.jingyingquanzi.network.uploadService;

import android.content.Context;

import java.util.ArrayList;

/**
 * 一次multipart/form-data上传的内容，交给UploadService执行
 */
public class UploadRequest {

    private final Context context;
    private final String uploadId;
    private final String url;
    // 每项为 {路径, 字段名, 文件名, Content-Type}
    private final ArrayList<String[]> files = new ArrayList<String[]>();
    /**
     * Null by default, in which case no User-Agent header is set.
     */
    private String customUserAgent;
    /**
     * The default of 0 means one attempt and no retry, because UploadService stops once the
     * attempt index reaches this value.
     */
    private int maxRetries;

    public UploadRequest(Context context, String uploadId, String url) {
        this.context = context;
        this.uploadId = uploadId;
        this.url = url;
    }

    /**
     * Files are sent in the order they are added.
     */
    public void addFileToUpload(String path, String parameterName, String fileName, String contentType) {
        files.add(new String[]{path, parameterName, fileName, contentType});
    }

    public void setCustomUserAgent(String customUserAgent) {
        this.customUserAgent = customUserAgent;
    }

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    Context getContext() {
        return context;
    }

    String getUploadId() {
        return uploadId;
    }

    String getUrl() {
        return url;
    }

    ArrayList<String[]> getFiles() {
        return files;
    }

    String getCustomUserAgent() {
        return customUserAgent;
    }

    int getMaxRetries() {
        return maxRetries;
    }
}
