// Stand-in for the Umeng update SDK (com.umeng.update.UmengUpdateAgent): an update check that always answers
// "no update" (status 1), later on the main thread, through the listener set at the time of the answer.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
    private static final int NO_UPDATE = 1;
    private static UmengUpdateListener updateListener;

    public static void forceUpdate(Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (updateListener != null) {
                    updateListener.onUpdateReturned(NO_UPDATE, null);
                }
            }
        });
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    /** Never reached here: the check never finds an update to show. */
    public static void showUpdateDialog(Context context, UpdateResponse updateResponse) {
    }
}
