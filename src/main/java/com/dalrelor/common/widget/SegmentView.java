/*
 * Two-option toggle built from an inflated layout whose left and right text views use the selected
 * state, with one selected at a time and the left one selected at first. Tapping the unselected
 * side selects it, stores its position and reports it to the listener, while tapping the selected
 * side does nothing. setSegmentSelect changes the selection without calling the listener. In the
 * layout editor initialization is skipped, so the text views stay null there.
 */
package com.dalrelor.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrelor.common.R;

public class SegmentView extends LinearLayout {
    TextView textView1, textView2;
    private onSegmentViewClickListener listener;
    public static final int LEFT_POSITION = 0;
    public static final int RIGHT_POSITION = 1;
    /**
     * Starts at LEFT_POSITION to match the left view being selected in init.
     */
    private int position = LEFT_POSITION;

    public SegmentView(Context context) {
        super(context);
        if (isInEditMode())
            return;
        init(context);
    }

    public SegmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode())
            return;
        init(context);
    }

    private void init(Context context) {
        View view = View.inflate(context, R.layout.segment_holder, null);
        textView1 = (TextView) view.findViewById(R.id.tvSegLeft);
        textView2 = (TextView) view.findViewById(R.id.tvSegRight);
        textView1.setSelected(true);
        // Makes the inflated holder the only child before adding it at full size.
        removeAllViews();
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        invalidate();
        textView1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-tapping the current segment neither reselects nor notifies.
                if (textView1.isSelected())
                    return;
                setSegmentSelect(LEFT_POSITION);
                if (listener != null) {
                    listener.onSegmentViewClick(textView1, LEFT_POSITION);
                }
            }
        });
        textView2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (textView2.isSelected())
                    return;
                setSegmentSelect(RIGHT_POSITION);
                if (listener != null) {
                    listener.onSegmentViewClick(textView2, RIGHT_POSITION);
                }
            }
        });
    }

    private static int dp2Px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 10 dp at density 2.75
        // gives 27.5 + 0.5 = 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public void setOnSegmentViewClickListener(onSegmentViewClickListener listener) {
        this.listener = listener;
    }

    public interface onSegmentViewClickListener {
        void onSegmentViewClick(View view, int position);
    }

    public void setSegmentSelect(int position) {
        // Any value other than the two constants is stored but leaves both views unchanged, so
        // getCurrentPosition can then disagree with what is shown.
        this.position = position;
        if (position == LEFT_POSITION) {
            textView1.setSelected(true);
            textView2.setSelected(false);
        } else if (position == RIGHT_POSITION) {
            textView2.setSelected(true);
            textView1.setSelected(false);
        }
    }

    public int getCurrentPosition() {
        return position;
    }

    public void setSegmentText(CharSequence text, int position) {
        // Position values other than the two constants change neither text.
        if (position == LEFT_POSITION) {
            textView1.setText(text);
        }
        if (position == RIGHT_POSITION) {
            textView2.setText(text);
        }
    }
}
