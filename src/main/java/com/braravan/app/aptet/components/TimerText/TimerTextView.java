package com.braravan.app.aptet.components.TimerText;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import java.util.Locale;

/**
 * A text view that counts down to its end time as HH:mm:ss, once a second, and stops at 00:00:00.
 */
public class TimerTextView extends AppCompatTextView {
    private long endTime;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            showTimeLeft();
        }
    };

    public TimerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param endTime the time to count down to, in System.currentTimeMillis() terms
     */
    public void setEndTime(long endTime) {
        this.endTime = endTime;
        removeCallbacks(tick);
        showTimeLeft();
    }

    public long getEndTime() {
        return endTime;
    }

    private void showTimeLeft() {
        long left = Math.max(0, endTime - System.currentTimeMillis());
        long seconds = (left + 999) / 1000;
        setText(String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
        if (left > 0) {
            // next when the shown second changes
            postDelayed(tick, left % 1000 == 0 ? 1000 : left % 1000);
        }
    }
}
