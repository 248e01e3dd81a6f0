/*
 * Overlay view holding tagged shapes in camera-resolution coordinates, drawn scaled to the view
 * and draggable by finger. Touches are mapped from view pixels to camera units and clamped.
 * ACTION_DOWN picks the shape with the smallest getMinDistance, and move, up and cancel events
 * move that same shape and notify the listener. onDraw recomputes the scale ratios on each pass.
 * adjustSize fits the layout to a video aspect ratio within the first measured size.
 */
package com.dalrelor.drawlineview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Point
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class TouchPointCanvasView : View {

    /**
     * Holds at most one entry per tag when filled through addData, since contains uses the
     * tag-only equals.
     */
    private val mDrawDataList = ArrayList<DrawData>()

    private var mCanvasWidth = 0
    private var mCanvasHeight = 0
    private var mCameraWidth = 0
    private var mCameraHeight = 0
    private var mXRatio = 0f
    private var mYRatio = 0f

    private var canTouch = false
    /**
     * Shape chosen on the last ACTION_DOWN; it stays set after up, and is null when nothing was
     * found.
     */
    private var mDrawData: DrawData? = null
    private var isTouching = false
    private var onDrawListener: OnDrawListener? = null

    // 初始尺寸
    private var initWidth = 0f
    private var initHeight = 0f

    constructor(context: Context) : super(context) {
        reset()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        reset()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        reset()
    }

    fun setOnDrawListener(l: OnDrawListener?) {
        onDrawListener = l
    }

    fun reset() {
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        // Default 1920x1080 camera space for touch mapping and shape coordinates until
        // setResolution changes it.
        mCameraWidth = 1920
        mCameraHeight = 1080
    }

    fun setResolution(width: Int, height: Int) {
        mCameraWidth = width
        mCameraHeight = height
    }

    fun getResolution() = intArrayOf(mCameraWidth, mCameraHeight)

    /**
     * An existing tag is updated in place by copying the new data into the stored object, so the
     * caller's instance is not added.
     */
    fun addData(drawData: DrawData) {
        if (mDrawDataList.contains(drawData))
            editDrawData(drawData)
        else
            mDrawDataList.add(drawData)
    }


    fun removeData(drawData: DrawData) {
        mDrawDataList.remove(drawData)
    }

    fun getDrawData(tag: String) = mDrawDataList.firstOrNull { it.tag == tag }

    private fun editDrawData(data: DrawData) {
        mDrawDataList.forEach {
            if (it.tag == data.tag)
                it.refreshData(data)
        }
    }

    /**
     * 是否可点击
     */
    fun setTouchable(touchable: Boolean) {
        canTouch = touchable
        postInvalidate()
    }

    var touchable: Boolean
        get() = canTouch
        @JvmName("assignTouchable") set(value) = setTouchable(value)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!canTouch)
            return false
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                isTouching = true
                // Scales view pixels to camera units, e.g. x=540 on a 1080-wide view with 1920
                // camera width gives 960, then clamps to 0..1920.
                val x =
                    (event.x * (mCameraWidth / width.toFloat())).toInt().coerceAtLeast(0)
                        .coerceAtMost(mCameraWidth)
                val y =
                    (event.y * (mCameraHeight / height.toFloat())).toInt().coerceAtLeast(0)
                        .coerceAtMost(mCameraHeight)
                // 找最近的那一点
                val drawData = findDrawPoint(Point(x, y))
                // Kept for the move and up events; a miss stores null so later events do nothing.
                mDrawData = drawData
                if (drawData != null) {
                    drawData.refreshPosition(x, y)
                    invalidate()
                    // 按下时选中的点
                    onDrawListener?.onDrawPoint(drawData, false)
                }
                // Returns true even when nothing was hit so the view keeps getting the gesture's
                // later events.
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                val x =
                    (event.x * (mCameraWidth / width.toFloat())).toInt().coerceAtLeast(0)
                        .coerceAtMost(mCameraWidth)
                val y =
                    (event.y * (mCameraHeight / height.toFloat())).toInt().coerceAtLeast(0)
                        .coerceAtMost(mCameraHeight)
                val drawData = mDrawData
                if (drawData != null) {
                    drawData.refreshPosition(x, y)
                    invalidate()
                    // 移动中的那一点
                    onDrawListener?.onDrawPoint(drawData, false)
                }
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Cancel is treated like up, so the shape still ends at the last position and the
                // listener gets finish=true.
                isTouching = false
                val x =
                    (event.x * (mCameraWidth / width.toFloat())).toInt().coerceAtLeast(0)
                        .coerceAtMost(mCameraWidth)
                val y =
                    (event.y * (mCameraHeight / height.toFloat())).toInt().coerceAtLeast(0)
                        .coerceAtMost(mCameraHeight)
                val drawData = mDrawData
                if (drawData != null) {
                    drawData.refreshPosition(x, y)
                    invalidate()
                    // 移动完毕后的点
                    onDrawListener?.onDrawPoint(drawData, true)
                }
                return true
            }
            else ->
                return super.onTouchEvent(event)
        }
    }

    /**
     * 找手指离哪一点最近
     */
    private fun findDrawPoint(fingerPoint: Point): DrawData? {
        // Strict less-than keeps the first shape on a tie; Int.MAX_VALUE from every shape leaves
        // null.
        var minDis = Int.MAX_VALUE
        var result: DrawData? = null
        mDrawDataList.forEach {
            val minDistance = it.getMinDistance(fingerPoint.x, fingerPoint.y)
            if (minDistance < minDis) {
                minDis = minDistance
                result = it
            }
        }
        return result
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        mCanvasWidth = width
        mCanvasHeight = height
        // Ratios map camera units back to pixels, e.g. 960 wide over 1920 gives 0.5.
        mXRatio = mCanvasWidth / mCameraWidth.toFloat()
        mYRatio = mCanvasHeight / mCameraHeight.toFloat()
        // CLEAR wipes the previous frame to transparent before every shape draws.
        canvas.drawColor(
            Color.TRANSPARENT,
            PorterDuff.Mode.CLEAR
        )
        drawLine(canvas)
    }

    private fun drawLine(canvas: Canvas) {
        mDrawDataList.forEach {
            it.draw(canvas, mXRatio, mYRatio)
        }
    }

    /**
     * 图像自动缩放
     */
    fun adjustSize(videoWidth: Int, videoHeight: Int) {
        val lp = layoutParams
        // The first nonzero measured size is cached so repeated calls fit against the original
        // box, not the already shrunk one.
        val oldWidth = if (initWidth != 0f) initWidth else measuredWidth.toFloat()
        val oldHeight = if (initHeight != 0f) initHeight else measuredHeight.toFloat()
        if (oldWidth == 0f) return
        if (initWidth == 0f) {
            initWidth = oldWidth
            initHeight = oldHeight
        }
        val ratio = videoWidth / videoHeight.toFloat()
        val newWidth: Float
        val newHeight: Float
        // A box wider than the video keeps its height, e.g. 1000x500 with 4:3 gives 666x500;
        // otherwise the width stays and the height shrinks.
        if (oldWidth / oldHeight > ratio) {
            newHeight = oldHeight
            newWidth = newHeight * ratio
        } else {
            newWidth = oldWidth
            newHeight = newWidth / ratio
        }
        lp?.width = newWidth.toInt()
        lp?.height = newHeight.toInt()
    }

    /**
     * finish is false on down and move, true on up or cancel.
     */
    interface OnDrawListener {
        // 当更新点位置时
        fun onDrawPoint(drawData: DrawData, finish: Boolean)
    }
}
