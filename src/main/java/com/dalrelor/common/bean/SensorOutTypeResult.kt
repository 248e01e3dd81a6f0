/*
 * Wraps a list of sensor output types under sensor_out_list.
 */
package com.dalrelor.common.bean

data class SensorOutTypeResult(val sensor_out_list: List<SensorOutType>)
