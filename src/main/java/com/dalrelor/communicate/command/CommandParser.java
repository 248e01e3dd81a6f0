/*
 * Reassembles framed device replies from a byte stream that may arrive in chunks of any size, and
 * dispatches each complete frame to a CommandCallback by its command type. readAndParse drives a
 * state machine over one 1 MiB buffer. It checks the head byte, reads the 4-byte little-endian
 * total size, and reads until that many bytes are buffered. Then fireCommandCallback decodes the
 * fixed header and payload, and clear resets for the next frame. State persists between calls, so
 * a frame split across reads completes on a later call, and one instance must be fed one stream in
 * order.
 */
package com.dalrelor.communicate.command;

import android.util.Log;

import com.dalrelor.communicate.command.bean.HJAnalysisData;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class CommandParser {
    /**
     * Field widths in bytes. Their sum, 15, is both the smallest total size validateData accepts
     * and the overhead subtracted from a frame to get its payload length.
     */
    public static final int HEAD_BYTES = 1;
    public static final int DATA_TYPE_BYTES = 1;
    public static final int TOTAL_SIZE_BYTES = 4;
    public static final int RESERVED_FILED_BYTES = 4;
    public static final int COMMAND_TYPE_BYTES = 2;
    public static final int RETURN_CODE_BYTES = 2;
    public static final int SUM_BYTES = 1;



    private static final String TAG = "CommandParser";

    /**
     * Holds the frame being assembled, starting with the head byte; its length (1 MiB) is the
     * largest total size a frame may announce.
     */
    private byte[] command;
    private ByteBuffer commandBuffer;
    /**
     * 0 = waiting for the head byte, 1 = reading the size field, 2 = reading the rest of the
     * frame, 3 = frame complete.
     */
    private int readState = 0;
    private byte sumZero = 0;
    private CommandCallback commandCallback;


    public CommandParser(CommandCallback commandCallback) {
        this.commandCallback = commandCallback;
        command  = new byte[1024 * 1024];
        commandBuffer = ByteBuffer.wrap(command);
        clear();
    }

    public void setCommandCallback(CommandCallback commandCallback) {
        this.commandCallback = commandCallback;
    }

    public interface CommandCallback{

        void onHJAnalysisMessage(int returnVlaue, HJAnalysisData hjAnalysisData);

        void onWatchCountMessage(int returnVlaue, int watchCount, List<Integer> watchList);

        void onStartAnalysis(int returnVlaue);

        void onStopAnalysis(int returnVlaue);

        void onSetAnalysisParams(int returnVlaue);

        void onHeartBeat(int returnVlaue);

        void onGetPicture(int returnVlaue, byte[] jpegData);

        void onGetFace(int returnVlaue, byte[] jpegData);

        void onGetVersion(int returnVlaue, String uiVersion, String hwVersion);

        void onSystemRestart(int returnVlaue);

        void onSetTime(int returnVlaue);

        void onRequestUpdate(int returnVlaue);

        void onSendPackage(int returnVlaue);

        void onUpdateResult(int mainProgress, int subProgress, String describe, int returnVlaue);

        void onSetMac(int returnVlaue);

        void onSetAdvId(int returnVlaue);

        void onGetDeviceInfo(int type, String advId, int returnVlaue);

    }

    /**
     * 清除
     */
    public void clear() {
        // Resets to waiting for a head byte. The array keeps its old bytes, but the next byte
        // stored overwrites index 0 before validateData reads it.
        readState = 0;
        sumZero = 0;
        ((Buffer) commandBuffer).clear();
    }

    /**
     * 读取字节并解析出命令
     */
    public void readAndParse(byte[] bytesIn, int offset, int length) {
        // One pass may advance through several states. When bytes run out mid-state the loop ends
        // and the state is kept, so the next call resumes where this one stopped.
        while (length > 0) {
            //读取命令头
            if (readState == 0) {
                // Only one byte is taken here, so a wrong head byte costs just that byte:
                // validateData clears and the loop tries the next byte as a head.
                commandBuffer.put(bytesIn[offset]);
                length--;
                readState++;
                offset++;
            }
            if (!validateData()) {
                continue;
            }
            //读取命令字节总数
            if (readState == 1) {
                // Reads until 5 bytes are buffered (head plus size). For example, with 2 bytes
                // already held and 10 offered, 3 are taken and the state advances.
                int readBytes = HEAD_BYTES + TOTAL_SIZE_BYTES;
                int needRead = readBytes - commandBuffer.position();
                int canRead = Math.min(needRead, length);
                commandBuffer.put(bytesIn, offset, canRead);
                offset += canRead;
                length -= canRead;
                if (needRead == canRead) {
                    readState++;
                }
            }
            if (!validateData()) {
                continue;
            }
            //读取命令内容
            if (readState == 2) {
                // The size field counts the whole frame including the head, so reading stops once
                // position equals it. validateData has already held it between 15 and
                // command.length, so the put cannot overrun the buffer.
                int readBytes = getInt(command, HEAD_BYTES);
                int needRead = readBytes - commandBuffer.position();
                int canRead = Math.min(needRead, length);
                commandBuffer.put(bytesIn, offset, canRead);
                offset += canRead;
                length -= canRead;
                if (needRead == canRead) {
                    readState++;
                }
            }
            if (!validateData()) {
                continue;
            }
            //命令读取完成，回调
            if (readState == 3) {
                // Fired in the same pass that completed the frame, so bytes left in this chunk
                // start the next frame.
                fireCommandCallback();
                clear();
            }
        }
    }

    /**
     * 数据校验
     */
    private boolean validateData() {
        //校验数据头
        if (command[0] != Command.HEAD) {
            // Any byte other than Command.HEAD in the first slot discards everything buffered.
            clear();
            return false;
        }
        //大小范围校验
        if (commandBuffer.position() >= 5) {
            // Rechecked on every pass once the size field is complete, so a size below 15 or above
            // 1 MiB drops the frame before its body is read.
            int size = getInt(command, 1);
            if (size < HEAD_BYTES + DATA_TYPE_BYTES + TOTAL_SIZE_BYTES + RESERVED_FILED_BYTES + COMMAND_TYPE_BYTES + RETURN_CODE_BYTES + SUM_BYTES || size > command.length) {
                Log.e(TAG, "错误的size:" + size + " command.length:" + command.length);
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

        // The command type is a little-endian 16-bit value at bytes 10–11; every type except
        // 0x0110 (272) and 0x0901 (2305) is logged.
        int commandMark = command[10] & 0xFF | ((command[11] & 0xFF) << 8);
        if (commandMark != 272 && commandMark != 2305){
            Log.e("TAG", "comType ===== " +  commandMark);
        }
        // The high byte is not masked, so it is sign-extended: bytes 0x01 0x00 give 1, while 0xFE
        // 0xFF give -2.
        int returnValue = (command[12] & 0xFF) | (command[13] << 8);
        // Payload length is the frame size minus the 15 fixed bytes. The payload starts at byte
        // 14, so the frame's last byte is left out; for example, a 20-byte frame carries 5 payload
        // bytes.
        int returnDataLength = commandBuffer.position() - HEAD_BYTES - DATA_TYPE_BYTES - TOTAL_SIZE_BYTES - RESERVED_FILED_BYTES - COMMAND_TYPE_BYTES - RETURN_CODE_BYTES - SUM_BYTES;
        byte[] returnData = new byte[returnDataLength];
        if (returnDataLength > 0) {
            ByteBuffer.wrap(command, 14, returnDataLength).get(returnData);
        }
        switch (commandMark) {
            case 0x0101://开始分析
                commandCallback.onStartAnalysis(returnValue);
                break;
            case 0x0102://停止分析
                commandCallback.onStopAnalysis(returnValue);
                break;
            case 0x0103://设置算法参数
                commandCallback.onSetAnalysisParams(returnValue);
                break;
            case 0x0904://设置时间
                commandCallback.onSetTime(returnValue);
                break;
            case 0x0902://获取当前最新一张快照
                // The payload is a 4-byte little-endian image size followed by the image. The
                // callback gets null when the payload is shorter than 4 bytes, the size is not
                // positive, or fewer image bytes follow than announced.
                byte[] retData = null;
                if (returnDataLength < 4) {
                    Log.e(TAG, "returnData.length < 4");
                    commandCallback.onGetPicture(returnValue, retData);
                    break;
                }
                int imageSize = getInt(returnData, 0);
                if (imageSize <= 0) {
                    Log.e(TAG, "imageSize <= 0");
                    commandCallback.onGetPicture(returnValue, retData);
                    break;
                }
                if (returnDataLength - 4 < imageSize) {
                    Log.e(TAG, "returnData.length < 4 + imageSize");
                    commandCallback.onGetPicture(returnValue, retData);
                    break;
                }
                retData = new byte[imageSize];
                // Bytes after the announced image are ignored.
                ByteBuffer.wrap(returnData, 4, imageSize).get(retData);
                commandCallback.onGetPicture(returnValue, retData);
                break;
            case 0x0901://心跳
                commandCallback.onHeartBeat(returnValue);
                break;
            case 0x0903://获取当前最新一张人脸快照
                // retData and imageSize were declared in the 0x0902 case; switch cases share one
                // scope, so they are reused here. Unlike that case, a payload of exactly 4 bytes
                // also yields null.
                retData = null;
                if (returnDataLength <= 4) {
                    Log.e(TAG, "returnData.length < 4");
                    commandCallback.onGetFace(returnValue, retData);
                    break;
                }
                imageSize = getInt(returnData, 0);
                if (imageSize <= 0) {
                    Log.e(TAG, "imageSize <= 0");
                    commandCallback.onGetFace(returnValue, retData);
                    break;
                }
                if (returnDataLength - 4 < imageSize) {
                    Log.e(TAG, "returnData.length < 4 + imageSize");
                    commandCallback.onGetFace(returnValue, retData);
                    break;
                }
                retData = new byte[imageSize];
                ByteBuffer.wrap(returnData, 4, imageSize).get(retData);
                commandCallback.onGetFace(returnValue, retData);
                break;
            case 0x0111://HJ计数信息
                HJAnalysisData analysisData = getAnalysisData(returnData);
                commandCallback.onHJAnalysisMessage(returnValue, analysisData);
                break;
            case 0x0110://获取计数值
                try {
                    // On success the first payload byte, read as a signed byte, is passed as the
                    // count, and the list is always empty. An empty payload throws
                    // ArrayIndexOutOfBoundsException, which is caught, so then no callback is
                    // made.
                    if (returnValue == 0) {
                        int code = returnData[0];
                        List<Integer> countList = new ArrayList<>();
                        commandCallback.onWatchCountMessage(returnValue, code, countList);
                    } else {
                        List<Integer> errorList = new ArrayList<>();
                        commandCallback.onWatchCountMessage(returnValue, 0, errorList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 0x0930:
                commandCallback.onSystemRestart(returnValue);
                break;
            case 0x0905:
                String uiVersion = "";
                String hwVersion = "";
                // Two fixed 20-byte fields, decoded with the platform default charset; any padding
                // bytes stay in the strings. Any other payload length gives two empty strings.
                if (returnDataLength == 40) {
                    uiVersion = new String(returnData, 0, 20);
                    hwVersion = new String(returnData, 20, 20);
                }
                commandCallback.onGetVersion(returnValue, uiVersion, hwVersion);
                break;
            case 0x0933:
                commandCallback.onRequestUpdate(returnValue);
                break;
            case 0x0934:
                commandCallback.onSendPackage(returnValue);
                break;
            case 0x0935:
                int code0 = 1;
                int code1 = -1;
                String message = "";
                // Only a 32-byte payload is decoded: two signed progress bytes, then a 30-byte
                // message. Otherwise 1, -1 and an empty string are reported.
                if (returnDataLength == 32){
                    code0 = returnData[0];
                    code1 = returnData[1];
                    message = new String(returnData, 2, 30);
                }
                commandCallback.onUpdateResult(code0, code1, message, returnValue);
                break;
            case 0x0936:
                commandCallback.onSetMac(returnValue);
                break;
            case 0x0105:
                commandCallback.onSetAdvId(returnValue);
                break;
            case 0x0937:
                int type = 0;
                String getDeviceInfo = "";
                // An 18-byte payload splits into a one-byte type and a 17-byte string; other
                // lengths give type 0 and an empty string.
                if (returnDataLength == 18) {
                    type = returnData[0];
                    getDeviceInfo = new String(returnData, 1, 17);
                }
                commandCallback.onGetDeviceInfo(type, getDeviceInfo, returnValue);
                break;
            // Only logged. Command types not listed in this switch are dropped without a callback.
            case 0x0932:
                //测试UVC回信
                Log.e(TAG, "SYSTEM_TEST_UVC:"+returnValue);
                break;
        }
    }


    /**
     * Decodes the payload in fixed little-endian order: trackId at 0–3, age at 4, gender bit at 5,
     * startTime at 6–13, stayTime at 14–17, careTime at 18–21, isLeave bit at 22, score at 23,
     * faceType at 24, faceWidth at 25–26, faceHeight at 27–28, isRegenize bit at 29. After those
     * come two size-prefixed images, a 2-byte count of 16-byte ID strings, and personId.
     */
    private HJAnalysisData getAnalysisData(byte[] returnData) {
        //分析数据序列化处理
        int readPos = 0;
        HJAnalysisData analysisData = new HJAnalysisData();
        try {
            // readPos is moved past a field before single-byte fields are read at readPos - 1, so
            // after readPos += 5 the age comes from byte 4.
            analysisData.trackId = getInt(returnData, readPos);
            readPos += 5;
            analysisData.age = returnData[readPos - 1];
            readPos++;
            analysisData.gender = (returnData[readPos - 1] & 0x01);
            analysisData.startTime = getLong(returnData, readPos);
            readPos += 8;
            analysisData.stayTime = getInt(returnData, readPos);
            readPos += 4;
            analysisData.careTime = getInt(returnData, readPos);
            readPos += 5;//类型int + 保留1位
            analysisData.isLeave = (returnData[readPos - 1] & 0x01) == 0x01;
            readPos += 1;
            analysisData.score = (returnData[readPos - 1] & 0xFF);
            readPos += 1;
            analysisData.faceType = (returnData[readPos - 1] & 0xFF);
            analysisData.faceWidth = getInt(returnData, readPos, 2);
            readPos += 2;
            analysisData.faceHeight = getInt(returnData, readPos, 2);
            readPos += 3;
            analysisData.isRegenize = (returnData[readPos - 1] & 0x01) == 0x01;
            analysisData.curImageSize = getInt(returnData, readPos);
            readPos += 4;
            // A size of 0 or less skips the image and leaves its array unset; a size running past
            // the end throws and ends decoding.
            if (analysisData.curImageSize > 0) {
                ByteBuffer.wrap(returnData, readPos, analysisData.curImageSize).get(analysisData.curImageData = new byte[analysisData.curImageSize]);
                readPos += analysisData.curImageSize;
            }
            analysisData.registImageSize = getInt(returnData, readPos);
            readPos += 4;
            if (analysisData.registImageSize > 0) {
                ByteBuffer.wrap(returnData, readPos, analysisData.registImageSize).get(analysisData.registImageData = new byte[analysisData.registImageSize]);
                readPos += analysisData.registImageSize;
            }
            analysisData.advIDCnt = getInt(returnData, readPos, 2);
            readPos += 2;
            for (int i = 0; i < analysisData.advIDCnt; i++) {
                String adv = new String(returnData, readPos, 16);
                readPos += 16;
                analysisData.advIDList.add(adv);
            }

            analysisData.personId = getLong(returnData, readPos);


        } catch (Exception e) {
            // Because readPos moves forward before some reads, a value past the end shows the
            // payload ran out.
            if (readPos > returnData.length) {
                Log.e(TAG, "getAnalysisData errer readBytes > returnData.length");
            } else {
                Log.e(TAG, "getAnalysisData errer:" + e.getMessage());
            }
        }finally {
            // Returning from finally means the partly filled object always comes back and no
            // exception leaves this method.
            return analysisData;
        }
    }

    /**
     * Little-endian value of size bytes; for example, 0x34 0x12 with size 2 gives 0x1234. With
     * size 4 the top byte lands in the sign bit.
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

    /**
     * Fixed 4-byte little-endian read: 0x0F 0x00 0x00 0x00 gives 15, while four 0xFF bytes give
     * -1.
     */
    public int getInt(byte[] buffer, int offset)
    {
        return ((buffer[offset + 0] & 0x000000FF) + ((buffer[offset + 1] & 0x000000FF) << 8)
                + ((buffer[offset + 2] & 0x000000FF) << 16) + ((buffer[offset + 3] & 0x000000FF) << 24));
    }

    /**
     * 8-byte little-endian read. Each byte is masked and widened to long before shifting, so
     * shifts of 32 and above keep their bits.
     */
    public long getLong(byte[] buffer, int offset)
    {
        return (buffer[offset + 0] & 0x00000000000000FF) + ((long) (buffer[offset + 1] & 0x00000000000000FF) << 8)
                + ((long) (buffer[offset + 2] & 0x00000000000000FF) << 16) + ((long) (buffer[offset + 3] & 0x00000000000000FF) << 24)
                + ((long) (buffer[offset + 4] & 0x00000000000000FF) << 32) + ((long) (buffer[offset + 5] & 0x00000000000000FF) << 40)
                + ((long) (buffer[offset + 6] & 0x00000000000000FF) << 48) + ((long) (buffer[offset + 7] & 0x00000000000000FF) << 56);
    }

    /**
     * Formats bytes as uppercase two-digit hex, each followed by a space; for example, 0x0A, 0xFF
     * gives "0A FF ".
     */
    public String getHexString(byte[] data, int offset, int dataLen) {
        StringBuilder strBuilder = new StringBuilder();
        for (int i = 0; i < dataLen; i++) {
            String str = Integer.toHexString(data[offset + i] & 0xFF);
            strBuilder.append(((str.length() == 1) ? ("0" + str) : str).toUpperCase() + " ");
        }
        return strBuilder.toString();
    }

}
