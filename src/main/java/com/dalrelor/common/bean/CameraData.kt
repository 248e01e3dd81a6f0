/*
 * Holds a camera's ID, status and nullable name, which defaults to empty.
 */
package com.dalrelor.common.bean

data class CameraData(var ID: Int, var name: String? = "", var status: Int)
