/*
 * No-op default detection setting click callback; invoking it does nothing.
 */
package com.dalrelor.common.adapter

import com.dalrelor.common.bean.SteeringDetInfo

/**
 * 检测配置点击回调的默认值
 */
internal object DefaultSteerSettingListener  : (SteeringDetInfo) -> Unit{
    override fun invoke(info: SteeringDetInfo) {

    }

}
