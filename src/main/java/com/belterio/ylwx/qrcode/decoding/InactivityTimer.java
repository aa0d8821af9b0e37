/*
 * Finishes the given activity five minutes after the last onActivity call, using a main-thread
 * Handler. The constructor starts the first countdown, each onActivity restarts it, and shutdown
 * cancels it.
 */
package com.belterio.ylwx.qrcode.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 描 述:扫码界面闲置 5 分钟无结果时关闭，以免相机一直开着
 */
public class InactivityTimer {
    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finisher;

    public InactivityTimer(final Activity activity) {
        finisher = new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        };
        onActivity();
    }

    /** 有动作时重新计时 */
    public void onActivity() {
        // Removing first keeps at most one pending finish, so repeated calls push the deadline
        // back instead of stacking.
        handler.removeCallbacks(finisher);
        handler.postDelayed(finisher, INACTIVITY_DELAY_MS);
    }

    /**
     * Cancels the pending finish so it cannot run after the screen is left.
     */
    public void shutdown() {
        handler.removeCallbacks(finisher);
    }
}
