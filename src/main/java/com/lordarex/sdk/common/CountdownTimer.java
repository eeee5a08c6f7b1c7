/*
 * Runs named countdowns on the main thread. Each tag maps to its pending step in running, and
 * start, cancel and the finishing step all change that map while holding the instance lock. The
 * callback's onTick sees the seconds left before each decrement, and run() is called once the
 * count reaches zero.
 */
package com.lordarex.sdk.common;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Countdowns by tag, ticking on the main thread: onTick at once and then every second with the
 * seconds left, run() when none are left. Starting a tag again restarts it.
 */
public class CountdownTimer {
    private static CountdownTimer instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Runnable> running = new HashMap<String, Runnable>();

    public static synchronized CountdownTimer getInstance() {
        if (instance == null) {
            instance = new CountdownTimer();
        }
        return instance;
    }

    /**
     * With 3 seconds, onTick sees 3 at once, 2 after one second and 1 after two, then run() is
     * called at three seconds. A count of 0 or less calls run() with no tick.
     */
    public synchronized void start(final String tag, int seconds, final CountdownCallback callback) {
        // Cancelling first drops any earlier step for the tag, so one tag never has two
        // countdowns.
        cancel(tag);
        final CountdownState state = new CountdownState(seconds);
        Runnable step = new Runnable() {
            @Override
            public void run() {
                if (state.seconds <= 0) {
                    // The step runs on the main looper while start and cancel may run elsewhere,
                    // so the map is changed under the same lock.
                    synchronized (CountdownTimer.this) {
                        running.remove(tag);
                    }
                    // The callback runs outside the lock, so it may start the same tag again.
                    callback.run();
                    return;
                }
                callback.onTick(state);
                state.seconds--;
                handler.postDelayed(this, 1000);
            }
        };
        // Stored before posting, so cancel(tag) can remove the step at any point.
        running.put(tag, step);
        handler.post(step);
    }

    public synchronized void cancel(String tag) {
        Runnable step = running.remove(tag);
        if (step != null) {
            handler.removeCallbacks(step);
        }
    }

    /** Stops every countdown. */
    public synchronized void cancel() {
        // Removes the pending post of each countdown; their callbacks are then never called.
        for (Runnable step : running.values()) {
            handler.removeCallbacks(step);
        }
        running.clear();
    }

    public interface CountdownCallback extends Runnable {
        void onTick(CountdownState state);
    }

    public static class CountdownState {
        /** Seconds left. */
        public int seconds;

        CountdownState(int seconds) {
            this.seconds = seconds;
        }
    }
}
