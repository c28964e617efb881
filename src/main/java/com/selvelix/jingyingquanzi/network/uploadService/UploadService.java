/*
 * Runs multipart/form-data uploads in a background service. startUpload copies an UploadRequest
 * into intent extras, and onStartCommand runs upload on a new thread, retrying from scratch after
 * any exception. upload sums the exact body length, streams each file part with percentage
 * broadcasts, then broadcasts completion with the server code and body. Every broadcast carries
 * the upload id and a status constant.
 */
package com.selvelix.jingyingquanzi.network.uploadService;

import android.content.Intent;

import com.selvelix.jingyingquanzi.base.BaseService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * 后台上传文件（multipart/form-data POST），进度与结果以广播通知AbstractUploadServiceReceiver
 */
public class UploadService extends BaseService {

    private static final String ACTION_BROADCAST = "com.selvelix.jingyingquanzi.uploadservice.broadcast.status";
    static final int STATUS_IN_PROGRESS = 1;
    static final int STATUS_COMPLETED = 2;
    static final int STATUS_ERROR = 3;

    public static String getActionBroadcast() {
        return ACTION_BROADCAST;
    }

    public static void startUpload(UploadRequest request) {
        Intent intent = new Intent(request.getContext(), UploadService.class);
        intent.putExtra("id", request.getUploadId());
        intent.putExtra("url", request.getUrl());
        // The file list travels as a Serializable extra, since both ArrayList and String arrays
        // are serializable.
        intent.putExtra("files", request.getFiles());
        intent.putExtra("userAgent", request.getCustomUserAgent());
        intent.putExtra("maxRetries", request.getMaxRetries());
        request.getContext().startService(intent);
    }

    @Override
    @SuppressWarnings("unchecked")
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        // A null intent carries nothing to upload, so this start is stopped at once.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final String uploadId = intent.getStringExtra("id");
        final String url = intent.getStringExtra("url");
        final ArrayList<String[]> files = (ArrayList<String[]>) intent.getSerializableExtra("files");
        final String userAgent = intent.getStringExtra("userAgent");
        final int maxRetries = intent.getIntExtra("maxRetries", 0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // There are maxRetries + 1 attempts with no pause between them. With maxRetries 2,
                // attempts 0, 1 and 2 run, and only a failure at attempt 2 sends the error
                // broadcast. Each retry rewrites the whole body, so progress can go back down.
                for (int attempt = 0; ; attempt++) {
                    try {
                        upload(uploadId, url, files, userAgent);
                        // Only exceptions lead to a retry; an HTTP error code still ends in a
                        // completed broadcast.
                        break;
                    } catch (Exception e) {
                        if (attempt >= maxRetries) {
                            Intent error = statusIntent(uploadId, STATUS_ERROR);
                            error.putExtra("errorException", e);
                            sendBroadcast(error);
                            break;
                        }
                    }
                }
                // stopSelf with this start id stops the service only if no later start has
                // arrived, so a newer upload is not cut off.
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    private void upload(String uploadId, String url, ArrayList<String[]> files, String userAgent) throws Exception {
        String boundary = "-------UploadService" + System.currentTimeMillis();
        byte[] end = ("--" + boundary + "--\r\n").getBytes("UTF-8");
        // 先算总长度，用于进度
        ArrayList<byte[]> heads = new ArrayList<byte[]>();
        // total starts with the end marker and adds, for each file, its header, its size on disk
        // and the 2-byte CRLF after it. A 150-byte header, a 1000-byte file and a 39-byte marker
        // give 150 + 1000 + 2 + 39 = 1191.
        long total = end.length;
        for (String[] file : files) {
            byte[] head = ("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + file[1] + "\"; filename=\"" + file[2] + "\"\r\n"
                    + "Content-Type: " + file[3] + "\r\n\r\n").getBytes("UTF-8");
            heads.add(head);
            total += head.length + new File(file[0]).length() + 2;
        }

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            // Fixed-length mode requires the body to match total byte for byte. Any change to what
            // is written below must be mirrored in the sum above.
            conn.setFixedLengthStreamingMode((int) total);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            if (userAgent != null) conn.setRequestProperty("User-Agent", userAgent);

            OutputStream out = conn.getOutputStream();
            long written = 0;
            int lastProgress = -1;
            byte[] buffer = new byte[4096];
            for (int i = 0; i < files.size(); i++) {
                out.write(heads.get(i));
                written += heads.get(i).length;
                InputStream in = new FileInputStream(files.get(i)[0]);
                try {
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        written += len;
                        // This is the percentage of all body bytes, headers included; 595 of 1191
                        // gives 49. The last CRLF and the end marker are written after the final
                        // check, so progress can stop below 100: 1150 of 1191 gives 96. A
                        // broadcast goes out only when the value changes.
                        int progress = (int) (written * 100 / total);
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            Intent intent = statusIntent(uploadId, STATUS_IN_PROGRESS);
                            intent.putExtra("progress", progress);
                            sendBroadcast(intent);
                        }
                    }
                } finally {
                    in.close();
                }
                out.write("\r\n".getBytes("UTF-8"));
                written += 2;
            }
            out.write(end);
            out.flush();
            out.close();

            int code = conn.getResponseCode();
            // Error responses are read from the error stream, which can be null, in which case the
            // reported body is empty.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                int len;
                while ((len = in.read(buffer)) != -1) {
                    body.write(buffer, 0, len);
                }
                in.close();
            }
            Intent intent = statusIntent(uploadId, STATUS_COMPLETED);
            intent.putExtra("serverResponseCode", code);
            intent.putExtra("serverResponseMessage", body.toString("UTF-8"));
            sendBroadcast(intent);
        } finally {
            conn.disconnect();
        }
    }

    private static Intent statusIntent(String uploadId, int status) {
        Intent intent = new Intent(ACTION_BROADCAST);
        intent.putExtra("id", uploadId);
        intent.putExtra("status", status);
        return intent;
    }
}
