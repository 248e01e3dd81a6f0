package com.dalrelor.common.bean

/**
 * Codes are plain Ints, so out-of-range values are not rejected here.
 */
data class DrunkSettingParams(
    var enabled: Int, // 醉驾功能开关,0:不启用,1:启用

    //此部分参数在 enabled 为启用状态时，才进行配置
    var retroFire: Int, // 回溯取证开关 0:不启用,1:启用
    var driverChange: Int, // 驾驶员更换功能状态：0 不启用，1 提示异常，2 提示正常
    var inspection: Int, // 司检功能：0 禁⽌所有⾥程发送，1 使能所有⾥程发送
    var inspectInterval: Int, // 驾驶超时检测间隔
)
