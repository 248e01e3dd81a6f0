/*
 * Holds one calibration record as a mutable data class: three alarm levels and a car alarm set
 * (each as three X and three Y values), a ground line, a vertical line, setup position, vehicle
 * length and mirror settings, plus devId, confId, title and updateTime. Integer fields default to
 * -1 and mode to 0 when not supplied. copyData moves the calibration values from one record into
 * another while keeping the target's own identifying fields, and toString yields only the title.
 */
package com.dalrelor.common.bean

/**
 * 盲区标定数据类
 */
data class BsdCalibrationData(
    var devId: Int = -1,
    var confId: Int = -1,
    var title: String? = null,
    var updateTime: String? = null,
    var level1AlarmX0: Int = -1, var level1AlarmX1: Int = -1, var level1AlarmX2: Int = -1,
    var level1AlarmY0: Int = -1, var level1AlarmY1: Int = -1, var level1AlarmY2: Int = -1,
    var level2AlarmX0: Int = -1, var level2AlarmX1: Int = -1, var level2AlarmX2: Int = -1,
    var level2AlarmY0: Int = -1, var level2AlarmY1: Int = -1, var level2AlarmY2: Int = -1,
    var level3AlarmX0: Int = -1, var level3AlarmX1: Int = -1, var level3AlarmX2: Int = -1,
    var level3AlarmY0: Int = -1, var level3AlarmY1: Int = -1, var level3AlarmY2: Int = -1,
    var setupPosition: Int = -1,
    var vehicleGroundLineX: Int = -1,
    var vehicleGroundLineY: Int = -1,
    var mode: Int = 0,
    var vehicleLen: Int = -1,
    // 垂直线
    var verticalTopX0: Int = -1,
    var verticalTopY0: Int = -1,
    var verticalBottomX0: Int = -1,
    var verticalBottomY0: Int = -1,
    var level1Left: LinePoints? = null,
    var h_mirror: Int? = null,
    var v_mirror: Int? = null,
    var mirror: Int? = null,
    var mirrorList: List<RotationInfo>? = null,
    var showTargetFrame: Int? = null,
    var calibrationMode: Int? = null,
    // 车体报警
    var carAlarmX0: Int = -1, var carAlarmX1: Int = -1, var carAlarmX2: Int = -1,
    var carAlarmY0: Int = -1, var carAlarmY1: Int = -1, var carAlarmY2: Int = -1
) {
    /**
     * Overwrites every calibration field of this object with the values from calibration, but
     * leaves devId, confId, title and updateTime unchanged, so the target keeps its identity. The
     * generated equals also compares those four fields, so after copying, two records are still
     * unequal if any of them differ. A new constructor field must also be added here, or it will
     * not be copied.
     */
    fun copyData(calibration: BsdCalibrationData) {
        this.level1AlarmX0 = calibration.level1AlarmX0
        this.level1AlarmX1 = calibration.level1AlarmX1
        this.level1AlarmX2 = calibration.level1AlarmX2
        this.level1AlarmY0 = calibration.level1AlarmY0
        this.level1AlarmY1 = calibration.level1AlarmY1
        this.level1AlarmY2 = calibration.level1AlarmY2
        this.level2AlarmX0 = calibration.level2AlarmX0
        this.level2AlarmX1 = calibration.level2AlarmX1
        this.level2AlarmX2 = calibration.level2AlarmX2
        this.level2AlarmY0 = calibration.level2AlarmY0
        this.level2AlarmY1 = calibration.level2AlarmY1
        this.level2AlarmY2 = calibration.level2AlarmY2
        this.level3AlarmX0 = calibration.level3AlarmX0
        this.level3AlarmX1 = calibration.level3AlarmX1
        this.level3AlarmX2 = calibration.level3AlarmX2
        this.level3AlarmY0 = calibration.level3AlarmY0
        this.level3AlarmY1 = calibration.level3AlarmY1
        this.level3AlarmY2 = calibration.level3AlarmY2
        this.setupPosition = calibration.setupPosition
        this.vehicleGroundLineX = calibration.vehicleGroundLineX
        this.vehicleGroundLineY = calibration.vehicleGroundLineY
        this.mode = calibration.mode
        this.mirror = calibration.mirror
        this.h_mirror = calibration.h_mirror
        this.v_mirror = calibration.v_mirror
        this.vehicleLen = calibration.vehicleLen
        this.verticalTopX0 = calibration.verticalTopX0
        this.verticalTopY0 = calibration.verticalTopY0
        this.verticalBottomX0 = calibration.verticalBottomX0
        this.verticalBottomY0 = calibration.verticalBottomY0
        // level1Left and mirrorList are assigned by reference, not cloned, so both records then
        // point to the same objects.
        this.level1Left = calibration.level1Left
        this.mirrorList = calibration.mirrorList
        this.showTargetFrame = calibration.showTargetFrame
        this.calibrationMode = calibration.calibrationMode
        this.carAlarmX0 = calibration.carAlarmX0
        this.carAlarmX1 = calibration.carAlarmX1
        this.carAlarmX2 = calibration.carAlarmX2
        this.carAlarmY0 = calibration.carAlarmY0
        this.carAlarmY1 = calibration.carAlarmY1
        this.carAlarmY2 = calibration.carAlarmY2
    }

    /**
     * Replaces the generated data-class toString, so converting a record to text gives just its
     * title. A null title yields an empty string rather than the text "null".
     */
    override fun toString(): String {
        return title ?: ""
    }
}
