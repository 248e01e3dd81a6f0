package com.dalrelor.common.bean

//导入导出相关的参数
data class ImportParamData(
    var importMode: Int = 0,
)
