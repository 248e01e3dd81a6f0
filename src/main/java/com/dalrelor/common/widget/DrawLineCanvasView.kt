/*
 * Transparent overlay view that draws a list of tagged two-point lines and lets the user drag
 * their endpoints. Line points are stored in a fixed resolution space, 1920x1080 until
 * setResolution changes it. onDraw scales the points down to the view size, and onTouchEvent
 * scales touches back up into that space. Only lines that are both shown and marked editing
 * (editing is set by drawLine(tag)) react to touch: a down event picks the nearest endpoint, and
 * move and up events then drag it and report each step to onDrawListener. adjustSize resizes the
 * layout to a video's aspect ratio.
 */
package com.dalrelor.common.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PointF
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs
import kotlin.math.sqrt

class DrawLineCanvasView : View {

    private var mCanvasWidth: Int = 0
    private var mCanvasHeight: Int = 0
    /**
     * Resolution that line points are expressed in; touch and draw conversions divide or multiply
     * by these.
     */
    private var mCameraWidth: Int = 0
    private var mCameraHeight: Int = 0
    private var mXRatio: Float = 0.toFloat()
    private var mYRatio: Float = 0.toFloat()
    private var mPointPaint: Paint? = null
    private var mDottedLinePaint: Paint? = null
    private var isTouching = false
    /**
     * Size captured on the first adjustSize call that finds a nonzero measured width, so later
     * calls fit inside the original box rather than the already shrunk one.
     */
    private var initWidth: Float = 0f
    private var initHeight: Float = 0f
    /**
     * Line whose endpoint is being dragged, chosen on the last ACTION_DOWN; its drawType says
     * which endpoint.
     */
    private var mDrawLine: DrawLineData? = null
    private val mDrawLineList: MutableList<DrawLineData> = ArrayList()

    var onDrawListener: OnDrawListener? = null
    private var canTouch = false

    constructor(context: Context) : super(context) {
        reset()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        reset()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        reset()
    }

    /**
     * Also restores the 1920x1080 default, so calling it after setResolution discards the custom
     * resolution.
     */
    fun reset() {
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        mCameraWidth = 1920
        mCameraHeight = 1080
        mPointPaint = Paint().apply {
            color = Color.RED
            style = Paint.Style.STROKE
            strokeWidth = 20f
            isAntiAlias = true
            strokeCap = Paint.Cap.ROUND
        }
        mDottedLinePaint = Paint().apply {
            color = Color.WHITE
            style = Paint.Style.STROKE
            strokeWidth = 1f
            pathEffect = DashPathEffect(floatArrayOf(10f, 10f), 0f)
            isAntiAlias = true
        }
    }

    fun setResolution(cameraWidth: Int, cameraHeight: Int) {
        mCameraWidth = cameraWidth
        mCameraHeight = cameraHeight
    }

    fun getResolution(): IntArray {
        return intArrayOf(mCameraWidth, mCameraHeight)
    }

    fun addLine(lineData: DrawLineData) {
        // An existing entry is updated in place through editDrawLine (color, editing, both points)
        // rather than added twice; its show flag is left unchanged.
        if (mDrawLineList.contains(lineData)) {
            editDrawLine(lineData)
        } else {
            mDrawLineList.add(lineData)
        }
    }

    fun removeLine(lineData: DrawLineData) {
        mDrawLineList.remove(lineData)
    }

    /**
     * Marks the first line with this tag as editable so touches can move it; returns null when no
     * line has the tag.
     */
    fun drawLine(tag: String): DrawLineData? {
        mDrawLineList.firstOrNull { tag == it.tag }?.let {
            it.editing = true
        }
        invalidate()
        return mDrawLineList.firstOrNull { tag == it.tag }
    }

    fun showLine(tag: String) {
        mDrawLineList.firstOrNull { tag == it.tag }?.let {
            it.show = true
        }
        invalidate()
    }

    fun hideLine(tag: String) {
        mDrawLineList.firstOrNull { tag == it.tag }?.let {
            it.show = false
        }
        invalidate()
    }

    fun showAllLine() {
        mDrawLineList.forEach {
            it.show = true
        }
        // With zero width nothing can be drawn yet, so a layout pass is requested instead of a
        // redraw.
        if (width == 0) {
            requestLayout()
        } else {
            invalidate()
        }
        Log.d("FLAG", "width:$width")
        Log.d("FLAG", "height:$height")
    }

    fun hideAllLine() {
        mDrawLineList.forEach {
            it.show = false
        }
        invalidate()
    }

    fun removeAllLine() {
        mDrawLineList.clear()
        invalidate()
    }

    fun getDrawLine(tag: String): DrawLineData? {
        return mDrawLineList.firstOrNull { tag == it.tag }
    }

    /**
     * Every entry with a matching tag is overwritten, not only the first.
     */
    private fun editDrawLine(data: DrawLineData) {
        mDrawLineList.forEach {
            if (it.tag == data.tag) {
                it.color = data.color
                it.editing = data.editing
                it.point1 = data.point1
                it.point2 = data.point2
            }
        }
    }

    fun setTouchable(canTouch: Boolean) {
        this.canTouch = canTouch
        invalidate()
    }

    private fun spacing(event: MotionEvent): Float {
        val x = event.getX(0) - event.getX(1)
        val y = event.getY(0) - event.getY(1)
        return Math.sqrt((x * x + y * y).toDouble()).toFloat()
    }

    private fun midPoint(point: PointF, event: MotionEvent) {
        val x = event.getX(0) + event.getX(1)
        val y = event.getY(0) + event.getY(1)
        point[x / 2] = y / 2
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false lets the gesture fall through to views underneath when editing is off or
        // no shown line is editable.
        if (!canTouch) {
            return false
        }
        if (mDrawLineList.none { it.editing && it.show }) {
            return false
        }
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                isTouching = true
                // Maps view pixels to resolution space, e.g. view 960x540 with 1920x1080: a touch
                // at (480, 270) becomes (960, 540).
                val x = (event.x * (mCameraWidth.toFloat() / width)).toInt()
                val y = (event.y * (mCameraHeight.toFloat() / height)).toInt()
                // The list holds at least one shown editing line here, so the search always
                // returns a line; its nearest endpoint jumps straight to the finger.
                findDrawPoint(Point(x, y)) {
                    mDrawLine = it
                }
                mDrawLine?.apply {
                    if (drawType == 0) {
                        point1.x = x
                        point1.y = y
                    } else {
                        point2.x = x
                        point2.y = y
                    }
                    invalidate()
                    onDrawListener?.onDrawPoint(this, false)
                }
                // Returning true on down is what makes Android deliver the following move and up
                // events to this view.
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                mDrawLine?.apply {
                    if (drawType == 0) {
                        point1.x = (event.x * (mCameraWidth.toFloat() / width)).toInt()
                        point1.y = (event.y * (mCameraHeight.toFloat() / height)).toInt()
                        // Clamps to 0..mCameraWidth inclusive so a drag past the view edge pins
                        // the point to the border.
                        point1.x = point1.x.coerceAtLeast(0).coerceAtMost(mCameraWidth)
                        point1.y = point1.y.coerceAtLeast(0).coerceAtMost(mCameraHeight)
                    } else {
                        point2.x = (event.x * (mCameraWidth.toFloat() / width)).toInt()
                        point2.y = (event.y * (mCameraHeight.toFloat() / height)).toInt()
                        point2.x = point2.x.coerceAtLeast(0).coerceAtMost(mCameraWidth)
                        point2.y = point2.y.coerceAtLeast(0).coerceAtMost(mCameraHeight)
                    }
                    invalidate()
                    onDrawListener?.onDrawPoint(this, false)
                }
                return true
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                Log.w("FLAG", "ACTION_UP")
                isTouching = false
                mDrawLine?.apply {
                    if (drawType == 0) {
                        point1.x = (event.x * (mCameraWidth.toFloat() / width)).toInt()
                        point1.y = (event.y * (mCameraHeight.toFloat() / height)).toInt()
                        point1.x = point1.x.coerceAtLeast(0).coerceAtMost(mCameraWidth)
                        point1.y = point1.y.coerceAtLeast(0).coerceAtMost(mCameraHeight)
                    } else {
                        point2.x = (event.x * (mCameraWidth.toFloat() / width)).toInt()
                        point2.y = (event.y * (mCameraHeight.toFloat() / height)).toInt()
                        point2.x = point2.x.coerceAtLeast(0).coerceAtMost(mCameraWidth)
                        point2.y = point2.y.coerceAtLeast(0).coerceAtMost(mCameraHeight)
                    }
                    invalidate()
                    // finish is true only on up or cancel, so listeners can tell a completed drag
                    // from intermediate moves.
                    onDrawListener?.onDrawPoint(this, true)
                }
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    // Picks the endpoint closest to the finger; drawType 0 means point1, 1 means point2
    private fun findDrawPoint(fingerPoint: Point, listener: (DrawLineData?) -> Unit) {
        // Comparisons are strict, so on equal distances the earlier line wins, and point1 wins
        // over point2 on the same line.
        var min = Int.MAX_VALUE
        var lineData: DrawLineData? = null
        mDrawLineList.filter { it.show && it.editing }.forEach { line ->
            val lengthA = getDistance(line.point1, fingerPoint)
            val lengthB = getDistance(line.point2, fingerPoint)
            if (lengthA < min) {
                // drawType is written on every line that takes the lead during the scan, not only
                // the final winner; only the winner's value is read afterwards.
                line.drawType = 0
                lineData = line
                min = lengthA
            }
            if (lengthB < min) {
                line.drawType = 1
                lineData = line
                min = lengthB
            }
        }
        listener.invoke(lineData)
    }

    /**
     * Axis-aligned pairs use a plain difference; otherwise the Euclidean length is truncated, e.g.
     * (0,0) to (3,4) gives 5.
     */
    private fun getDistance(point1: Point, point2: Point): Int {
        return when {
            point1.x == point2.x -> abs(point1.y - point2.y)
            point1.y == point2.y -> abs(point1.x - point2.x)
            else -> sqrt(Math.pow((point1.y - point2.y).toDouble(), 2.0) + Math.pow(
                (point1.x - point2.x).toDouble(), 2.0
            )).toInt()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        mCanvasWidth = width
        mCanvasHeight = height
        // Ratio from resolution space to view pixels, e.g. a 960-pixel-wide view over 1920 gives
        // 0.5.
        mXRatio = mCanvasWidth.toFloat() / mCameraWidth
        mYRatio = mCanvasHeight.toFloat() / mCameraHeight

        // Clears the previous frame to fully transparent before redrawing.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        drawLine(canvas)
    }

    private fun drawRect(canvas: Canvas, drawLineData: DrawLineData) {
        val point1 = drawLineData.point1
        val point2 = drawLineData.point2
        var point = if (mDrawLine?.drawType == 1) {
            mDrawLine?.point2
        } else {
            mDrawLine?.point1
        }
        mPointPaint?.color = drawLineData.color
        canvas.drawPoint(point1.x * mXRatio, point1.y * mYRatio, mPointPaint!!)
        canvas.drawPoint(point2.x * mXRatio, point2.y * mYRatio, mPointPaint!!)

        if (isTouching) {
            mDottedLinePaint!!.pathEffect = DashPathEffect(floatArrayOf(40f, 40f), 10f)
            if (point1 == point) {
                canvas.drawLine(0f, point1.y * mYRatio, mCameraWidth * mXRatio, point1.y * mYRatio, mDottedLinePaint!!)
                canvas.drawLine(point1.x * mXRatio, 0f, point1.x * mXRatio, mCameraHeight * mYRatio, mDottedLinePaint!!)
            } else if (point2 == point) {
                canvas.drawLine(0f, point2.y * mYRatio, mCameraWidth * mXRatio, point2.y * mYRatio, mDottedLinePaint!!)
                canvas.drawLine(point2.x * mXRatio, 0f, point2.x * mXRatio, mCameraHeight * mYRatio, mDottedLinePaint!!)
            }
        }
    }

    /**
     * Lines are drawn in list order, so later lines paint over earlier ones.
     */
    private fun drawLine(canvas: Canvas) {
        // Each line skips itself when it is hidden.
        mDrawLineList.forEach {
            it.draw(canvas, mXRatio, mYRatio)
        }
    }

    /**
     * Letterboxes the view inside its initial measured box to match the video aspect ratio.
     */
    fun adjustSize(videoWidth: Int, videoHeight: Int) {
        val layoutParams = layoutParams
        var targetWidth = initWidth
        var targetHeight = initHeight
        if (targetWidth == 0f) {
            targetWidth = measuredWidth.toFloat()
        }
        if (targetHeight == 0f) {
            targetHeight = measuredHeight.toFloat()
        }
        // Not measured yet, so nothing is changed; a later call must retry.
        if (targetWidth == 0f) {
            return
        }
        if (initWidth == 0f) {
            initWidth = targetWidth
            initHeight = targetHeight
        }
        val videoRatio = videoWidth / videoHeight.toFloat()
        val layoutRatio = targetWidth / targetHeight
        // A box wider than the video keeps its height and narrows; otherwise it keeps its width,
        // e.g. a 1000x1000 box with 1920x1080 video becomes 1000x562.
        if (layoutRatio > videoRatio) {
            targetWidth = targetHeight * videoRatio
        } else {
            targetHeight = targetWidth / videoRatio
        }
        layoutParams?.width = targetWidth.toInt()
        layoutParams?.height = targetHeight.toInt()
        requestLayout()
    }

    /**
     * Callback for endpoint drags; receives the line being edited after each down, move and up
     * event.
     */
    interface OnDrawListener {
        fun onDrawPoint(line: DrawLineData, finish: Boolean)
    }
}
