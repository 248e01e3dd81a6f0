/*
 * Draws header bands above RecyclerView rows for a list of SortModel items. getItemOffsets
 * reserves mTitleHeight pixels above a row, and onDraw paints a band and its text into that gap.
 * Row 0 always gets a header. Other rows get one only when no fixed title was given and their
 * letters differ from the previous item's. With a fixed title the band shows that title, otherwise
 * it shows the row's letters. Both passes read mData, which setData can swap, so the list must
 * match the adapter's positions.
 */
package com.dalrelor.common.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dalrelor.common.R
import com.dalrelor.common.bean.SortModel

class TitleItemDecoration<T : SortModel> : RecyclerView.ItemDecoration {
    companion object {
        private const val TAG = "TitleItemDecoration"
        private const val TITLE_BG_COLOR = 0X00000000
        private val TITLE_TEXT_COLOR = Color.parseColor("#FF000000")
        /**
         * Kept in the companion, so every instance shares it and each constructor overwrites it;
         * only the Paint set up just after it reads the value.
         */
        private var mTitleTextSize = 0
    }

    private var mLeftMargin = 20
    private lateinit var mPaint: Paint
    private lateinit var mBounds: Rect

    private var mTitleHeight = 0
    private var mTitle: String? = null
    private var mData: List<T>? = null

    constructor(context: Context, data: List<T>) {
        mData = data
        mPaint = Paint()
        mBounds = Rect()
        // 30dp converted to pixels and truncated, e.g. 90 at a density of 3; it is both the
        // reserved gap and the band height.
        mTitleHeight = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            30F,
            context.resources.displayMetrics
        ).toInt()
        mTitleTextSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            16F,
            context.resources.displayMetrics
        ).toInt()
        mPaint.textSize = mTitleTextSize.toFloat()
        mPaint.isAntiAlias = true
        mLeftMargin = context.resources.getDimension(R.dimen.dp_16).toInt()
    }

    /**
     * Same setup as the other constructor, plus a fixed title that replaces the per-letter group
     * headers.
     */
    constructor(context: Context, title: String, data: List<T>) {
        mTitle = title
        mData = data
        mPaint = Paint()
        mBounds = Rect()
        mTitleHeight = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            30F,
            context.resources.displayMetrics
        ).toInt()
        mTitleTextSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            16F,
            context.resources.displayMetrics
        ).toInt()
        mPaint.textSize = mTitleTextSize.toFloat()
        mPaint.isAntiAlias = true
        mLeftMargin = context.resources.getDimension(R.dimen.dp_16).toInt()
    }

    /**
     * Only swaps the reference; nothing is relaid out or redrawn here.
     */
    fun setData(data: List<T>) {
        this.mData = data
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight
        val childCount = parent.childCount

        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)

            val params = child.layoutParams as RecyclerView.LayoutParams
            val position = params.viewLayoutPosition
            // Skips views whose layout position is negative or past the end of mData, which keeps
            // the get calls below in range; a null mData counts as size 0.
            if (position <= -1 || (mData?.size ?: 0) <= position ) continue

            // Example: letters A, A, B at positions 0 to 2 give headers above rows 0 and 2 only.
            if (position == 0) {
                // 头部
                drawTitle(c, left, right, child, params, position)
            } else {

                // mTitle 如果传了标题，则不使用item分类
                if (mTitle.isNullOrEmpty() && mData?.get(position)?.letters != null && mData?.get(position)?.letters != mData?.get(position-1)?.letters) {
                    drawTitle(c, left, right, child, params, position)
                }
            }
        }

    }

    /**
     * 绘制标题
     */
    private fun drawTitle(c: Canvas, left: Int, right: Int, child: View, params: RecyclerView.LayoutParams, position: Int) {
        // The band runs from mTitleHeight above the child's top-margin edge down to that edge,
        // which is the gap opened in getItemOffsets.
        mPaint.color = TITLE_BG_COLOR
        c.drawRect(
            left.toFloat(), (child.top - params.topMargin - mTitleHeight).toFloat(), right.toFloat(),
            (child.top - params.topMargin).toFloat(), mPaint
        )

        mPaint.color = TITLE_TEXT_COLOR
        if (mTitle != null) {
            // Baseline example: with mTitleHeight 90 and text bounds 36 high, the baseline sits 45
            // - 18 = 27 px above the band bottom, which leaves 27 px above the text as well, so
            // the text is vertically centred.
            mPaint.getTextBounds(mTitle, 0, mTitle?.length ?: 0, mBounds)
            c.drawText(
                mTitle ?: "", child.paddingLeft.toFloat() + mLeftMargin,
                (child.top - params.topMargin - (mTitleHeight / 2 - mBounds.height() / 2)).toFloat(),
                mPaint
            )
        } else if (mData != null) {
            // Without a fixed title the row's own letters are drawn; null letters draw an empty
            // string.
            mPaint.getTextBounds(mData?.get(position)?.letters ?: "", 0, mData?.get(position)?.letters?.length ?: 0, mBounds)
            c.drawText(
                mData?.get(position)?.letters ?: "", child.paddingLeft.toFloat() + mLeftMargin,
                (child.top - params.topMargin - (mTitleHeight / 2 - mBounds.height() / 2)).toFloat(),
                mPaint
            )
        }
    }


    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)

        val position = (view.layoutParams as RecyclerView.LayoutParams).viewLayoutPosition
        if (position <= -1 || (mData?.size ?: 0) <= position ) return

        if (position == 0) {
            outRect.set(0, mTitleHeight, 0, 0)
        } else {
            // A gap opens only for a row that starts a new letters group when mTitle is null;
            // every other row gets a zero offset.
            if (mTitle == null && mData?.get(position)?.letters != null && mData?.get(position)?.letters != mData?.get(position-1)?.letters) {
                outRect.set(0, mTitleHeight, 0, 0)
            } else {
                outRect.set(0, 0, 0, 0)
            }
        }
    }

    /**
     * Empty, so headers scroll with their rows and none stays pinned at the top.
     */
    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {

    }
}
