/*
 * Runs a real avatar upload against a local JDK HttpServer, whose handler records the request's
 * Content-Type and raw body and answers with fixed JSON. The test writes a small file in the cache
 * folder and registers a receiver for upload broadcasts. It asks HttpUtils_2 to upload the file,
 * starts UploadService by hand from the intent that call queued, and polls until the receiver has
 * a result.
 */
package com.selvelix.jingyingquanzi.network.uploadService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.selvelix.jingyingquanzi.network.HttpUtils_2;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An avatar upload is a multipart POST of the file under its bare name, and the reply comes back by broadcast. */
@RunWith(RobolectricTestRunner.class)
public class UploadServiceTest {

    @Test
    public void uploadPostsMultipartAndBroadcastsTheReply() throws Exception {
        // One-element arrays let the handler and receiver, which can only capture effectively
        // final variables, pass values back.
        final String[] request = new String[1];
        final String[] reply = new String[1];
        final String body = "{\"error\":false,\"result\":{\"url\":\"http://img.example/a.jpeg\"}}";
        // Port 0 picks a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app/uploadImage", exchange -> {
            request[0] = exchange.getRequestHeaders().getFirst("Content-Type") + "\n"
                    + new String(exchange.getRequestBody().readAllBytes(), "ISO-8859-1");
            byte[] bytes = body.getBytes("UTF-8");
            // The exact length is sent up front, so the reply body is not chunked.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            File file = new File(app.getCacheDir(), "20270105_193000.jpeg");
            Files.write(file.toPath(), "JPEGDATA".getBytes("UTF-8"));
            new AbstractUploadServiceReceiver() {
                public void onProgress(String uploadId, int progress) {
                }

                public void onCompleted(String uploadId, int code, String message) {
                    reply[0] = uploadId + " " + code + " " + message;
                }

                public void onError(String uploadId, Exception exception) {
                    reply[0] = "error " + exception;
                }
            }.register(app);

            HttpUtils_2.getInstance(app).uploadImage("avatar", "http://127.0.0.1:" + server.getAddress().getPort()
                    + "/app/uploadImage", "upload", file.getPath(), null);
            // Robolectric records started services instead of running them, so the queued intent
            // is taken and UploadService is built and started with it.
            Intent started = shadowOf(app).getNextStartedService();
            Robolectric.buildService(UploadService.class, started).create().startCommand(0, 1);
            long deadline = System.currentTimeMillis() + 10000;
            // Each pass idles the main looper, so queued broadcasts reach the receiver. The loop
            // stops once a result is set or after 10 seconds.
            while (reply[0] == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }

            // The completion must carry the upload id given to uploadImage, status 200 and the
            // server's body unchanged.
            assertEquals("avatar 200 " + body, reply[0]);
            assertTrue(request[0], request[0].startsWith("multipart/form-data; boundary="));
            // The part takes its name from the third argument of uploadImage. It carries the
            // file's bare name rather than its path, an image/jpeg type and the raw bytes.
            assertTrue(request[0], request[0].contains(
                    "name=\"upload\"; filename=\"20270105_193000.jpeg\"\r\nContent-Type: image/jpeg\r\n\r\nJPEGDATA\r\n"));
        } finally {
            server.stop(0);
        }
    }
}
