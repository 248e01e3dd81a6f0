/*
 * Wraps outgoing payloads in, and unwraps incoming ones from, a small framing protocol. The frame
 * is a 0xFE head, a 2-byte little-endian port, a 2-byte little-endian payload length, the fixed
 * marker 0x1234, and then the payload. readAndParse resynchronises byte by byte on the head and
 * checks the marker once the 7-byte header is in. It then reads the payload and hands it with its
 * port to onReceive. State carries across calls, so frames may span chunks.
 */
package com.dalrelor.communicate.command;

import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.LinkedList;

public class UsbStreamParser {

    private static final String TAG = "UsbStreamParser";

    public static final int HEAD_BYTES = 1;
    public static final int TOTAL_SIZE_BYTES = 2;
    public static final int PORT_SIZE_BYTES = 2;
    public static final int SUM_SIZE_BYTES = 2;
    public static final byte HEAD = ((byte)0xFE);
    public static final short SUM = 0x1234;


    /**
     * Ten preallocated 1 MiB arrays handed to the callback in rotation, so no array is allocated
     * per frame.
     */
    private LinkedList<byte[]> dataQueue = new LinkedList<>();
    private byte[] command;
    private ByteBuffer commandBuffer;
    private int readState = 0;
    private UsbStreamCallback commandCallback;
    private int FRAME_MAX_LEN = 1*1024*1024;

    public UsbStreamParser(UsbStreamCallback commandCallback) {
        this.commandCallback = commandCallback;
        command  = new byte[FRAME_MAX_LEN];
        commandBuffer = ByteBuffer.wrap(command);
        for(int i = 0; i < 10; i++){
            dataQueue.add(new byte[FRAME_MAX_LEN]);
        }
        clear();
    }

    public interface UsbStreamCallback{
        void onReceive(byte[] data, int port, int len);
    }



    /**
     * 清除
     */
    public void clear() {
        ((Buffer) commandBuffer).clear();
        readState = 0;
    }



    /**
     * 按协议封装数据
     */
    public byte[] parseCommand(byte[] data, int port) {
        // The length field is two bytes, so a payload must be at most 65535 bytes to be read back
        // whole. For example, 3 bytes on port 5 give FE 05 00 03 00 34 12 followed by the data.
        byte[] out = new byte[data.length + 7];
        out[0] = HEAD;
        out[1] = (byte)(port & 0xFF);
        out[2] = (byte)((port >> 8) & 0xFF);
        out[3] = (byte)(data.length & 0xFF);
        out[4] = (byte)((data.length >> 8) & 0xFF);
        out[5] = 0x34;
        out[6] = 0x12;
        System.arraycopy(data, 0, out, 7, data.length);
        return out;
    }

    /**
     * 读取字节并解析出命令
     */
    public void readAndParse(byte[] bytesIn, int offset, int length) {
        while (length > 0) {
            //读取命令头
            if (readState == 0) {
                // One byte at a time, so a non-head byte is dropped alone and the next byte is
                // tried as a head.
                commandBuffer.put(bytesIn[offset]);
                length--;
                readState++;
                offset++;
            }
            if (!checkData()) {
                continue;
            }

            if (readState == 1) {
                // Reads until the 7-byte header is complete; checkData then verifies the marker.
                int readBytes = HEAD_BYTES + PORT_SIZE_BYTES + TOTAL_SIZE_BYTES + SUM_SIZE_BYTES;
                int needRead = readBytes - commandBuffer.position();
                int canRead = Math.min(needRead, length);
                commandBuffer.put(bytesIn, offset, canRead);
                offset += canRead;
                length -= canRead;
                if (needRead == canRead) {
                    readState++;
                }
            }
            if (!checkData()) {
                continue;
            }
            if (readState == 2) {
                // The payload length is at most 65535, so the frame always fits the 1 MiB buffer.
                // A zero length advances at once and the callback receives len 0.
                int total = getInt(command, HEAD_BYTES + PORT_SIZE_BYTES, TOTAL_SIZE_BYTES);
                int readBytes = HEAD_BYTES + PORT_SIZE_BYTES + TOTAL_SIZE_BYTES + SUM_SIZE_BYTES + total;
                int needRead = readBytes - commandBuffer.position();
                int canRead = Math.min(needRead, length);
                commandBuffer.put(bytesIn, offset, canRead);
                offset += canRead;
                length -= canRead;
                if (needRead == canRead) {
                    readState++;
                }
            }
            if (!checkData()) {
                continue;
            }
            if (readState == 3) {
                int port = getInt(command, HEAD_BYTES, PORT_SIZE_BYTES);
                int total = getInt(command, HEAD_BYTES + PORT_SIZE_BYTES, TOTAL_SIZE_BYTES);
                int sum = getInt(command, HEAD_BYTES + PORT_SIZE_BYTES + TOTAL_SIZE_BYTES, SUM_SIZE_BYTES);
                if (commandCallback != null){
                  // The array is reused: after onReceive it goes to the back of the queue and is
                  // handed out again ten frames later. A callback keeping the data longer must
                  // copy it, and only the first len bytes belong to this frame.
                  byte[] returnData = dataQueue.remove();
                  ByteBuffer.wrap(command, HEAD_BYTES + PORT_SIZE_BYTES + TOTAL_SIZE_BYTES + SUM_SIZE_BYTES, total).get(returnData, 0, total);
                  commandCallback.onReceive(returnData, port, total);
                  dataQueue.add(returnData);
                }
                clear();
            }
        }
    }

    /**
     * 数据校验
     */
    private boolean checkData() {
        //校验数据头
        if (command[0] != HEAD) {
            // A wrong head discards the buffer; command[0] was just written in state 0, so this
            // tests the current byte.
            clear();
            return false;
        }
        //校验和校验
        if (commandBuffer.position() >= 7) {
            // The marker is stored as the bytes 0x34 0x12. Any other value drops the header read
            // so far, and the search for 0xFE restarts with the next byte.
            int sum = getInt(command, HEAD_BYTES + PORT_SIZE_BYTES + TOTAL_SIZE_BYTES, SUM_SIZE_BYTES);
            if (sum != SUM){
                Log.e(TAG, "错误的sum");
                clear();
                return false;
            }
        }
        return true;
    }

    public String getHexString(byte[] data, int offset, int dataLen) {
        StringBuilder strBuilder = new StringBuilder();
        for (int i = 0; i < dataLen; i++) {
            String str = Integer.toHexString(data[offset + i] & 0xFF);
            strBuilder.append(((str.length() == 1) ? ("0" + str) : str).toUpperCase() + " ");
        }
        return strBuilder.toString();
    }

    /**
     * Little-endian value of size bytes; for example, 0x34 0x12 with size 2 gives 0x1234.
     */
    public int getInt(byte[] buffer, int offset, int size)
    {
        int value = 0;
        for (int i = 0; i < size; i++)
        {
            value += (buffer[i + offset] & 0x000000FF) << (i * 8);
        }
        return value;
    }

}
