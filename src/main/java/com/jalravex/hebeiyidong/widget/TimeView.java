/*
 * Shows endTime minus a serverTime that is advanced locally, as a countdown. Each setter stores
 * its value and restarts the display. While the flag is set and time remains, a Runnable adds one
 * second and posts itself again one second later.
 */
package com.jalravex.hebeiyidong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 限时抢购倒计时：以服务器时间为起点每秒走一秒，显示距结束时间的剩余时间
 */
public class TimeView extends TextView {

    private boolean timeBuyFlag = false;
    private long serverTime = 0;
    private long endTime = 0;

    private Runnable ticker = new Runnable() {
        @Override
        public void run() {
            serverTime += 1000;
            showRemain();
        }
    };

    public TimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTimeBuyFlag(boolean flag) {
        timeBuyFlag = flag;
        restart();
    }

    public void setServerTime(long time) {
        serverTime = time;
        restart();
    }

    public void setEndTime(long time) {
        endTime = time;
        restart();
    }

    private void restart() {
        // The pending tick is dropped first so that only one chain of ticks ever runs; otherwise
        // repeated setter calls would make the clock run faster.
        removeCallbacks(ticker);
        showRemain();
    }

    private void showRemain() {
        long remain = endTime - serverTime;
        if (remain < 0) {
            remain = 0;
        }
        long seconds = remain / 1000;
        long days = seconds / 86400;
        // With 90061000 ms left there are 90061 s, which is 1 day with 3661 s over, shown as
        // "1天01:01:01". Once past the end, the display stays at 00:00:00 and no further tick is
        // posted.
        String text = String.format("%02d:%02d:%02d", (seconds % 86400) / 3600, (seconds % 3600) / 60, seconds % 60);
        setText(days > 0 ? days + "天" + text : text);
        if (timeBuyFlag && remain > 0) {
            postDelayed(ticker, 1000);
        }
    }
}
