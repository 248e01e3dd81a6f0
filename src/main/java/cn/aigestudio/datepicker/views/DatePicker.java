/*
 * Custom View that draws one month. A header of height 2*titleHeight holds the title and weekday
 * names, and below it day cells fill a 7-column grid starting at the weekday of the 1st. On each
 * onDraw it takes colours from DPTManager's theme and labels from DPLManager's language.
 * onMeasure, onDraw and onTouchEvent share rowHeight and firstColumn, so a tap maps back to the
 * cell that was drawn. In SINGLE mode the tapped day is stored in picked, drawn highlighted and
 * passed to the listener.
 */
package cn.aigestudio.datepicker.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;

import cn.aigestudio.datepicker.R;
import cn.aigestudio.datepicker.bizs.decors.DPDecor;
import cn.aigestudio.datepicker.bizs.languages.DPLManager;
import cn.aigestudio.datepicker.bizs.languages.DPLanguage;
import cn.aigestudio.datepicker.bizs.themes.DPBaseTheme;
import cn.aigestudio.datepicker.bizs.themes.DPTManager;
import cn.aigestudio.datepicker.cons.DPMode;
import cn.aigestudio.datepicker.utils.MeasureUtil;

/**
 * One month as a grid: a title (month and year), the week days, then six rows of seven day cells,
 * each decorated through the DPDecor and picked with a tap (SINGLE mode), giving "yyyy-M-d".
 */
public class DatePicker extends View {
    public interface OnDatePickedListener {
        void onDatePicked(String date);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect cell = new Rect();
    /**
     * Pixel sizes read once from the styleable attributes; titleHeight is the height of each of
     * the two header bands.
     */
    private final float textSize, titleTextSize, weekTextSize, titleHeight;
    /**
     * month is 1-based (1..12); picked is a day of the month, or -1 when none is picked.
     */
    private int year, month, picked = -1;
    private DPMode mode = DPMode.NONE;
    private DPDecor decor;
    private OnDatePickedListener listener;
    private boolean useAnimate = true, canMoveHOR = true, canMoveVER = true;
    private boolean festivalDisplay = true, deferredDisplay = true, holidayDisplay = true, todayDisplay = true;

    public DatePicker(Context context) {
        this(context, null);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.datepicker);
        // Defaults go through dp2px, so 16 dp on a density-2 screen becomes 32 px.
        textSize = a.getDimension(R.styleable.datepicker_TextSize, MeasureUtil.dp2px(context, 16));
        titleHeight = a.getDimension(R.styleable.datepicker_TitleHeight, MeasureUtil.dp2px(context, 40));
        titleTextSize = a.getDimension(R.styleable.datepicker_TitleTextSize, MeasureUtil.dp2px(context, 18));
        weekTextSize = a.getDimension(R.styleable.datepicker_WeekTextSize, MeasureUtil.dp2px(context, 14));
        a.recycle();
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH is 0-based, hence the +1 to fit the 1..12 month this view keeps.
        initDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
    }

    /** Shows the month (1..12) of the year. */
    public void initDate(int year, int month) {
        this.year = year;
        this.month = month;
        // Clearing picked stops a day number from the old month from highlighting the same number
        // in the new month.
        picked = -1;
        invalidate();
    }

    public void setMode(DPMode mode) {
        // Only SINGLE makes onTouchEvent pick days.
        this.mode = mode;
    }

    public void setUseAnimate(boolean useAnimate) {
        this.useAnimate = useAnimate;
    }

    public void setCanMoveHOR(boolean canMoveHOR) {
        this.canMoveHOR = canMoveHOR;
    }

    public void setCanMoveVER(boolean canMoveVER) {
        this.canMoveVER = canMoveVER;
    }

    public void setFestivalDisplay(boolean festivalDisplay) {
        this.festivalDisplay = festivalDisplay;
    }

    public void setDeferredDisplay(boolean deferredDisplay) {
        this.deferredDisplay = deferredDisplay;
    }

    public void setHolidayDisplay(boolean holidayDisplay) {
        this.holidayDisplay = holidayDisplay;
    }

    /** Today's cell gets the circle background while this is on. */
    public void setTodayDisplay(boolean todayDisplay) {
        this.todayDisplay = todayDisplay;
        invalidate();
    }

    public void setDPDecor(DPDecor decor) {
        this.decor = decor;
        invalidate();
    }

    public void setOnDatePickedListener(OnDatePickedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // A size of 0, as an UNSPECIFIED spec can give, falls back to 360 dp.
        if (width == 0) width = MeasureUtil.dp2px(getContext(), 360);
        // Height is always two header bands plus six rows, even for months that need fewer rows;
        // the height spec is ignored.
        setMeasuredDimension(width, (int) (titleHeight * 2 + rowHeight(width) * 6));
    }

    private float rowHeight(int width) {
        // Rows are 60% of a column's width but at least 2.5 text heights; a 700 px width gives 60
        // px unless textSize exceeds 24 px.
        return Math.max(width / 7f * 0.6f, textSize * 2.5f);
    }

    private int firstColumn() {
        Calendar c = Calendar.getInstance();
        c.set(year, month - 1, 1);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so the 1st's column is 0 for Sunday through 6 for
        // Saturday.
        return c.get(Calendar.DAY_OF_WEEK) - 1;
    }

    private int daysInMonth() {
        Calendar c = Calendar.getInstance();
        c.set(year, month - 1, 1);
        // Gives 28 to 31, including 29 for February of a leap year.
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        DPBaseTheme theme = DPTManager.getInstance().getTheme();
        DPLanguage language = DPLManager.getInstance().getLanguage();
        int w = getWidth();
        float cw = w / 7f, rh = rowHeight(w);
        canvas.drawColor(theme.colorBG());
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(theme.colorTitleBG());
        canvas.drawRect(0, 0, w, titleHeight * 2, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(theme.colorTitle());
        paint.setTextSize(titleTextSize);
        // titleMonth is indexed by month - 1, so month must stay within 1..12; the baseline sits
        // at 70% of the first band.
        canvas.drawText(language.titleMonth()[month - 1] + " " + year + language.titleYear(), w / 2f, titleHeight * 0.7f, paint);
        paint.setTextSize(weekTextSize);
        String[] week = language.titleWeek();
        for (int i = 0; i < 7; i++) {
            paint.setColor(i == 0 || i == 6 ? theme.colorWeekend() : theme.colorTitle());
            canvas.drawText(week[i], cw * i + cw / 2, titleHeight * 1.7f, paint);
        }
        Calendar now = Calendar.getInstance();
        // Today is circled only while the shown year and month are the current ones.
        boolean thisMonth = now.get(Calendar.YEAR) == year && now.get(Calendar.MONTH) + 1 == month;
        int first = firstColumn(), days = daysInMonth();
        paint.setTextSize(textSize);
        for (int day = 1; day <= days; day++) {
            // index counts cells from the grid's top left: with the 1st in column 3, day 10 has
            // index 12, which is row 1, column 5.
            int index = first + day - 1;
            cell.set((int) (cw * (index % 7)), (int) (titleHeight * 2 + rh * (index / 7)),
                    (int) (cw * (index % 7 + 1)), (int) (titleHeight * 2 + rh * (index / 7 + 1)));
            boolean today = todayDisplay && thisMonth && now.get(Calendar.DAY_OF_MONTH) == day;
            if (day == picked || today) {
                // When the picked day is also today, the picked colour wins.
                paint.setColor(day == picked ? theme.colorSelectBG() : theme.colorBGCircle());
                canvas.drawCircle(cell.exactCenterX(), cell.exactCenterY(), Math.min(cw, rh) / 2.2f, paint);
            }
            paint.setColor(day == picked ? theme.colorSelect() : index % 7 == 0 || index % 7 == 6 ? theme.colorWeekend() : theme.colorG());
            // Moving the baseline textSize/3 below the centre makes the digits look vertically
            // centred.
            canvas.drawText(String.valueOf(day), cell.exactCenterX(), cell.exactCenterY() + textSize / 3, paint);
            // The decor gets a new Rect copied from cell and the shared paint, whose colour the
            // next cell sets again; the date has no zero padding.
            if (decor != null) decor.drawDecorBG(canvas, new Rect(cell), paint, year + "-" + month + "-" + day);
        }
        paint.setColor(theme.colorDivider());
        // Seven lines: the top of the grid and the bottom of each of the six rows.
        for (int row = 0; row <= 6; row++) {
            float y = titleHeight * 2 + rh * row;
            canvas.drawLine(0, y, w, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode != DPMode.SINGLE) return super.onTouchEvent(event);
        // Consuming ACTION_DOWN is what makes the later ACTION_UP reach this view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) return true;
        if (event.getAction() != MotionEvent.ACTION_UP) return false;
        float cw = getWidth() / 7f, rh = rowHeight(getWidth());
        float y = event.getY() - titleHeight * 2;
        // Taps on the header bands are consumed but pick nothing.
        if (y < 0) return true;
        // Inverts onDraw's layout: with the 1st in column 3, a tap in row 1, column 5 gives 7 + 5
        // - 3 + 1 = 10.
        int day = (int) (y / rh) * 7 + (int) (event.getX() / cw) - firstColumn() + 1;
        // Blank cells before the 1st or after the last day give values outside the month and are
        // ignored.
        if (day < 1 || day > daysInMonth()) return true;
        picked = day;
        invalidate();
        if (listener != null) listener.onDatePicked(year + "-" + month + "-" + day);
        return true;
    }
}
