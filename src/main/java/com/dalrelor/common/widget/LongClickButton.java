/*
 * Turns a held press into repeated callbacks: a touch down starts a background loop that posts
 * messages while the button stays pressed, and the handler delivers them on the thread that
 * created the button. Message 0 is sent once at the start and calls onHandDown. Message 1 is sent
 * about every intervalTime and calls onPress, or performClick when no listener is set. Message 2
 * marks release and calls onHandUp. The loop ends only when ACTION_UP clears the pressed state.
 */
package com.dalrelor.common.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatButton;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LongClickButton extends AppCompatButton {
    /**
     * Milliseconds between onPress calls; the loop polls five times per interval.
     */
    private long intervalTime = 50;
    private LongClickListener listener;

    public LongClickButton(Context context) {
        super(context);
        init();
    }

    public LongClickButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public LongClickButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setLongClickListener(LongClickListener listener) {
        this.listener = listener;
    }

    private MyHandler handler;

    private void init() {
        handler = new MyHandler(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes the down event so this view keeps receiving the gesture,
        // including the up event.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setPressed(true);
            // Each down event starts a separate loop task.
            ExecutorService executor = Executors.newCachedThreadPool();
            executor.execute(new LongClickThread());
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Clearing the pressed state ends the worker loop, which then sends message 2.
            setPressed(false);
        }
        return super.onTouchEvent(event);
    }

    public void setIntervalTime(long intervalTime) {
        this.intervalTime = intervalTime;
    }

    private class LongClickThread implements Runnable {
        private int num;

        @Override
        public void run() {
            handler.sendEmptyMessage(0);
            while (isPressed()) {
                num++;
                // With the default 50 ms interval each pass sleeps 10 ms, so every fifth pass,
                // about every 50 ms, fires message 1; the first comes after roughly 40 ms.
                if (num % 5 == 0) {
                    handler.sendEmptyMessage(1);
                }
                SystemClock.sleep(intervalTime / 5);
            }
            // Sent once after release, even for a tap too short to produce any message 1.
            handler.sendEmptyMessage(2);
        }
    }

    private static class MyHandler extends Handler {
        /**
         * Weak so pending messages do not keep a detached button alive; once it is cleared every
         * message does nothing.
         */
        private WeakReference<LongClickButton> ref;

        public MyHandler(LongClickButton button) {
            ref = new WeakReference<LongClickButton>(button);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LongClickButton longClick = ref.get();
            if (msg.what == 1) {
                if (longClick != null) {
                    if (longClick.listener != null) {
                        longClick.listener.onPress();
                    } else {
                        // Without a listener each repeat tick acts as an ordinary click.
                        longClick.performClick();
                    }
                }
            } else if (msg.what == 2) {
                if (longClick != null) {
                    if (longClick.listener != null) {
                        longClick.listener.onHandUp();
                    }
                }
            } else if (msg.what == 0) {
                if (longClick != null) {
                    if (longClick.listener != null) {
                        longClick.listener.onHandDown();
                    }
                }
            }
        }
    }

    public interface LongClickListener {
        void onPress();

        void onHandUp();

        void onHandDown();
    }
}
