/*
 * Wraps a mutable list of NetInfoData records, which starts empty by default.
 */
package com.dalrelor.common.bean

import java.util.ArrayList

data class NetInfoList(var list: ArrayList<NetInfoData> = ArrayList())
