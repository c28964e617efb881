package com.selvelix.jingyingquanzi.support;

import static org.junit.Assert.assertTrue;

import com.github.johnpersano.supertoasts.SuperToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowToast;

/**
 * The texts of the app's toasts (SuperToast). They are read from SuperToast's queue (shown or waiting; a shown one
 * leaves it once the clock has run past its duration), or, after {@link #startRecording()}, from {@link ToastRecorder}.
 */
public final class Toasts {
    private static boolean recording;

    private Toasts() {
    }

    /** From now on every toast shown counts, read from ToastRecorder, which the test class must install. */
    public static void startRecording() {
        recording = true;
        ToastRecorder.shown.clear();
    }

    /** The texts shown (recording) or shown and waiting (queue), oldest first. */
    @SuppressWarnings("unchecked")
    public static List<String> toasts() {
        if (recording) return new ArrayList<>(ToastRecorder.shown);
        List<String> texts = new ArrayList<>();
        try {
            Class<?> manager = Class.forName("com.github.johnpersano.supertoasts.ManagerSuperToast");
            Method getInstance = manager.getDeclaredMethod("getInstance");
            getInstance.setAccessible(true);
            Field queue = manager.getDeclaredField("mQueue");
            queue.setAccessible(true);
            for (SuperToast t : (Iterable<SuperToast>) queue.get(getInstance.invoke(null))) texts.add(t.getText().toString());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return texts;
    }

    /** The text of the last toast, or null. */
    public static String lastToast() {
        List<String> texts = toasts();
        return texts.isEmpty() ? null : texts.get(texts.size() - 1);
    }

    /** Waits for a toast with the text; returns whether it came (if not, prints the toasts there are). */
    public static boolean waitToast(String text) {
        boolean shown = StubBackend.waitFor(() -> toasts().contains(text));
        if (!shown) System.err.println("toasts: " + toasts());
        return shown;
    }

    /** Waits for a toast with the text; fails if none comes. */
    public static void awaitToast(String text) {
        assertTrue("toast " + text, waitToast(text));
    }

    /** Waits for a plain Android toast with the text (some screens show one); fails if none comes. */
    public static void awaitAndroidToast(String text) {
        StubBackend.waitFor(() -> ShadowToast.showedToast(text));
        assertTrue(text, ShadowToast.showedToast(text));
    }
}
