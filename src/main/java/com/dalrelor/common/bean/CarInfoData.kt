/*
 * Holds one vehicle's settings as nullable fields and turns ten of them into labelled display
 * rows. parseList builds the rows in a fixed order. Each row pairs a field key, a label taken from
 * string resources and a string value. Null values become empty text or "0", and instDate is
 * formatted through DateUtil.getSystemDate. getColor supplies the label for the plate-colour row.
 */
package com.dalrelor.common.bean

import android.content.Context
import com.dalrelor.common.R
import com.dalrelor.common.util.DateUtil

data class CarInfoData(
        var carCode: String? = null,
        var carNum: String? = null,
        var carNumColor: Int? = null,
        var vehicleTypeIndex: Int? = null,
        var cityId: String? = null,
        var height: Int? = null,
        var initMile: Int? = null,
        var instDate: Long? = null,
        var provinceId: String? = null,
        var pulse: Int? = null,
        var loadState: Int? = null,
        var manufacturerID: String? = null,
        var terminalModel: String? = null,
        var terminalID: String? = null,
        var carNumColorList: List<CarNumColorData>? = null
) {

    // Codes 0..4 index into the colour array; anything else uses the fallback label
    private fun getColor(context: Context): String {
        // The car_num_color array needs at least five entries, or codes 0..4 throw an index error.
        val stringArray = context.resources.getStringArray(R.array.car_num_color)
        // A null carNumColor matches none of the numeric branches, so it gets the fallback label.
        return when (carNumColor) {
            0 -> stringArray[0]
            1 -> stringArray[1]
            2 -> stringArray[2]
            3 -> stringArray[3]
            4 -> stringArray[4]
            else -> context.getString(R.string.other_setting_title)
        }
    }

    /**
     * The order is plate number, plate colour, vehicle type, province, city, height, car code,
     * pulse, initial mileage, then install date. Every row keeps the default item type 1. Null
     * numeric fields are written as "0", so height = null gives the value "0".
     */
    fun parseList(context: Context): List<CarInfoParseData> {
        val carInfoParseDataList = mutableListOf<CarInfoParseData>()

        carInfoParseDataList.add(
                CarInfoParseData("carNum", context.getString(R.string.car_num), carNum ?: "")
        )
        carInfoParseDataList.add(
                CarInfoParseData("carNumColor", context.getString(R.string.car_num_color), getColor(context))
        )
        carInfoParseDataList.add(
                CarInfoParseData("vehicleTypeIndex", context.getString(R.string.car_type), "${vehicleTypeIndex ?: 0}")
        )
        carInfoParseDataList.add(
                CarInfoParseData("provinceId", context.getString(R.string.province_id), provinceId ?: "")
        )
        carInfoParseDataList.add(
                CarInfoParseData("cityId", context.getString(R.string.city_id), cityId ?: "")
        )
        carInfoParseDataList.add(
                CarInfoParseData("height", context.getString(R.string.car_height_cm), "${height ?: 0}")
        )
        carInfoParseDataList.add(
                CarInfoParseData("carCode", context.getString(R.string.car_code), carCode ?: "")
        )
        carInfoParseDataList.add(
                CarInfoParseData("pulse", context.getString(R.string.pulse), "${pulse ?: 0}")
        )
        carInfoParseDataList.add(
                CarInfoParseData("initMile", context.getString(R.string.init_mile), "${initMile ?: 0}")
        )
        carInfoParseDataList.add(
                CarInfoParseData("instDate", context.getString(R.string.device_install_time), DateUtil.getSystemDate(instDate ?: 0))
        )

        return carInfoParseDataList
    }

}
