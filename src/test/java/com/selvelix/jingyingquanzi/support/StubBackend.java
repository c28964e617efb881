package com.selvelix.jingyingquanzi.support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.PaidNotice;
import stubserver.StubServer;

/**
 * The backend stand-in (stubs/server) for tests: started in-process once per JVM, with the test-only
 * paid notice ({@link PaidNotice}). Test classes in another Robolectric sandbox (another class loader)
 * share it; a stand-in of another process is refused. Tests should use fresh phones ({@link #newPhone()}).
 * Seeded member (the inviter a sign-up needs): {@link StubServer#SEED_PHONE} / {@link StubServer#SEED_PASSWORD}.
 */
public final class StubBackend {
    private static final String IN_PROCESS = "stub.server.inProcess";
    private static final AtomicInteger counter = new AtomicInteger();
    private static boolean ownServer;

    private StubBackend() {
    }

    /** Call before each test. */
    public static synchronized void start() {
        if (ownServer) return;
        PaidNotice.register();
        try {
            StubServer.start();
            ownServer = true;
            System.setProperty(IN_PROCESS, "true");
        } catch (IOException e) {
            // taken by the stand-in that another sandbox of this JVM started, or by another process
            if (!(e instanceof BindException && Boolean.getBoolean(IN_PROCESS)))
                throw new IllegalStateException("stub server did not start: ports 80/443 must be free", e);
        }
    }

    /** Runs the main looper until the condition holds or the time is up; returns the condition. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > deadline) return false;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    public static boolean waitFor(BooleanSupplier condition) {
        return waitFor(condition, 10_000);
    }

    /** A phone number no other test has used in this run. */
    public static String newPhone() {
        return String.format("139%08d", (System.currentTimeMillis() / 10 + counter.incrementAndGet() * 7919L) % 100_000_000L);
    }

    /** The last SMS code the server "sent" to the phone, or null. */
    public static String lastCode(String phone) {
        Matcher m = Pattern.compile("\"code\":\"(\\d+)\"").matcher(post("/test/lastCode", "{\"phone\":\"" + phone + "\"}"));
        return m.find() ? m.group(1) : null;
    }

    /** The payment provider's paid notice for an order ({@link PaidNotice}; the app itself can never mark one paid). */
    public static String markPaid(String orderNo) {
        return post("/pay/notify", "{\"orderNo\":\"" + orderNo + "\"}");
    }

    /** Forgets all data and seeds the fixed accounts again (also for test classes of other sandboxes sharing it). */
    public static void reset() {
        post("/test/reset", "{}");
    }

    /** A JSON POST to the stub server; returns the reply text. */
    public static String post(String path, String json) {
        return read(open(path, json, null));
    }

    /** Sends a JSON POST, in the session of the cookie when there is one. */
    static HttpURLConnection open(String path, String json, String cookie) {
        start();
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1" + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            if (cookie != null) c.setRequestProperty("Cookie", cookie);
            try (OutputStream os = c.getOutputStream()) {
                os.write(json.getBytes(StandardCharsets.UTF_8));
            }
            return c;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The reply text. */
    static String read(HttpURLConnection c) {
        try {
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
