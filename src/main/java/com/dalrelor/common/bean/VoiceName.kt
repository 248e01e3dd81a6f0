package com.dalrelor.common.bean

/**
 * 语音
 * @param voiceId 语音ID
 * @param voiceName 语音名称
 */
data class VoiceName(
    val voiceId: Int,
    val voiceName: String
)
