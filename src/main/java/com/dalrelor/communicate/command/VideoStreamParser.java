/*
 * Cuts JPEG images out of a byte stream using their start marker FF D8 and end marker FF D9.
 * readAndParse runs a byte-at-a-time state machine that keeps its state between calls, so an image
 * may span many chunks. Each complete image, markers included, is copied out to onGetFrame and the
 * 1 MiB buffer is reset.
 */
package com.dalrelor.communicate.command;

import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class VideoStreamParser {

    private static final String TAG = "VideoStreamParser";

    private byte[] command;
    private ByteBuffer commandBuffer;
    /**
     * 0 and 1 = expecting FF then D8, 2 = copying image bytes until an FF, 3 = the byte after FF
     * decides whether the image ended.
     */
    private int readState = 0;
    private VideoStreamCallback commandCallback;

    public VideoStreamParser(VideoStreamCallback commandCallback) {
        this.commandCallback = commandCallback;
        command  = new byte[1024 * 1024];
        commandBuffer = ByteBuffer.wrap(command);
        clear();
    }

    public interface VideoStreamCallback{
        void onGetFrame(byte[] data, int len);
    }

    private static final byte HEAD1 = (byte)0xFF;
    private static final byte HEAD2 = (byte)0xD8;
    private static final byte END1 = (byte)0xFF;
    private static final byte END2 = (byte)0xD9;


    /**
     * 清除
     */
    public void clear() {
        readState = 0;
        ((Buffer) commandBuffer).clear();
    }

    /**
     * 读取字节并解析出命令
     */
    public void readAndParse(byte[] bytesIn, int offset, int length) {
        while (length > 0) {
            //读取命令头 [0xFF 0xD8]
            if (readState == 0) {
                commandBuffer.put(bytesIn[offset++]);
                length--;
                readState++;
                if (!validateData()) {
                    continue;
                }
            }
            // Each state consumes one byte and may fall through to the next in the same pass, so
            // each one checks that input remains.
            if (readState == 1 && length > 0) {
                commandBuffer.put(bytesIn[offset++]);
                length--;
                readState++;
                if (!validateData()) {
                    continue;
                }
            }
            //读命令数据直到[0xFF 0xD9]
            if (readState == 2 && length > 0) {
                byte data = bytesIn[offset++];
                commandBuffer.put(data);
                length--;
                // An image that fills the 1 MiB buffer without reaching an end marker is
                // discarded, and the search for FF D8 starts over.
                if (commandBuffer.position() >= command.length) {
                    clear();
                } else if (data == END1) {
                    readState++;
                }
            }
            if (readState == 3 && length > 0) {
                byte data = bytesIn[offset++];
                commandBuffer.put(data);
                length--;
                // For example, FF D8, then 96 bytes, then FF D9 delivers a 100-byte array. Any
                // other byte after FF is kept as image data and copying resumes.
                if (data == END2) {
                    fireCommandCallback();
                    clear();
                } else if (commandBuffer.position() >= command.length) {
                    clear();
                } else {
                    readState--;
                }
            }
        }
    }

    /**
     * 数据校验
     */
    private boolean validateData() {
        //校验数据头第一个字节
        if (command[0] != HEAD1) {
            clear();
            return false;
        }else{
            //校验数据头第二个字节
            if (commandBuffer.position() >= 2 && command[1] != HEAD2) {
                // A mismatch in the second byte discards both bytes, and matching restarts with
                // the next input byte.
                clear();
                return false;
            }
        }

        return true;
    }


    /**
     * 回调
     */
    private void fireCommandCallback() {
        if (commandCallback == null) {
            Log.e(TAG, "null callback");
            return;
        }
        // Copied into a fresh array because the buffer is reused for the next image.
        byte[] returnData = new byte[commandBuffer.position()];
        ByteBuffer.wrap(command, 0, commandBuffer.position()).get(returnData, 0, commandBuffer.position());
        commandCallback.onGetFrame(returnData, commandBuffer.position());
    }








}
