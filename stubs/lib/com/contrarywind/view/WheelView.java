// Stand-in for com.contrarywind.view.WheelView (Android-PickerView's wheel view, not served by any registry):
// a vertical list of the adapter's items with the current one centred between two divider lines. Dragging,
// flinging or tapping a row scrolls it; when the wheel comes to rest on another item, the listener is told.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

public class WheelView extends View {
    private static final int CENTER_COLOR = Color.parseColor("#2A2A2A");
    private static final int OUTER_COLOR = Color.parseColor("#A8A8A8");
    private static final int DIVIDER_COLOR = Color.parseColor("#D5D5D5");

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final OverScroller scroller;
    private final GestureDetector gestureDetector;
    private final int itemHeight;

    private WheelAdapter adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private boolean cyclic = true;
    private int visibleRows = 5;
    private int currentItem;
    /** Scroll position in px: item i is centred when position == i * itemHeight. */
    private float position;
    private boolean scrolling;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                context.getResources().getDisplayMetrics());
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        dividerPaint.setColor(DIVIDER_COLOR);
        dividerPaint.setStrokeWidth(Math.max(1f, context.getResources().getDisplayMetrics().density));
        itemHeight = Math.max(1, (int) (textSize * 2.2f));
        scroller = new OverScroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                scrolling = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                position = clampPosition(position + distanceY);
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                int min = cyclic ? Integer.MIN_VALUE / 2 : 0;
                int max = cyclic ? Integer.MAX_VALUE / 2 : maxPosition();
                scroller.fling(0, (int) position, 0, (int) -velocityY, 0, 0, min, max);
                scrolling = true;
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int rows = Math.round((e.getY() - getHeight() / 2f) / itemHeight);
                animateTo(clampPosition((Math.round(position / itemHeight) + rows) * (float) itemHeight));
                return true;
            }
        });
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        position = clampPosition(position);
        invalidate();
    }

    /** Number of rows shown; an even count is raised to the next odd one so one row is centred. */
    public void setItemsVisibleCount(int count) {
        visibleRows = Math.max(1, count % 2 == 0 ? count + 1 : count);
        requestLayout();
        invalidate();
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        setCurrentItem(currentItem);
        requestLayout();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    /** Moves to the item without telling the listener. */
    public void setCurrentItem(int currentItem) {
        int count = itemsCount();
        this.currentItem = count == 0 ? 0 : Math.max(0, Math.min(count - 1, currentItem));
        scroller.forceFinished(true);
        scrolling = false;
        position = this.currentItem * (float) itemHeight;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    private int itemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int maxPosition() {
        return Math.max(0, itemsCount() - 1) * itemHeight;
    }

    private float clampPosition(float p) {
        return cyclic && itemsCount() > 0 ? p : Math.max(0, Math.min(maxPosition(), p));
    }

    private int wrap(int index) {
        int count = itemsCount();
        return ((index % count) + count) % count;
    }

    private void animateTo(float target) {
        int start = Math.round(position);
        int dy = Math.round(target) - start;
        position = start;
        if (dy == 0) {
            settle();
            return;
        }
        scroller.startScroll(0, start, 0, dy, 250);
        scrolling = true;
        postInvalidateOnAnimation();
    }

    /** Scrolls to the nearest whole row. */
    private void snap() {
        animateTo(clampPosition(Math.round(position / itemHeight) * (float) itemHeight));
    }

    /** At rest on a row: record it and tell the listener if it changed. */
    private void settle() {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        int index = Math.round(position / itemHeight);
        index = cyclic ? wrap(index) : Math.max(0, Math.min(count - 1, index));
        position = index * (float) itemHeight;
        invalidate();
        if (index != currentItem) {
            currentItem = index;
            if (onItemSelectedListener != null) {
                // The listener is called at once, inside settle(), in this stub; the library's
                // WheelView posts the call with a short delay and passes getCurrentItem() at that
                // time.
                onItemSelectedListener.onItemSelected(index);
            }
        }
    }

    @Override
    public void computeScroll() {
        if (!scrolling) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            position = clampPosition(scroller.getCurrY());
            postInvalidateOnAnimation();
            return;
        }
        scrolling = false;
        snap();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || itemsCount() == 0) {
            return false;
        }
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !scrolling) {
            snap();
        }
        return handled || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight();
        int count = itemsCount();
        for (int i = 0; i < count; i++) {
            width = Math.max(width, (int) textPaint.measureText(String.valueOf(adapter.getItem(i)))
                    + itemHeight + getPaddingLeft() + getPaddingRight());
        }
        int height = visibleRows * itemHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, dividerPaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, dividerPaint);
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baseline = -(fm.ascent + fm.descent) / 2f;
        int first = (int) Math.floor(position / itemHeight);
        int reach = getHeight() / itemHeight / 2 + 2;
        for (int index = first - reach; index <= first + reach; index++) {
            if (!cyclic && (index < 0 || index >= count)) {
                continue;
            }
            float y = centerY + index * (float) itemHeight - position;
            textPaint.setColor(Math.abs(y - centerY) < itemHeight / 2f ? CENTER_COLOR : OUTER_COLOR);
            // Items are shown through String.valueOf, so a null item reads "null" and an
            // IPickerViewData item shows its toString(); the library shows an empty string for
            // null and getPickerViewText() for IPickerViewData.
            Object item = adapter.getItem(cyclic ? wrap(index) : index);
            canvas.drawText(String.valueOf(item), centerX, y + baseline, textPaint);
        }
    }
}
