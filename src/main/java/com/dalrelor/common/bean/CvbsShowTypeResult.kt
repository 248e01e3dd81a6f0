/*
 * Current display template id plus the available templates and an optional output type.
 */
package com.dalrelor.common.bean

data class CvbsShowTypeResult(var curCvbsShowTypeId: Int,
                              var cvbsShowTypeList: MutableList<CvbsShowTypeData>,
                              var outputType: Int? = null)
