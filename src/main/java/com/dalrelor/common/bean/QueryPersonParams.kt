/*
 * Holds two mutable integers, begin and size, used as person query parameters.
 */
package com.dalrelor.common.bean

data class QueryPersonParams(var begin: Int, var size: Int)
