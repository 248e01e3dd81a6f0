package com.dalrelor.common.constants

//系统log文件路径
const val SYSTEM_LOG_PATH = "/log/system/"

//系统log文件名
const val SYSTEM_LOG_FILE = "system.log"

//应用log文件路径
const val APP_LOG_PATH = "/log/app/"

//应用log文件名
const val APP_LOG_FILE = "app_log"
