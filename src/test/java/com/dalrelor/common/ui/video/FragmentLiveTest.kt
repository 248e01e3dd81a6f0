/*
 * Runs FragmentLive inside a Robolectric activity against the device that DeviceRule exposes. The
 * first test checks the camera list and that tapping play sends one start request and feeds H.264
 * input to a registered decoder. It then checks that pausing the activity sends one stop request.
 * The second test checks that the full-screen play button also sends the start request. Decoder
 * inputs arrive on a codec thread and are read only after waitUntil, and tearDown clears
 * registered decoders so no test inherits them.
 */
package com.dalrelor.common.ui.video

import android.graphics.SurfaceTexture
import android.view.TextureView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.dalrelor.common.DeviceRule
import com.dalrelor.common.R
import com.dalrelor.common.adapter.VideoAdapter
import com.dalrelor.common.waitUntil
import com.dalrelor.common.widget.MyVideoView
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaCodec
import java.util.Collections

/** The Live tab against the device stand-in; frame order and packet loss are LiveVideoPipelineTest's. */
@RunWith(RobolectricTestRunner::class)
class FragmentLiveTest {
    @get:Rule
    val device = DeviceRule()
    /**
     * Synchronized because the decoder callback adds from a codec thread while the test thread
     * reads the list.
     */
    private val decoded = Collections.synchronizedList(ArrayList<ByteArray>())

    /**
     * Parses the body of the request sent to this endpoint as JSON; single() fails if the endpoint
     * was called zero times or more than once, so each assertion also checks the request went out
     * exactly once.
     */
    private fun sent(endpoint: String) =
        JsonParser.parseString(device.stub.requests().single { it.endpoint == endpoint }.body).asJsonObject

    @After
    fun tearDown() = ShadowMediaCodec.clearCodecs()

    @Test
    fun listsTheCamerasPlaysOneAndLeavingTheTabStopsIt() {
        // The decoder gets 64 KiB input and output buffers; each non-empty input is copied out so
        // its leading bytes can be checked, and empty inputs are skipped so decoded[0] holds real
        // data.
        ShadowMediaCodec.addDecoder("video/avc", ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024) { input, _ ->
            if (input.remaining() > 0) decoded.add(ByteArray(input.remaining()).also { input.get(it) })
        })
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val fragment = FragmentLive()
        // commitNow attaches the fragment synchronously, so requireView on the next line already
        // has a view.
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.rlvVideo)
        // Rows appear only after the fragment has loaded its camera list, so wait for at least one
        // child before reading the adapter.
        waitUntil { list.childCount > 0 }
        assertEquals(listOf("DSM", "ADAS", "VIN1", "VIN2", "VIN3"), (list.adapter as VideoAdapter).data.map { it.name })
        val row = list.getChildAt(0)
        assertEquals("DSM", row.findViewById<TextView>(R.id.tvTitle).text)

        val video = row.findViewById<MyVideoView>(R.id.myVideoView)
        // Robolectric does not render, so the TextureView is given its SurfaceTexture by hand
        // before play is tapped.
        video.findViewById<TextureView>(R.id.textureView).setSurfaceTexture(SurfaceTexture(0))
        video.findViewById<ImageView>(R.id.ivPlay).performClick()
        // Waiting for both the playing state and a decoded input means the start request has gone
        // out and stream data has reached the codec.
        waitUntil { video.isPlaying() && decoded.isNotEmpty() }
        val start = sent("startVideo.do")
        // The start request must name camera id 1, the first row, and the port this view listens
        // on.
        assertEquals(listOf(1, video.videoPort), listOf(start["id"].asInt, start["port"].asInt))
        // The first decoded input begins with 0, 0, 0, 1 and then 0x67, the same prefix
        // LiveVideoPipelineTest expects of frame 0.
        assertEquals(listOf(0, 0, 0, 1, 0x67), decoded[0].take(5).map { it.toInt() })

        // Pausing the activity stands for leaving the tab; the fragment must end the stream, which
        // shows as isStreaming(1) turning false.
        controller.pause()
        waitUntil { !device.stub.isStreaming(1) }
        assertEquals(1, sent("stopVideo.do")["id"].asInt)
        assertEquals(false, video.isPlaying())
        // Finishes the lifecycle so the fragment and its player are torn down before the next
        // test.
        controller.stop().destroy()
    }

    @Test
    fun inFullScreenThePlayButtonStillStartsTheVideo() {
        val fragment = FragmentLive()
        Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
            .supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.rlvVideo)
        waitUntil { list.childCount > 0 }
        val row = list.getChildAt(0)
        // After the full-screen button is tapped, the play button inside flFullScreen is the one
        // clicked, not the row's own.
        row.findViewById<ImageView>(R.id.ivFullScreen).performClick()
        val fullScreen = fragment.requireView().findViewById<View>(R.id.flFullScreen)
        fullScreen.findViewById<TextureView>(R.id.textureView).setSurfaceTexture(SurfaceTexture(0))
        fullScreen.findViewById<ImageView>(R.id.ivPlay).performClick()
        // No decoder is registered in this test, so it waits only for the start request and checks
        // nothing about decoded data.
        waitUntil { device.stub.requests().any { it.endpoint == "startVideo.do" } }
        assertEquals(1, sent("startVideo.do")["id"].asInt)
    }
}
