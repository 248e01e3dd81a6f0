/*
 * Mirrors the shielded areas in a ShieldedAreaInfo as DrawRectData children that are drawn and
 * edited as one item. initShieldedAreaData rebuilds the children from the info's item list, and
 * every method here that changes that list or the info calls it afterwards. A drag first goes
 * through getMinDistance, which picks the child nearest the touch. refreshPosition then moves that
 * child's corner and writes all four corners back into the matching ShieldedArea, keeping the
 * stored data in step with what is drawn.
 */
package com.dalrelor.common.widget

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Point

import com.dalrelor.common.bean.ShieldedArea
import com.dalrelor.common.bean.ShieldedAreaInfo
import com.dalrelor.drawlineview.DrawData

/**
 * 屏蔽区域绘制数据
 */
class ShieldedAreaDrawData(
    tag: String,
    var shieldedAreaInfo: ShieldedAreaInfo,
    var resolution: IntArray,
    var show: Boolean = false,
    var editable: Boolean = false
) : DrawData(tag) {

    /** 线颜色 */
    private var lineColor: Int = Color.BLUE

    /** 矩形集合 */
    private val drawRectList: ArrayList<DrawRectData> = ArrayList()

    /** 当前点所在矩形 */
    private var mDrawRect: DrawRectData? = null

    /**
     * Builds the children as soon as the object is constructed.
     */
    init {
        initShieldedAreaData()
    }

    /**
     * 初始化屏蔽区域线
     */
    private fun initShieldedAreaData() {
        // Rebuilding discards the old children. A null item list leaves the list empty.
        drawRectList.clear()
        shieldedAreaInfo.item?.forEach {
            //用Tag记录index
            val tag = "ShieldedArea${it.index}"
            // The corners are copied into new Points, so a drag changes only the child until
            // refreshPosition writes the values back.
            val leftTop = Point(it.topLeftX, it.topLeftY)
            val rightTop = Point(it.topRightX, it.topRightY)
            val leftBottom = Point(it.bottomLeftX, it.bottomLeftY)
            val rightBottom = Point(it.bottomRightX, it.bottomRightY)
            // Each child takes the current show and editable values. Changing them on this object
            // later has no effect on existing children until the next rebuild.
            drawRectList.add(
                DrawRectData(
                    tag,
                    leftTop,
                    rightTop,
                    leftBottom,
                    rightBottom,
                    lineColor,
                    editable,
                    show
                )
            )
        }
    }

    //region Override method
    override fun getMinDistance(x: Int, y: Int): Int {
        var vMinDistance = Int.MAX_VALUE

        // The parent's flags gate the search, and each child then applies its own copied flags.
        // The nearest child wins and keeps the earlier one on a tie. If nothing is in reach,
        // Int.MAX_VALUE is returned and mDrawRect is unchanged.
        if (show && editable) {
            drawRectList.forEach {
                val vDistance = it.getMinDistance(x, y)
                if (vDistance < vMinDistance) {
                    vMinDistance = vDistance
                    mDrawRect = it
                }
            }
        }
        return vMinDistance
    }

    override fun refreshPosition(x: Int, y: Int) {
        mDrawRect?.refreshPosition(x, y)

        //修改绘制的数据
        val weatherAlert =
            shieldedAreaInfo.item?.firstOrNull {
                // The first item whose index digits appear anywhere in the selected child's tag is
                // taken. With no selection the tag is empty, so nothing matches and nothing is
                // written.
                val receiver = mDrawRect?.tag ?: ""
                receiver.contains(it.index.toString(), false)
            }
        if (weatherAlert != null) {
            weatherAlert.topLeftX = mDrawRect?.leftTop?.x ?: 0
            weatherAlert.topLeftY = mDrawRect?.leftTop?.y ?: 0
            weatherAlert.topRightX = mDrawRect?.rightTop?.x ?: 0
            weatherAlert.topRightY = mDrawRect?.rightTop?.y ?: 0
            weatherAlert.bottomLeftX = mDrawRect?.leftBottom?.x ?: 0
            weatherAlert.bottomLeftY = mDrawRect?.leftBottom?.y ?: 0
            weatherAlert.bottomRightX = mDrawRect?.rightBottom?.x ?: 0
            weatherAlert.bottomRightY = mDrawRect?.rightBottom?.y ?: 0

        }
    }

    /**
     * Takes over the other object's info, resolution and flags, then rebuilds the children so they
     * reflect them.
     */
    override fun refreshData(data: DrawData) {
        if (data is ShieldedAreaDrawData) {
            this.shieldedAreaInfo = data.shieldedAreaInfo
            this.resolution = data.resolution
            this.show = data.show
            this.editable = data.editable
            this.initShieldedAreaData()
        }
    }

    //endregion Override method

    //region Public method
    /**
     * 赋予新数据
     */
    fun setNewData(shieldedAreaInfo: ShieldedAreaInfo) {
        // Only the info is replaced; resolution, show and editable stay as they are.
        this.shieldedAreaInfo = shieldedAreaInfo
        initShieldedAreaData()
    }

    /**
     * Each child also checks its own copy of show.
     */
    override fun draw(canvas: Canvas, xRotation: Float, yRotation: Float) {
        if (show) {
            drawRectList.forEach {
                it.draw(canvas, xRotation, yRotation)
            }

        }
    }

    fun addData() {
        val shieldedAreaSize = shieldedAreaInfo.item?.size ?: 0
        // addData allows at most three areas. The new one is a 200x200 square centred on the first
        // two resolution entries; for example, [1920,1080] gives corners (860,440) to (1060,640).
        // Its index is the current item count.
        if (shieldedAreaSize < 3) {
            val x = resolution[0] / 2
            val y = resolution[1] / 2
            shieldedAreaInfo.item?.add(
                ShieldedArea(
                    shieldedAreaInfo.item?.size ?: 0,
                    x - 100,
                    y - 100,
                    x + 100,
                    y - 100,
                    x - 100,
                    y + 100,
                    x + 100,
                    y + 100
                )
            )
            initShieldedAreaData()
        }
    }

    fun clearData() {
        // Rebuilding after the clear leaves no children to draw or edit.
        shieldedAreaInfo.item?.clear()
        initShieldedAreaData()
    }


    //endregion Public method
}
