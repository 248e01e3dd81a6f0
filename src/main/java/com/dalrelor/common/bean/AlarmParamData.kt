/*
 * Mutable set of speed, sensitivity and volume settings; every field is nullable and defaults to
 * null.
 */
package com.dalrelor.common.bean

data class AlarmParamData(var adasActivitySpeed: Int?=null,
                          var dsmActivitySpeed: Int?=null,
                          var adasSensitivity: Int?=null,
                          var dsmSensitivity: Int?=null,
                          var volume: Int?=null,
                          var inputvol:Int?=null)
