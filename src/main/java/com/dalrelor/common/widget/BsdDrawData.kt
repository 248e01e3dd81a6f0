/*
 * Builds the blind-spot calibration lines from a BsdCalibrationData, draws them onto a Canvas, and
 * lets the user drag them. In camera mode (mode == 1) there is one camera line; otherwise there
 * are optional horizontal and vertical ground lines, a slash line, three alarm-level lines and an
 * optional car fold line. A drag starts with getMinDistance, which picks the nearest line and
 * stores it in distancePoint; then refreshPosition moves that line for each touch position. That
 * shared distancePoint links the two calls, so each gesture must start with getMinDistance.
 * refreshData and setNewBsdData rebuild every line through initBsdData.
 */
package com.dalrelor.common.widget

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.util.Log
import androidx.core.content.ContextCompat
import com.dalrelor.common.R
import com.dalrelor.common.application.C019Application
import com.dalrelor.common.bean.BsdCalibrationData
import com.dalrelor.common.util.LineUtils
import com.dalrelor.common.util.TrianglePointUtils
import com.dalrelor.drawlineview.DrawData

/**
 * resolution is read as [0] = width and [1] = height. It sets the drawing extent of the
 * full-length lines and the clamp range in moveLine. show controls both drawing and hit testing,
 * while editable controls hit testing only.
 */
class BsdDrawData(
    tag: String,
    var bsdData: BsdCalibrationData,
    var resolution: IntArray,
    var show: Boolean = false,
    var editable: Boolean = false
) : DrawData(tag) {
    private val TAG = "BsdDrawData"

    /**
     * Used only when mode == 1. In that mode initBsdData assigns this field and leaves the other
     * line fields as they were, but draw and getMinDistance then read only this one.
     */
    var lineCamera: DrawLineData? = null
    /**
     * This is the y of a line that spans the full width. It is null when vehicleGroundLineY is
     * negative, so the line is neither drawn nor hit-tested.
     */
    var lineHorizontal: Int? = null
    /**
     * This is the x of a line that spans the full height. It is null when vehicleGroundLineX is
     * negative.
     */
    var lineVertical: Int? = null
    /**
     * Built from bsdData.level1Left, and null when that is null.
     */
    var lineSlash: DrawLineData? = null
    /**
     * The three alarm levels use lineColors[1..3]. They are DrawArcData when all six car alarm
     * coordinates are negative, and DrawFoldLineData otherwise.
     */
    var line1: DrawLineData? = null
    var line2: DrawLineData? = null
    var line3: DrawLineData? = null
    /**
     * Non-null only when at least one car alarm coordinate is non-negative. When present,
     * refreshPosition also runs the nesting constraints between this line and the level lines.
     */
    var carFoldLine: DrawLineData? = null
    /**
     * Applied here only to the horizontal and vertical ground lines. The other lines decide their
     * own threshold inside configLineDistance.
     */
    private val maxTouchDistance = 100

    //画笔
    private var mLinePaint: Paint = Paint()

    /**
     * Hit-test state kept between getMinDistance and refreshPosition. It holds the chosen tag,
     * that tag's distance, the nearest point, whether the whole line is being moved, and the last
     * touch used for drag deltas.
     */
    private var distancePoint = DistancePoint("", Int.MAX_VALUE, Point(), Point())

    /**
     * Index 0 is used for the camera, ground, slash and car lines; indices 1 to 3 are the three
     * alarm levels. It reads the application instance with !!, so that instance must exist before
     * this object is built.
     */
    private val lineColors = listOf(
        Color.BLUE,
        ContextCompat.getColor(C019Application.getInstance()!!.applicationContext, R.color.colorRed),
        ContextCompat.getColor(C019Application.getInstance()!!.applicationContext, R.color.colorYellow),
        ContextCompat.getColor(C019Application.getInstance()!!.applicationContext, R.color.colorGreen)
    )

    data class DistancePoint(
        var tag: String,
        var distance: Int,
        var minDistancePoint: Point,
        var lastPoint: Point,
        var isLink: Boolean = false
    ) {
        // lastPoint is not reset here; getMinDistance overwrites it straight after calling clear.
        fun clear() {
            tag = ""
            distance = Int.MAX_VALUE
            minDistancePoint = Point()
            isLink = false
        }
    }

    /**
     * Property initializers and init blocks run in declaration order. lineColors and distancePoint
     * are declared above this block, so initBsdData can use them; moving this block above them
     * would make initBsdData read uninitialized fields.
     */
    init {
        mLinePaint.style = Paint.Style.STROKE // 设置非填充
        mLinePaint.strokeWidth = 2f // 笔宽2
        mLinePaint.isAntiAlias = true // 锯齿不显示
        initBsdData()
    }

    /**
     * Rebuilds the lines from the current bsdData. Every call creates new Point and line objects,
     * so earlier references to the old lines stop being updated.
     */
    private fun initBsdData() {
        if (bsdData.mode == 1) {
            val lc0 = Point(bsdData.verticalTopX0, bsdData.verticalTopY0)
            val lc1 = Point(bsdData.verticalBottomX0, bsdData.verticalBottomY0)
            lineCamera =
                DrawLineData("camera", lc0, lc1, lineColors[0], true)
        } else {
            val lv10 = Point(bsdData.level1AlarmX0, bsdData.level1AlarmY0)
            val lv11 = Point(bsdData.level1AlarmX1, bsdData.level1AlarmY1)
            val lv20 = Point(bsdData.level2AlarmX0, bsdData.level2AlarmY0)
            val lv21 = Point(bsdData.level2AlarmX1, bsdData.level2AlarmY1)
            val lv30 = Point(bsdData.level3AlarmX0, bsdData.level3AlarmY0)
            val lv31 = Point(bsdData.level3AlarmX1, bsdData.level3AlarmY1)

            // A new pair is made on every call, so the slash line owns its endpoints and does not
            // share them with an earlier build.
            val l00 = Point(0, 0)
            val l01 = Point(0, 0)

            // A negative value means the line is absent. For example, vehicleGroundLineX = -1
            // gives null, while 0 gives a vertical line at x = 0.
            lineVertical =
                if (bsdData.vehicleGroundLineX >= 0) bsdData.vehicleGroundLineX else null
            lineHorizontal =
                if (bsdData.vehicleGroundLineY >= 0) bsdData.vehicleGroundLineY else null
            lineSlash = bsdData.level1Left?.let {
                l00.x = it.x0
                l00.y = it.y0
                l01.x = it.x1
                l01.y = it.y1
                // The last two arguments are whether the endpoints share a y and whether they
                // share an x. For example, (10,50) and (200,50) gives true, false.
                DrawLineData(
                    "lineSlash", l00, l01, lineColors[0], true, false,
                    l00.y == l01.y, l00.x == l01.x
                )
            }
            // The car line counts as configured if any one of the six car coordinates is
            // non-negative. For example, carAlarmX0 = 0 with all others at -1 takes the fold-line
            // branch. All six negative gives arcs, each built from two ends plus a third point.
            if (bsdData.carAlarmX0 < 0 && bsdData.carAlarmY0 < 0 && bsdData.carAlarmX1 < 0
                && bsdData.carAlarmY1 < 0 && bsdData.carAlarmX2 < 0 && bsdData.carAlarmY2 < 0
            ) {
                carFoldLine = null
                line1 = DrawArcData(
                    "line1",
                    lv10,
                    lv11,
                    Point(bsdData.level1AlarmX2, bsdData.level1AlarmY2),
                    lineColors[1],
                    true
                )
                line2 = DrawArcData(
                    "line2", lv20, lv21, Point(bsdData.level2AlarmX2, bsdData.level2AlarmY2),
                    lineColors[2], true
                )
                line3 = DrawArcData(
                    "line3", lv30, lv31, Point(bsdData.level3AlarmX2, bsdData.level3AlarmY2),
                    lineColors[3], true
                )
            } else {
                Log.d(TAG, "initBsdData: carFoldLine")
                carFoldLine = DrawFoldLineData(
                    "carFoldLine",
                    Point(bsdData.carAlarmX0, bsdData.carAlarmY0),
                    Point(bsdData.carAlarmX1, bsdData.carAlarmY1),
                    Point(bsdData.carAlarmX2, bsdData.carAlarmY2),
                    lineColors[0],
                    true
                )
                line1 = DrawFoldLineData(
                    "line1",
                    lv10,
                    lv11,
                    Point(bsdData.level1AlarmX2, bsdData.level1AlarmY2),
                    lineColors[1],
                    true
                )
                line2 = DrawFoldLineData(
                    "line2",
                    lv20,
                    lv21,
                    Point(bsdData.level2AlarmX2, bsdData.level2AlarmY2),
                    lineColors[2],
                    true
                )
                line3 = DrawFoldLineData(
                    "line3",
                    lv30,
                    lv31,
                    Point(bsdData.level3AlarmX2, bsdData.level3AlarmY2),
                    lineColors[3],
                    true
                )
            }
            // 校准模式最后一级的探测区域的取值采取固定的默认配置值，不允许用户更改。
            if (bsdData.calibrationMode == 1) {
                line3?.show = false
                line3?.editing = false
            }
        }
    }

    /**
     * Returns the distance to the nearest line for the touch point, or Int.MAX_VALUE when hidden,
     * not editable, or when nothing is close enough. The same distancePoint is passed into each
     * line's configLineDistance and the returned object is kept, so each candidate can only
     * replace the best result found so far. The ground lines use a strict < comparison, so on a
     * tie the earlier candidate wins.
     */
    override fun getMinDistance(x: Int, y: Int): Int {
        if (!show || !editable) return Int.MAX_VALUE
        // Clearing removes the previous gesture's tag. Setting lastPoint to the touch makes the
        // first moveLine delta measured from where the finger went down.
        distancePoint.clear()
        distancePoint.lastPoint = Point(x, y)
        if (bsdData.mode == 1) {
            distancePoint = lineCamera!!.configLineDistance(Point(x, y), distancePoint)
            return distancePoint.distance
        }
        //不是相机模式才校验水平线
        lineHorizontal?.let {
            // The touch is compared with the point straight above or below it on the line. For
            // example, a line at y = 300 and a touch at (50,360) compares (50,300) with (50,360).
            // The result is accepted only if it is under maxTouchDistance.
            var dis = getDistance(Point(x, it), Point(x, y))
            if (dis < distancePoint.distance && dis < maxTouchDistance) {
                distancePoint.tag = "lineHorizontal"
                distancePoint.distance = dis
                distancePoint.minDistancePoint = Point(x, it)
            }
        }

        //竖线
        lineVertical?.let {
            // The same check as above, but sideways: a line at x = 400 and a touch at (430,90)
            // compares (400,90) with (430,90).
            var dis = getDistance(Point(it, y), Point(x, y))
            if (dis < distancePoint.distance && dis < maxTouchDistance) {
                distancePoint.tag = "lineVertical"
                distancePoint.distance = dis
                distancePoint.minDistancePoint = Point(it, y)
            }
        }
        // line1 and line2 are always candidates. line3 is checked separately because it can be
        // locked.
        for (item in listOf(line1, line2)) {
            item?.let {
                distancePoint = it.configLineDistance(Point(x, y), distancePoint)
            }
        }
        lineSlash?.let {
            distancePoint = it.configLineDistance(Point(x, y), distancePoint)
        }
        // 校准模式最后一级的探测区域的取值采取固定的默认配置值，不允许用户更改。
        if (line3?.show == true && line3?.editing == true) {
            line3?.let {
                distancePoint = it.configLineDistance(Point(x, y), distancePoint)
            }
        }
        // 折线
        carFoldLine?.let {
            distancePoint = it.configLineDistance(Point(x, y), distancePoint)
        }
        Log.d(TAG, "minDistance:${distancePoint.distance}")
        return distancePoint.distance
    }

    /**
     * Applies one drag step to whichever target the last getMinDistance chose. The ground lines
     * change one coordinate and write it back into bsdData. An empty tag matches no branch, so
     * only lastPoint is updated.
     */
    override fun refreshPosition(x: Int, y: Int) {
        when (distancePoint.tag) {
            "lineVertical" -> {
                lineVertical = x
                bsdData.vehicleGroundLineX = x
            }
            "lineHorizontal" -> {
                lineHorizontal = y
                bsdData.vehicleGroundLineY = y
            }
            else -> {
                // Looks up the target by tag in this order. The first line whose tag matches is
                // used.
                var target: DrawLineData? = null
                for (item in listOf(line1, line2, line3, lineSlash, carFoldLine)) {
                    if (item?.tag == distancePoint.tag) {
                        target = item
                        break
                    }
                }
                target?.also { lineData ->
                    if (distancePoint.isLink) {
                        if (lineData is DrawLineData) {
                            moveLine(lineData, Point(x, y))
                        }
                    } else {
                        lineData.refreshPosition(x, y)
                        // With a car line present, the chain carFoldLine, line1, line2, line3 is
                        // walked in order, and each line is kept inside the next one when the next
                        // is shown. Its leftPoint.x may not be less than the next line's
                        // leftPoint.x, and its rightPoint.x may not be greater than the next
                        // line's rightPoint.x. For example, line1.leftPoint.x = 80 with
                        // line2.leftPoint.x = 100 becomes 100. line3 has no successor and is never
                        // constrained. A hidden line3 leaves line2 unconstrained.
                        carFoldLine?.let {
                            listOf(it, line1, line2, line3).forEachIndexed { index, item ->
                                if (item != null && index + 1 < listOf(it, line1, line2, line3).size
                                    && listOf(it, line1, line2, line3)[index + 1] != null
                                    && listOf(it, line1, line2, line3)[index + 1]?.show == true
                                ) {
                                    if (item.leftPoint.x < (listOf(
                                            it,
                                            line1,
                                            line2,
                                            line3
                                        )[index + 1]?.leftPoint?.x ?: 0)
                                    ) {
                                        item.leftPoint.x = (listOf(
                                            it,
                                            line1,
                                            line2,
                                            line3
                                        )[index + 1]?.leftPoint?.x ?: 0)
                                    }
                                    if (item.rightPoint.x > (listOf(
                                            it,
                                            line1,
                                            line2,
                                            line3
                                        )[index + 1]?.rightPoint?.x ?: 0)
                                    ) {
                                        item.rightPoint.x = (listOf(
                                            it,
                                            line1,
                                            line2,
                                            line3
                                        )[index + 1]?.rightPoint?.x ?: 0)
                                    }
                                    // If the middle point falls outside the triangle formed by the
                                    // next line's left, right and middle points, it is moved to
                                    // the closest point on that triangle. The coordinates are
                                    // copied into the existing middlePoint object.
                                    if (!TrianglePointUtils.isPointInTriangle(
                                            item.middlePoint,
                                            listOf(it, line1, line2, line3)[index + 1]?.leftPoint!!,
                                            listOf(it, line1, line2, line3)[index + 1]?.rightPoint!!,
                                            listOf(it, line1, line2, line3)[index + 1]?.middlePoint!!
                                        )
                                    ) {
                                        TrianglePointUtils.closestPointOnTriangle(
                                            item.middlePoint,
                                            listOf(it, line1, line2, line3)[index + 1]?.leftPoint!!,
                                            listOf(it, line1, line2, line3)[index + 1]?.rightPoint!!,
                                            listOf(it, line1, line2, line3)[index + 1]?.middlePoint!!
                                        ).let {
                                            item.middlePoint.x = it.x
                                            item.middlePoint.y = it.y
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Updating lastPoint after every step keeps the next delta incremental. For example, last
        // (100,100) and now (110,95) moves the line by +10, -5.
        distancePoint.lastPoint.x = x
        distancePoint.lastPoint.y = y
    }

    /**
     * Translates both endpoints by the change since lastPoint and clamps each endpoint on its own
     * to 0..width and 0..height. Because the clamping is per endpoint, a line pushed against an
     * edge changes shape. For example, (5,50) and (40,60) moved -10 in x become (0,50) and
     * (30,60).
     */
    private fun moveLine(line: DrawLineData, point: Point) {
        line.point1?.let {
            it.y += point.y - distancePoint.lastPoint.y
            it.x += point.x - distancePoint.lastPoint.x
            if (it.y < 0) {
                it.y = 0
            } else if (it.y > resolution[1]) {
                it.y = resolution[1]
            }
            if (it.x < 0) {
                it.x = 0
            } else if (it.x > resolution[0]) {
                it.x = resolution[0]
            }
        }

        line.point2?.let {
            it.y += point.y - distancePoint.lastPoint.y
            it.x += point.x - distancePoint.lastPoint.x
            if (it.y < 0) {
                it.y = 0
            } else if (it.y > resolution[1]) {
                it.y = resolution[1]
            }
            if (it.x < 0) {
                it.x = 0
            } else if (it.x > resolution[0]) {
                it.x = resolution[0]
            }
        }
    }

    /**
     * Only another BsdDrawData is copied; any other DrawData is ignored. All four settings are
     * taken and the lines are rebuilt.
     */
    override fun refreshData(data: DrawData) {
        if (data is BsdDrawData) {
            bsdData = data.bsdData
            resolution = data.resolution
            show = data.show
            editable = data.editable
            initBsdData()
        }
    }

    /**
     * Keeps the current resolution, show and editable, and rebuilds the lines from the new data.
     */
    fun setNewBsdData(bsdData: BsdCalibrationData) {
        this.bsdData = bsdData
        initBsdData()
    }

    /**
     * Line coordinates are in resolution space and are scaled by xRotation and yRotation onto the
     * canvas. For example, width 1280 with xRotation 0.5 draws the horizontal ground line from 0
     * to 640.
     */
    override fun draw(canvas: Canvas, xRotation:Float, yRotation: Float) {
        if (!show) return
        if (bsdData.mode == 1) {
            // 相机盲区画线方式
            lineCamera?.let {
                mLinePaint.color = it.color
                canvas.drawLine(
                    it.point1!!.x * xRotation,
                    it.point1!!.y * yRotation,
                    it.point2!!.x * xRotation,
                    it.point2!!.y * yRotation,
                    mLinePaint
                )
            }
        } else {
            // Besides the full-width ground line, two vertical connectors are drawn from each
            // line1 endpoint to the ground line's y.
            lineHorizontal?.let {
                mLinePaint.color = lineColors[0]
                canvas.drawLine(0 * xRotation, it.toFloat() * yRotation, resolution[0].toFloat() * xRotation, it.toFloat() * yRotation, mLinePaint)
                //和车体线段画一次
                line1?.let { line1 ->
                    mLinePaint.color = line1.color
                    canvas.drawLine(
                        line1.point1!!.x * xRotation,
                        it.toFloat() * yRotation,
                        line1.point1!!.x * xRotation,
                        line1.point1!!.y * yRotation,
                        mLinePaint
                    )
                    canvas.drawLine(
                        line1.point2!!.x * xRotation,
                        it.toFloat() * yRotation,
                        line1.point2!!.x * xRotation,
                        line1.point2!!.y * yRotation,
                        mLinePaint
                    )
                }
            }
            // Besides the full-height line, two horizontal connectors are drawn from this x to
            // each line1 endpoint, at that endpoint's y.
            lineVertical?.let {
                mLinePaint.color = lineColors[0]
                canvas.drawLine(
                    it.toFloat() * xRotation,
                    0 * yRotation,
                    it.toFloat() * xRotation,
                    resolution[1].toFloat() * yRotation,
                    mLinePaint
                )
                //和车体线段画一次
                line1?.let { line1 ->
                    mLinePaint.color = line1.color
                    canvas.drawLine(
                        it.toFloat() * xRotation,
                        line1.point1!!.y * yRotation,
                        line1.point1!!.x * xRotation,
                        line1.point1!!.y * yRotation,
                        mLinePaint
                    )
                    canvas.drawLine(
                        it.toFloat() * xRotation,
                        line1.point2!!.y * yRotation,
                        line1.point2!!.x * xRotation,
                        line1.point2!!.y * yRotation,
                        mLinePaint
                    )
                }
            }
            // Draws the slash line, then extends it to the image edges and joins its topPoint to
            // p1 and its bottomPoint to p2. Finally it draws two connectors to line1.
            lineSlash?.let {
                mLinePaint.color = it.color
                canvas.drawLine(it.point1!!.x * xRotation, it.point1!!.y * yRotation, it.point2!!.x * xRotation, it.point2!!.y * yRotation, mLinePaint)
                // These defaults are replaced in both branches below. A vertical slash takes the
                // top and bottom edge at its x; any other slash takes its y at x = 0 and at x =
                // width.
                var p1 = Point(0, 0)
                var p2 = Point(resolution[0], 0)
                if (it.point1!!.x == it.point2!!.x) {
                    p1 = Point(it.point1!!.x, 0)
                    p2 = Point(it.point1!!.x, resolution[1])
                } else {
                    // 计算直线的斜率 k： y = kx + c
                    val k: Float = (it.point1!!.y - it.point2!!.y).toFloat() / (it.point1!!.x - it.point2!!.x)
                    // 计算直线的截距 b：
                    val b = it.point2!!.y - it.point2!!.x * k
                    // 1. 当 x=0 时，y=b
                    p1.y = b.toInt()
                    // 2. 当 x=分辨率宽度 时，y=k*x+b
                    p2.y = (k * p2.x + b).toInt()

                    // A negative slope swaps the two points so p1 becomes the right-edge point.
                    // For example, (100,400) and (300,200) give k = -1 and b = 500, so p1 =
                    // (0,500) and p2 = (1280,-780) become p1 = (1280,-780) and p2 = (0,500).
                    if (k < 0) {
                        val temp = Point(p1.x, p1.y)
                        p1 = Point(p2.x ,p2.y)
                        p2 = temp
                    }
                }

                canvas.drawLine(it.topPoint!!.x * xRotation, it.topPoint!!.y * yRotation, p1.x * xRotation, p1.y * yRotation, mLinePaint)
                canvas.drawLine(it.bottomPoint!!.x * xRotation, it.bottomPoint!!.y * yRotation, p2.x * xRotation, p2.y * yRotation, mLinePaint)
                // When LineUtils.intersect returns true, the endpoints are paired crosswise
                // (point1 with line.point2) instead of straight across.
                line1?.let { line ->
                    val crossed = LineUtils.intersect(
                        it.point1, line.point1,
                        it.point2, line.point2
                    )
                    // 斜线与第一级反计算辅助线
                    mLinePaint.color = line.color
                    canvas.drawLine(
                        it.point1!!.x * xRotation,
                        it.point1!!.y * yRotation,
                        (if (crossed) line.point2 else line.point1)!!.x * xRotation,
                        (if (crossed) line.point2 else line.point1)!!.y * yRotation,
                        mLinePaint
                    )
                    canvas.drawLine(
                        it.point2!!.x * xRotation,
                        it.point2!!.y * yRotation,
                        (if (crossed) line.point1 else line.point2)!!.x * xRotation,
                        (if (crossed) line.point1 else line.point2)!!.y * yRotation,
                        mLinePaint
                    )
                }
            }
            line1?.draw(canvas, xRotation, yRotation)
            // Draws line2 and then two connectors from its endpoints to line1's endpoints, paired
            // as LineUtils.intersect decides. The connectors use mLinePaint set to line2's color.
            line2?.let {
                mLinePaint.color = it.color
                it.draw(canvas, xRotation, yRotation)
                line1?.let { line1 ->
                    val crossed = LineUtils.intersect(
                        it.point1, line1.point1,
                        it.point2, line1.point2
                    )
                    // 第二级与第一级反计算辅助线
                    canvas.drawLine(
                        it.point1!!.x * xRotation,
                        it.point1!!.y * yRotation,
                        (if (crossed) line1.point2 else line1.point1)!!.x * xRotation,
                        (if (crossed) line1.point2 else line1.point1)!!.y * yRotation,
                        mLinePaint
                    )
                    canvas.drawLine(
                        it.point2!!.x * xRotation,
                        it.point2!!.y * yRotation,
                        (if (crossed) line1.point1 else line1.point2)!!.x * xRotation,
                        (if (crossed) line1.point1 else line1.point2)!!.y * yRotation,
                        mLinePaint
                    )
                }
            }
            line3?.let {
                // 校准模式最后一级的探测区域的取值采取固定的默认配置值，不允许用户更改。
                if (bsdData.calibrationMode == 1) {
                    it.show = false
                    it.editing = false
                } else {
                    mLinePaint.color = it.color
                    it.draw(canvas, xRotation, yRotation)
                    line2?.let { line2 ->
                        val crossed = LineUtils.intersect(
                            it.point1, line2.point1,
                            it.point2, line2.point2
                        )
                        // 第三级与第二级反计算辅助线
                        canvas.drawLine(
                            it.point1!!.x * xRotation,
                            it.point1!!.y * yRotation,
                            (if (crossed) line2.point2 else line2.point1)!!.x * xRotation,
                            (if (crossed) line2.point2 else line2.point1)!!.y * yRotation,
                            mLinePaint
                        )
                        canvas.drawLine(
                            it.point2!!.x * xRotation,
                            it.point2!!.y * yRotation,
                            (if (crossed) line2.point1 else line2.point2)!!.x * xRotation,
                            (if (crossed) line2.point1 else line2.point2)!!.y * yRotation,
                            mLinePaint
                        )
                    }
                }
            }
            // Drawn last, so the car line is painted over the other lines.
            carFoldLine?.let { it.draw(canvas, xRotation, yRotation) }
        }
    }

    private fun segmentLine0(canvas: Canvas, xRotation:Float, yRotation: Float): Unit {
        lineSlash?.let {
            val tmpX = it.bottomPoint!!.x - it.topPoint!!.x
            val tmpY = it.bottomPoint!!.y - it.topPoint!!.y
            val p1 = Point(it.topPoint!!.x + tmpX / 4, it.topPoint!!.y + tmpY / 4)
            val p2 = Point(it.topPoint!!.x + tmpX / 2, it.topPoint!!.y + tmpY / 2)
            val p3 = Point(it.topPoint!!.x + tmpX * 3 / 4, it.topPoint!!.y + tmpY * 3 / 4)

            canvas.drawLine(it.topPoint!!.x * xRotation, it.topPoint!!.y * yRotation, p1.x * xRotation, p1.y * yRotation, mLinePaint)

            canvas.drawLine(p1.x * xRotation, p1.y * yRotation, p2.x * xRotation, p2.y * yRotation, mLinePaint)

            canvas.drawLine(p2.x * xRotation, p2.y * yRotation, p3.x * xRotation, p3.y * yRotation, mLinePaint)

            canvas.drawLine(p3.x * xRotation, p3.y * yRotation, it.bottomPoint!!.x * xRotation, it.bottomPoint!!.y * yRotation, mLinePaint)
        }
    }

    private fun isLink(): Boolean {
        return false
    }
}
