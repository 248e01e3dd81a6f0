/*
 * Builds byte packets for a device protocol. Each public factory picks a data type and a 16-bit
 * command code, lays out a fixed-size payload, and hands it to one of two getCommandData
 * overloads. Those overloads prepend a 14-byte header starting with HEAD and end the packet with a
 * checksum byte that makes all bytes sum to zero modulo 256. Multi-byte fields written through
 * ByteBuffer are little-endian. startVideoStreamCommand and stopVideoStreamCommand return raw
 * arrays built without that header or checksum. startVideoStreamCommand reads the public,
 * non-final sg_video_desc at call time.
 */
package com.dalrelor.communicate.command;

import com.dalrelor.communicate.command.bean.CmdVencCfg;
import com.dalrelor.communicate.command.bean.VencRcCbr;
import com.dalrelor.communicate.command.bean.VencRcFixQp;
import com.dalrelor.communicate.command.bean.VencRcVbr;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 封装命令相关的类
 *
 */
public class Command {
    public static final byte HEAD = (byte) 0xFB;            //  包头
    public static final byte START_DEFAULT_RC_PARAM = 1;    //  出图时使用默认码率参数

    /**
     * Together these make 15 bytes: the builders write 14 header bytes, and the checksum byte
     * fills the fifteenth.
     */
    public static final int MSG_HDR_LEN = 8;    //  8 bytes
    public static final int TP_HDR_LEN = 7;     //  7 bytes

    public static final int CODEC_H264 = 0;     //  H264 编码
    public static final int CODEC_H265 = 1;     //  H265 编码
    public static final int CODEC_MJPEG = 2;    //  MJPEG 编码

    public static final byte ANALYSIS_DATA_TYPE = 1;
    public static final byte SYSTEM_DATA_TYPE = 9;

    public static final byte[] DATA_TYPES = {ANALYSIS_DATA_TYPE, SYSTEM_DATA_TYPE
    };

    public static final short HJ_WATCH_COUNT_MESSAGE = 0x0110;  //  实时人数数据
    public static final short HJ_ANALYSIS_MESSAGE = 0x0111;     //  算法数据
    public static final short HEART_BEAT = 0x0901;              //  心跳确认命令
    public static final short GET_PICTURE = 0x0902;             //  获取人像照片
    public static final short GET_FACE = 0x0903;                //  获取人脸照片
    public static final short SYSTEM_RESTART = 0x0930;          //  系统重启命令
    public static final short HJ_CONFIG_VIDEO_STREAM = 0x0931;  //  配置视频流格式和码率
    public static final short SYSTEM_TEST_UVC = 0x0932;         //  开启或关闭测试uvc能否正常出图
    public static final short SYSTEM_REQUEST_UPDATE = 0x0933;   //  申请更新
    public static final short SYSTEM_SEND_UPDATE_PACKAGE = 0x0934;//服务器发送的更新包
    public static final short SYSTEM_UPDATE_RESULT = 0x0935;    //  更新结果
    public static final short SYSTEM_SET_MAC = 0x0936;          //  设置Mac
    public static final short SYSTEM_GET_DEVICEID = 0x0937;     //  获取贸易设备ID

    // 算法参数相关命令
    public static final short START_ANALYSIS = 0x0101;          //  算法部分数据推送开
    public static final short STOP_ANALYSIS = 0x0102;           //  算法部分数据推送关
    public static final short SET_ANALYSIS = 0x0103;            //  设置算法参数
    public static final short SET_MESSAGE_ID = 0x0105;          //  设置广播id
    public static final short SET_TIME = 0x0904;

    public static final short CMD__STREAM_START = 0x0201;       //  开始视频流

    public static final short CMD__STREAM_STOP = 0x0202;        //  停止视频流

    public static final short GET_VERSION = 0x0905;             //  获取版本号

    public static final int H264_baseline = 0;
    public static final int H264_main = 1;
    public static final int H264_high = 2;
    public static final int H265_main = 0;
    public static final int MJPEG_baseline = 0;

    public static final int RC_FIXQP = 0;
    public static final int RC_VBR = 1;
    public static final int RC_CBR = 2;

    static VencRcFixQp sg_fixQp_h264_default = new VencRcFixQp(25, 30, 32);
    static VencRcVbr sg_vbr_h264_default = new VencRcVbr(1024, 24, 51, 24, 51);
    static VencRcCbr sg_cbr_h264_default = new VencRcCbr(512, 24, 51, 24, 51);

    static VencRcFixQp sg_fixQp_h265_default = new VencRcFixQp(25, 30, 32);
    static VencRcVbr sg_vbr_h265_default = new VencRcVbr(1024, 24, 51, 24, 51);
    static VencRcCbr sg_cbr_h265_default = new VencRcCbr(512, 24, 51, 24, 51);

    static VencRcFixQp sg_fixQp_mjpeg_default = new VencRcFixQp(85, 0, 0);
    private static VencRcVbr sg_vbr_mjpeg_default = new VencRcVbr(4096, 65, 88, 0, 0);
    private static VencRcCbr sg_cbr_mjpeg_default = new VencRcCbr(2048, 50, 88, 0, 0);
    private static CmdVencCfg sg_video_h264_desc = new CmdVencCfg(H264_baseline, 1, 1280, 720, 30, 15, RC_VBR, sg_fixQp_h264_default, sg_vbr_h264_default, sg_cbr_h264_default);
    static CmdVencCfg sg_video_h265_desc = new CmdVencCfg(CODEC_H265, H265_main, 1280, 720, 30, 15, RC_VBR, sg_fixQp_h265_default, sg_vbr_h265_default, sg_cbr_h265_default);
    static CmdVencCfg sg_video_mjpeg_desc = new CmdVencCfg(CODEC_MJPEG, MJPEG_baseline, 640,360, 30, 15, RC_VBR, sg_fixQp_mjpeg_default, sg_vbr_mjpeg_default, sg_cbr_mjpeg_default);
    /**
     * startVideoStreamCommand reads this descriptor and none of the other three, so reassigning it
     * or changing its fields changes every later start packet.
     */
    public static CmdVencCfg sg_video_desc = new CmdVencCfg(CODEC_H264, H264_main, 640,360, 30, 15, RC_FIXQP, sg_fixQp_h264_default, sg_vbr_h264_default, sg_cbr_h264_default);



    /**
     * 开启视频流命令
     */
    public static byte[] startVideoStreamCommand(int dev_id) {
        // 57 bytes fit the largest layout: 9 bytes of leading fields, then seven 4-byte ints (37),
        // then five ints for VBR or CBR (57). FIXQP writes three ints and leaves the last 8 bytes
        // zero.
        byte[] data = new byte[57];
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        // Little-endian order puts CMD__STREAM_START 0x0201 at offsets 1 and 2 as bytes 0x01,
        // 0x02.
        byteBuffer.put((byte) 0x0);
        byteBuffer.putShort(CMD__STREAM_START);
        byteBuffer.putShort((short) 0);
        // dev_id is cut to its low 16 bits.
        byteBuffer.putShort((short) dev_id);  // dev_id
        byteBuffer.putShort((short) 0);
        byteBuffer.putInt(sg_video_desc.codec);            // codec
        byteBuffer.putInt(sg_video_desc.profile);          // profile
        byteBuffer.putInt(sg_video_desc.width);
        byteBuffer.putInt(sg_video_desc.height);
        byteBuffer.putInt(sg_video_desc.gop);
        byteBuffer.putInt(sg_video_desc.framerate);
        byteBuffer.putInt(sg_video_desc.rc_type); // rate-control mode
        // Only the block matching rc_type is written; any other rc_type value writes nothing more,
        // leaving the last 20 bytes zero.
        switch (sg_video_desc.rc_type) {
            case RC_FIXQP:
                byteBuffer.putInt(sg_video_desc.fixQp.IQp);
                byteBuffer.putInt(sg_video_desc.fixQp.PQp);
                byteBuffer.putInt(sg_video_desc.fixQp.BQp);
                break;
            case RC_VBR:
                byteBuffer.putInt(sg_video_desc.vbr.max_bitrate);
                byteBuffer.putInt(sg_video_desc.vbr.minIQp);
                byteBuffer.putInt(sg_video_desc.vbr.maxIQp);
                byteBuffer.putInt(sg_video_desc.vbr.minQp);
                byteBuffer.putInt(sg_video_desc.vbr.maxQp);
                break;
            case RC_CBR:
                byteBuffer.putInt(sg_video_desc.cbr.avg_bitrate);
                byteBuffer.putInt(sg_video_desc.cbr.minIQp);
                byteBuffer.putInt(sg_video_desc.cbr.maxIQp);
                byteBuffer.putInt(sg_video_desc.cbr.minQp);
                byteBuffer.putInt(sg_video_desc.cbr.maxQp);
                break;
        }

        return data;
    }

    /**
     * 配置视频流
     * @param sync
     * @param start
     * @param fps
     * @param times
     * @return
     */
    public static byte[] configVideoStreamCommand(boolean sync, int start, int fps, int times) {

        // Produces a 20-byte packet: 14 header bytes, five zero payload bytes because the empty
        // array writes nothing, and one checksum byte.
        return getCommandData(SYSTEM_DATA_TYPE, HJ_CONFIG_VIDEO_STREAM, 5, new Object[]{});
    }

    /**
     * 停止获取视频流
     *
     * @return
     */
    public static byte[] stopVideoStreamCommand() {
        // Raw 5-byte array with bytes 1 and 2 set to 2, which is CMD__STREAM_STOP 0x0202 in
        // little-endian at the same offsets startVideoStreamCommand uses for its command; no
        // header or checksum is added.
        byte[] data = new byte[5];
        data[1] = 2;
        data[2] = 2;
        return data;
    }

    /**
     * 设置推流时间间隔
     * @param time
     * @return
     */
    public static byte[] setWatchCountInterval(int time) {
        int len = 36;
        byte[] data = new byte[len];
        // The first payload byte is 16 here and 1 in setAnalysisParamsCommand; both use
        // SET_ANALYSIS with a 36-byte payload.
        data[0] = 16;
        // The interval goes into bytes 5 and 6, little-endian, low 16 bits only: time 300 (0x012C)
        // gives 0x2C, then 0x01.
        data[5] = (byte) (time & 0xff);
        data[6] = (byte) ((time >> 8) & 0xff);
        // Wrapping data in an Object[] passes it as the varargs array itself, so param holds
        // exactly one byte[] element.
        return getCommandData(ANALYSIS_DATA_TYPE, SET_ANALYSIS, len, new Object[]{data});
    }

    /**
     * 开始分析算法
     *
     * @return
     */
    public static byte[] startAnalysisCommand() {

        return getCommandData(ANALYSIS_DATA_TYPE, START_ANALYSIS);
    }

    /**
     * 取消分析算法
     *
     * @return
     */
    public static byte[] stopAnalysisCommand() {

        return getCommandData(ANALYSIS_DATA_TYPE, STOP_ANALYSIS);// stopAnalysis
    }

    /**
     * 设置算法参数
     *
     * @return
     */
    public static byte[] setAnalysisParamsCommand(boolean enable) {
        int len = 36;
        byte[] data = new byte[len];
        data[0] = 1;
        // Byte 4 carries the flag; every payload byte other than 0 and 4 stays zero.
        data[4] = enable ? (byte) 1 : 0;
        return getCommandData(ANALYSIS_DATA_TYPE, SET_ANALYSIS, len, new Object[]{data});
    }

    /**
     * @param id
     * @return
     */
    public static byte[] setAdvIdCommand(String id) {
        int len = 17;
        byte[] data = new byte[len];
        // getBytes uses the platform default charset. The id is cut to 16 bytes or zero-padded,
        // and byte 16 is always set to 1.
        byte[] adv_id = id.getBytes();
        System.arraycopy(adv_id, 0, data, 0, adv_id.length > 16 ? 16 : adv_id.length);
        data[16] = 1;
        return getCommandData(ANALYSIS_DATA_TYPE, SET_MESSAGE_ID, len, new Object[]{data});
    }

    /**
     * 设置系统时间
     * @param time
     * @return
     */
    public static byte[] setSystemTimeCommand(String time){
        int len = 19;
        byte[] data = new byte[len];
        byte[] t = time.getBytes();
        // Longer strings are cut to 19 bytes; shorter ones are zero-padded.
        System.arraycopy(t, 0, data, 0, t.length > 19 ? 19 : t.length);
        return getCommandData(SYSTEM_DATA_TYPE, SET_TIME, len, new Object[]{data});
    }

    /**
     * 获取版本
     * @return
     */
    public static byte[] getVersionCommand() {
        return getCommandData(SYSTEM_DATA_TYPE, GET_VERSION);
    }

    /**
     * 获取重启
     * @return
     */
    public static byte[] getRestartCommand() {
        return getCommandData(SYSTEM_DATA_TYPE, SYSTEM_RESTART);
    }

    /**
     * 获取照片
     * @return
     */
    public static byte[] getPictureCommand() {
        return getCommandData(SYSTEM_DATA_TYPE, GET_PICTURE);
    }

    /**
     * 获取人脸
     * @return
     */
    public static byte[] getFaceCommand() {
        return getCommandData(SYSTEM_DATA_TYPE, GET_FACE);
    }

    /**
     * 申请更新命令
     * @param type
     * @param fileSize
     * @param md5
     * @param snValue
     * @return
     */
    public static byte[] requestUpdateCommand(int type, int fileSize, String md5, byte[] snValue) {

        // Payload layout is 1 type byte, a 4-byte little-endian fileSize, 30 md5 bytes, then
        // snValue. 1+4+30 = 35 leaves 32 bytes, so an snValue longer than 32 bytes throws
        // BufferOverflowException, and a shorter one leaves trailing zeros.
        int len = 67;
        byte[] data = new byte[len];
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.put((byte) type);
        byteBuffer.putInt(fileSize); // 4bytes
        byte[] md5bytes = md5.getBytes();
        int md5len = md5bytes.length > 30? 30: md5bytes.length;
        // A separate 30-byte buffer keeps the field width fixed when md5 yields fewer than 30
        // bytes.
        byte[] md5Data = new byte[30];
        System.arraycopy(md5bytes, 0, md5Data, 0, md5len);
        byteBuffer.put(md5Data, 0, 30); // md5 30bytes
        byteBuffer.put(snValue,0,snValue.length);  // snValue 32bytes
        return getCommandData(SYSTEM_DATA_TYPE, SYSTEM_REQUEST_UPDATE, len, new Object[]{data});
    }

    /**
     * 发送更新包
     *
     * @param md5
     * @param offset
     * @param dataLen
     * @param updateData
     * @return
     */
    public static byte[] getSendPackageCommand(String md5, int offset, int dataLen, byte[] updateData) {

        // 30 md5 bytes, then offset at 30, dataLen at 34 and updateData from 38, so the payload
        // length grows with updateData.
        int len = 30 + 8 + updateData.length;
        byte[] data = new byte[len];
        byte[] md5bytes = md5.getBytes();
        System.arraycopy(md5bytes, 0, data, 0, md5bytes.length > 30 ? 30 : md5bytes.length);

        byte[] offsetB = JKConvert.intToBytes(offset);
        System.arraycopy(offsetB,0,data,30,4);

        byte[] dataLenB = JKConvert.intToBytes(dataLen);
        System.arraycopy(dataLenB,0,data, 34,4);
        System.arraycopy(updateData, 0, data, 38, updateData.length);
        return getCommandData(SYSTEM_DATA_TYPE, SYSTEM_SEND_UPDATE_PACKAGE, len, new Object[]{data});
    }

    /**
     * 设置mac
     * @param mac
     * @param isMd5
     * @return
     */
    public static byte[] setMacCommand(String mac, boolean isMd5){

        int len = 1 + 17;
        byte[] data = new byte[len];
        // Byte 0 is the isMd5 flag. The mac string follows in up to 17 bytes, zero-padded or cut.
        data[0] = isMd5? (byte)1: 0;

        byte[] macByte = mac.getBytes();
        System.arraycopy(macByte, 0, data, 1, macByte.length > (len - 1) ? (len - 1) : macByte.length);
        return getCommandData(SYSTEM_DATA_TYPE, SYSTEM_SET_MAC, len, new Object[]{data});
    }

    /**
     * 获取设备id
     * @return
     */
    public static byte[] getDeviceIdCommand() {
        return getCommandData(SYSTEM_DATA_TYPE, SYSTEM_GET_DEVICEID);
    }

    /**
     * 生成无参数的命令包，最后一个字节为校验和
     * @param dataType
     * @param command
     * @return
     */
    private static byte[] getCommandData(byte dataType, int command) {
        // Fixed 15-byte packet: HEAD, a 4-byte length of 15, four zero bytes, the data type, a
        // 2-byte command, two zero bytes, then the checksum.
        int const_len = MSG_HDR_LEN + TP_HDR_LEN;
        byte[] writeBuf = new byte[const_len];
        ByteBuffer byteBuffer = ByteBuffer.wrap(writeBuf);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.put(HEAD); //  0xFB
        byteBuffer.putInt(const_len);    //  4byte
        byteBuffer.putInt(0x00);  //  4byte
        byteBuffer.put(dataType); //  1byte
        byteBuffer.putShort((short) command);
        byteBuffer.put((byte) 0x0); //  1byte
        byteBuffer.put((byte) 0x0); //  1byte
        byte left = 0x0;
        // Byte addition wraps, so left is the sum of the first 14 bytes modulo 256. For
        // GET_VERSION with type 9: 251+15+9+5+9 = 289, which wraps to 33. The checksum is then
        // 256-33 = 223 (0xDF), and the total 512 is zero modulo 256.
        for (int i = 0; i < const_len - 1; i++) {
            left += writeBuf[i];
        }
        // Casting 256 - left to byte gives the negation of left modulo 256, which still holds when
        // left is negative as a signed byte.
        byteBuffer.put((byte) (256 - left));    //  1byte

        return writeBuf;
    }

    /**
     * 生成带参数的命令包，最后一个字节为校验和
     * @param dataType
     * @param command
     * @param len
     * @param param
     * @return
     */
    private static byte[] getCommandData(byte dataType, int command, int len, Object... param) {
        // packageLen counts header, payload and checksum, and it is the value written into the
        // length field.
        int packageLen = MSG_HDR_LEN + TP_HDR_LEN + len;
        byte[] data = new byte[packageLen];
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        byteBuffer.put(HEAD);
        byteBuffer.putInt(packageLen);
        byteBuffer.putInt(0);
        byteBuffer.put(dataType);
        byteBuffer.putShort((short) command);
        byteBuffer.put((byte) 0x0);
        byteBuffer.put((byte) 0x0);
        // Integers are written as 4 little-endian bytes and byte arrays as they are; other types
        // are skipped. Space left unwritten stays zero, and writing more than len bytes throws
        // BufferOverflowException before the checksum is placed.
        for (Object obj : param) {
            if (obj instanceof Integer) {
                Integer value = (Integer) obj;
                byteBuffer.putInt(value);
            } else if (obj instanceof byte[]) {
                byteBuffer.put((byte[]) obj);
            }
        }

        byte left = 0x0;
        for (int i = 0; i < packageLen - 1; i++) {
            left += data[i];
        }
        // Same checksum rule as the no-parameter overload. It lands at packageLen - 1 because the
        // header takes 14 bytes and the payload exactly len.
        byteBuffer.put((byte) (256 - left));

        return data;
    }
}
