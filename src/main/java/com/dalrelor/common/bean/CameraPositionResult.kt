/*
 * Wraps a read-only list of CameraPosition entries as one result.
 */
package com.dalrelor.common.bean

data class CameraPositionResult(val list : List<CameraPosition>)
