/*
 * Every property is nullable and defaults to null, so an instance can be built empty and filled in
 * later.
 */
package com.dalrelor.common.bean

data class SteeringDetInfo(
    var ID: Int? = null,
    var name: String? = null,
    var chanel: Int? = null,
    var enable: Int? = null,
    var chanel_suport: MutableList<Int>? = null,
    var channel_enable: Int? = null
)
