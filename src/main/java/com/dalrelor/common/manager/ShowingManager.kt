/*
 * Holds a device type string set from outside and exposes one Boolean gate per settings section
 * deciding whether that section is shown. Every gate returns true regardless of deviceType.
 */
package com.dalrelor.common.manager

object ShowingManager {

    /**
     * Null until setDeviceType is called; none of the show methods read it.
     */
    private var deviceType: String? = null

    fun setDeviceType(type: String) {
        deviceType = type
    }

    fun getDeviceType(): String? {
        return deviceType
    }

    /**
     * 快捷设置
     */
    fun showQuickSetting(): Boolean {
        // Each gate is a constant true, so hiding a section for some device means changing that
        // method's body.
        return true
    }

    /**
     * 销售注册页
     */
    fun showRegisterPage(): Boolean {
        return true
    }

    /**
     * 车辆信息
     */
    fun showCarInfoSetting(): Boolean {
        return true
    }

    /**
     * ADAS设置
     */
    fun showAdasSetting(): Boolean {
        return true
    }

    /**
     * DSM设置
     */
    fun showDsmSetting(): Boolean {
        return true
    }

    /**
     * BSD设置
     */
    fun showBsdSetting(): Boolean {
        return true
    }

    /**
     * 电源设置
     */
    fun showPowerSetting(): Boolean {
        return true
    }

    /**
     * 方向盘设置
     */
    fun showWheelSetting(): Boolean {
        return true
    }

    /**
     * 磁盘设置
     */
    fun showDiskSetting(): Boolean {
        return true
    }

    /**
     * 网络设置
     */
    fun showNetSetting(): Boolean {
        return true
    }

    /**
     * 其他设置
     */
    fun showOtherSetting(): Boolean {
        return true
    }


}
