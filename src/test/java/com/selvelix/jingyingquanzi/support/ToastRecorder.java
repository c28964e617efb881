package com.selvelix.jingyingquanzi.support;

import static org.robolectric.util.reflector.Reflector.reflector;

import com.github.johnpersano.supertoasts.SuperToast;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Keeps the text of every SuperToast shown (the toast itself leaves its queue once the clock has
 * run past its duration). Needs {@code instrumentedPackages = "com.github.johnpersano.supertoasts"};
 * tests read it through {@link Toasts} after {@link Toasts#startRecording()}.
 */
@Implements(SuperToast.class)
public class ToastRecorder {
    static final List<String> shown = new ArrayList<>();

    @RealObject
    private SuperToast realToast;

    @Implementation
    protected void show() {
        shown.add(String.valueOf(realToast.getText()));
        reflector(SuperToastReflector.class, realToast).show();
    }

    @ForType(SuperToast.class)
    interface SuperToastReflector {
        @Direct
        void show();
    }
}
