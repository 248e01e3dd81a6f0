package com.dalrelor.common.bean

/**
 * "io_cvbs_list": [
 *     {
 *      "cvbs_chanel": 0,
 *      "cvbs_enable": 1,
 *      "io_type_id": 0,
 *      "io_type_name": "CVBS1",
 *      "signal_source": 0,
 *      "signal_source_support":[0,4],
 *      "valid_mode": 0,
 *      "valid_mode_support": [{
 *             "mode": 0,
 *             "support": 1
 *         },
 */
data class IoCvbsData(
    var cvbs_chanel: Int?,
    var cvbs_enable: Int,
    var io_type_id: Int,
    var io_type_name: String,
    var signal_source: Int,
    var signal_source_support: List<Int>,
    var valid_mode: Int,
    var valid_mode_support: List<SupportMode>? =  null,

    var signal_source_mode: Int? = null,
    var signal_source_mode_list: List<SupportMode>? = null,
    var enable_both: Boolean? = false,
    var cvbs_channel_selects:List<Int>? = null
)
