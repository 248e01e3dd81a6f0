/*
 * Reassembles a byte stream that arrives in packets into units delimited by 00 00 01 or 00 00 00
 * 01 start codes, and passes each completed unit to the constructor's callback. readAndParse
 * forwards to parse. parse uses findHeadFrame to find the first start code in a packet. The bytes
 * before it close the pending unit, and the rest opens the next one. commandBuffer keeps its
 * contents across calls, so a unit is emitted only when the following start code arrives.
 */
package com.dalrelor.communicate.command

import android.util.Log
import java.nio.Buffer
import java.nio.ByteBuffer

class H264H265Parser(private val commandCallback: (data: ByteArray, len: Int) -> Unit) {
    private val FRAME_MAX_LEN = 1024 * 1024
    /**
     * Backing array for commandBuffer, so a pending unit can hold at most 1 MiB; any overflow
     * discards it.
     */
    private val command = ByteArray(FRAME_MAX_LEN)
    private val commandBuffer: ByteBuffer =  ByteBuffer.wrap(command)

    /**
     * 解析数据包，按帧头拆分并拼接数据帧，每得到一个完整帧即回调
     *
     * @param buffer  接收到的数据包
     * @param start  查找帧头的起始位置
     * @param len    数据包长度
     */
    fun readAndParse(buffer: ByteArray, start: Int, len: Int) {
        parse(buffer, start, len);
    }

    /**
     * 查找帧头 0 0 1或 0 0 0 1
     *
     * @param bytes 原始byte数组
     * @param start 起始位置
     * @param totalSize 总长度
     * @return 帧头位置，-1表示未找到帧头
     */
    private fun findHeadFrame(bytes: ByteArray, start: Int, totalSize: Int): Int {
        var i = start
        // The loop stops at totalSize - 4 so the four-byte check stays in bounds, which means a
        // three-byte code that fills only the last three bytes is not found.
        while (i <= totalSize - 4) {
            if (bytes[i].toInt() == 0x00 && bytes[i + 1].toInt() == 0x00 && bytes[i + 2].toInt() == 0x00 && bytes[i + 3].toInt() == 0x01 ||
                bytes[i].toInt() == 0x00 && bytes[i + 1].toInt() == 0x00 && bytes[i + 2].toInt() == 0x01) {
                return i
            }
            i++
        }
        return -1
    }

    /**
     * @param totalSize 总长度
     */
    private fun parse(buffer: ByteArray, start: Int, totalSize: Int) {
        System.currentTimeMillis();
        val headFrame = findHeadFrame(buffer, start, totalSize)
        if (headFrame == -1) {
            if (commandBuffer.position() + totalSize > FRAME_MAX_LEN) {
                Log.e(TAG, "frame is too large")
                (commandBuffer as Buffer).clear()
                return
            }
            // With no start code, the whole packet, counted from index 0 rather than from start,
            // extends the pending unit.
            commandBuffer.put(buffer, 0, totalSize)
        } else {
            if (commandBuffer.position() + headFrame > FRAME_MAX_LEN) {
                Log.e(TAG, "frame is too large")
                (commandBuffer as Buffer).clear()
            } else {
                // For example, with a start code at 40 in a 100-byte packet, bytes 0..39 finish
                // the pending unit, which is copied into a fresh array and emitted, and bytes
                // 40..99 open the next one.
                commandBuffer.put(buffer, 0, headFrame)
                (commandBuffer as Buffer).flip()
                val len = commandBuffer.limit()
                val data = ByteArray(len) // 创建一个与Bytebuffer长度相同的字节数组
                commandBuffer.get(data)
                (commandBuffer as Buffer).clear()
                if (len != 0) {
                    commandCallback(data, len)
                } else {
                    Log.e(TAG, "frame is empty")
                }
            }

            if (commandBuffer.position() + totalSize - headFrame > FRAME_MAX_LEN) {
                Log.e(TAG, "frame is too large")
                (commandBuffer as Buffer).clear()
                return
            }
            // Only the first start code in a packet splits it; any later ones stay inside this
            // unit until the next packet.
            commandBuffer.put(buffer, headFrame, totalSize - headFrame)
        }
    }
    companion object {
        private const val TAG = "H264H265StreamParser"
    }
}
