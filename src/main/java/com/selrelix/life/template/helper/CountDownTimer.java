/*
 * Runs a countdown that can be paused, on the main looper. start fixes an end time on the
 * elapsedRealtime clock and posts one repeating runnable, which reports the time left until that
 * end has passed. pause removes the runnable and keeps what remains. resume sets a new end from
 * that remainder, and cancel drops both the runnable and the remainder.
 */
package com.selrelix.life.template.helper;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A countdown that can be paused: onTick every countDownInterval until millisInFuture has passed,
 * then onFinish, both on the main thread. resume() goes on from the time left at pause().
 */
public abstract class CountDownTimer {

    private final long mMillisInFuture;
    private final long mCountdownInterval;
    private long mStopTimeInFuture;
    private long mPauseTimeRemaining;
    private boolean mRunning = false;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The next tick is posted after the smaller of the time left and the interval, so the last
     * wait lands on the end. With 1000 ms and an interval of 300, it ticks at about 1000, 700, 400
     * and 100 left, then waits 100 and finishes.
     */
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
            if (millisLeft <= 0) {
                mRunning = false;
                onFinish();
            } else {
                onTick(millisLeft);
                mHandler.postDelayed(this, Math.min(millisLeft, mCountdownInterval));
            }
        }
    };

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public CountDownTimer start() {
        // Any queued tick is removed first, so a restart cannot run two tick chains at once.
        mHandler.removeCallbacks(mTick);
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
        mRunning = true;
        mHandler.post(mTick);
        return this;
    }

    public void cancel() {
        mHandler.removeCallbacks(mTick);
        mRunning = false;
        // Clearing the remainder makes a later resume do nothing.
        mPauseTimeRemaining = 0;
    }

    public void pause() {
        if (mRunning) {
            mHandler.removeCallbacks(mTick);
            mRunning = false;
            mPauseTimeRemaining = mStopTimeInFuture - SystemClock.elapsedRealtime();
        }
    }

    public void resume() {
        if (!mRunning && mPauseTimeRemaining > 0) {
            mStopTimeInFuture = SystemClock.elapsedRealtime() + mPauseTimeRemaining;
            mPauseTimeRemaining = 0;
            mRunning = true;
            mHandler.post(mTick);
        }
    }
}
