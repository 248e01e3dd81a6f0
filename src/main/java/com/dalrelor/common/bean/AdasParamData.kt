/*
 * Holds ADAS camera calibration values, each defaulting to -1. parseAdasList turns them into
 * ParamParseData entries that carry a localized label from the context, in a fixed order. Null
 * values become 0. The vanishing line is capped at 1079 and the center line at 1919, while the
 * five distance values pass through uncapped with a range of 0 to 999.
 */
package com.dalrelor.common.bean

import android.content.Context
import com.dalrelor.common.R
import kotlin.ranges.coerceAtMost

data class AdasParamData(
    var camera2Bumper:Int?=-1,/** 摄像头距车头的水平距离 2*/
    var camera2Wheel:Int?=-1,/** 摄像头距车轮的水平距离 2*/
    var cameraHeight:Int?=-1,/** 摄像头的安装高度 2*/
    var cameraOffCenter:Int?=-1,/** 摄像头的偏移量 2*/
    var hoodLine:Int?=-1,/**  车头实际占比*/
    var horzVanishLine:Int?=-1,/** 地平线实际占比*/
    var vehicleCenterLine:Int?=-1,/** 中心线实际占比*/
    var vehicleWidth:Int?=-1,/** 车辆宽度 2*/
){
    fun parseAdasList(context: Context):MutableList<ParamParseData>{
        val list =  mutableListOf<ParamParseData>()
        context.getString(R.string.adas_camera_land_line_setting).also {
            // A stored 1200 becomes 1079 and null becomes 0. coerceAtMost only caps the top, so
            // the default -1 stays -1.
            list.add(ParamParseData("horzVanishLine",it,(horzVanishLine ?:0).coerceAtMost(1079),0,1079,0,true))
        }
        context.getString(R.string.adas_camera_center_line_setting).also {
            // A value above 1919 is cut to 1919, and this entry passes 1 where the vanishing line
            // entry passes 0.
            list.add(ParamParseData("vehicleCenterLine",it,(vehicleCenterLine ?:0).coerceAtMost(1919),0,1919,1,true))
        }
        context.getString(R.string.adas_camera_width_setting).also {
            // This value is not clamped, so a stored 1500 is passed on unchanged even though the
            // range given is 0 to 999.
            list.add(ParamParseData("vehicleWidth",it,vehicleWidth ?:0,0,999,0,false))
        }
        context.getString(R.string.adas_camera_wheel_setting).also {
            list.add(ParamParseData("camera2Wheel",it,camera2Wheel ?:0,0,999,0,false))
        }
        context.getString(R.string.adas_camera_head_setting).also {
            list.add(ParamParseData("camera2Bumper",it,camera2Bumper ?:0,0,999,0,false))
        }
        context.getString(R.string.adas_camera_height_setting).also {
            list.add(ParamParseData("cameraHeight",it,cameraHeight ?:0,0,999,0,false))
        }
        context.getString(R.string.adas_camera_center_setting).also {
            list.add(ParamParseData("cameraOffCenter",it,cameraOffCenter ?:0,0,999,0,false))
        }
        return list
    }
}
