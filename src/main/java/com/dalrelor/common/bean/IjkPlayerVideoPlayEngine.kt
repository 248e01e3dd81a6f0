/*
 * Holds a player, its SurfaceView and replaceable video info together.
 */
package com.dalrelor.common.bean

import android.view.SurfaceView
import com.dalrelor.common.manager.IjkVideoPlayer

data class IjkPlayerVideoPlayEngine(
    val player: IjkVideoPlayer,
    val surfaceView: SurfaceView,
    var videoInfo: VideoInfoData
) {
}
