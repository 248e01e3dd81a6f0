/*
 * Splits an H.264/H.265 byte stream into units at start codes, assuming each chunk passed to parse
 * begins where a unit may begin. Bytes accumulate in a 1 MiB buffer. When a chunk opens with 00 00
 * 01 or 00 00 00 01, the bytes held so far are copied out to onGetFrame and the buffer restarts
 * with that chunk. A unit is therefore delivered only when the next one starts.
 */
package com.dalrelor.communicate.command;

import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * h264/h265视频流解析器
 */
public class H264H265StreamParser {

    private static final String TAG = "H264H265StreamParser";

    private byte[] command;
    private ByteBuffer commandBuffer;
    private int readState = 0;
    private VideoStreamCallback commandCallback;
    /**
     * Largest unit that can be assembled; a chunk that would push past it discards the whole unit.
     */
    private int FRAME_MAX_LEN = 1*1024*1024;
    private byte[] surplusDatas;
    private ByteBuffer surplusBuffer;

    public H264H265StreamParser(VideoStreamCallback commandCallback) {
        this.commandCallback = commandCallback;
        command  = new byte[FRAME_MAX_LEN];
        commandBuffer = ByteBuffer.wrap(command);
        surplusDatas = new byte[3];
        surplusBuffer = ByteBuffer.wrap(surplusDatas);

        clear();
    }

    public interface VideoStreamCallback{
        void onGetFrame(byte[] data, int len);
    }

    /**
     * 清除
     */
    public void clear() {
        readState = 0;
        ((Buffer) commandBuffer).clear();
        ((Buffer) surplusBuffer).clear();
    }

    /**
     * 读取字节并解析出命令
     */
    public void readAndParse(byte[] bytesIn, int offset, int length) {
        parse(bytesIn, offset, length);
    }

    public void parse(byte[] buffer, int offset, int length) {
        // Only the chunk's first bytes are tested, so a start code inside a chunk does not split
        // it.
        if (isHead(buffer, offset)) {
            // Skips the emit when nothing is buffered yet, as for the very first chunk.
            if (commandBuffer.position() > 0 && length >= 4) {
                byte data4 = length > 4 ? buffer[offset+4] : 0;
                fireCommandCallback();
                clear();
            }
        }
        // On overflow both the chunk and everything buffered are dropped, and the next start-code
        // chunk begins a new unit.
        if (command.length - commandBuffer.position()>=length){
            commandBuffer.put(buffer, offset, length);
        } else {
            Log.e(TAG, "frame size bigger than buffer");
            clear();
        }
    }

    /**
     * Knuth-Morris-Pratt search: returns the index of the first occurrence of pattern in
     * targetC[start, end), or -1.
     */
    int KMPMatch(byte pattern[], byte targetC[], int start, int end)
    {
        int net[] = computeLspTable(pattern);
        int j = 0;    // 模式串的下标

        for (int i = start; i < end; i++)
        {
            while (j > 0 && targetC[i] != pattern[j])
                j = net[j - 1];
            if (targetC[i] == pattern[j])
            {
                j++;
                if (j == pattern.length)
                    return i - (j - 1);
            }
        }
        return -1;
    }

    /**
     * For each prefix T[0..i], net[i] is the length of its longest proper prefix that is also a
     * suffix; for example, 00 00 01 gives {0, 1, 0}. An empty array throws.
     */
    int[] computeLspTable(byte T[])
    {
        int i, j;
        int net[] = new int[T.length];
        net[0] = 0;
        for (i = 1; i < T.length; i++)
        {
            j = net[i - 1];
            while (j > 0 && T[i] != T[j])
                j = net[j - 1];
            if (T[i] == T[j])
                j++;
            net[i] = j;
        }
        return net;
    }

    private boolean isHead(byte[] buffer, int index) {
        // Bounds are checked against the whole array, not the length passed to parse, and the
        // 3-byte start code is still tested after this log.
        if (buffer.length <= index + 3) {
            Log.e("Parse", "buffer.length <= index + 3");
        }
        if (buffer.length > index + 2 && buffer[index] == (byte) 0x00 && buffer[index + 1] == (byte) 0x00) {
            if (buffer[index + 2] == (byte) 0x01) {
                return true;
            } else if (buffer.length > index + 3 && buffer[index + 2] == (byte) 0x00 && buffer[index + 3] == (byte) 0x01) {
                return true;
            }
        }
        return false;
    }


    /**
     * 回调
     */
    private void fireCommandCallback() {
        if (commandCallback == null) {
            Log.e(TAG, "null callback");
            return;
        }
        // Copies the buffered bytes, so the delivered array is unaffected when clear lets the
        // buffer be overwritten.
        byte[] returnData = new byte[commandBuffer.position()];
        ByteBuffer.wrap(command, 0, commandBuffer.position()).get(returnData, 0, commandBuffer.position());
        commandCallback.onGetFrame(returnData, commandBuffer.position());
    }

    public String getHexString(byte[] data, int offset, int dataLen) {
        StringBuilder strBuilder = new StringBuilder();
        for (int i = 0; i < dataLen; i++) {
            String str = Integer.toHexString(data[offset + i] & 0xFF);
            strBuilder.append(((str.length() == 1) ? ("0" + str) : str).toUpperCase() + " ");
        }
        return strBuilder.toString();
    }




}
