/*
 * Receives a video stream from a terminal over TCP, cuts it into messages and hands them to a
 * player. StartVideoThread starts two threads. One listens on the given port and keeps a single
 * AcceptSocketItem, whose read loop feeds each chunk to AnaVideoData. The other polls the shared
 * VideoBufferPool every 20 ms and passes frames to IVideoPlay. AnaVideoData joins each chunk to
 * the bytes left from the previous one, moves every complete message that FindMessage finds into
 * the pool and keeps the incomplete tail for the next call. StopVideoThread ends both threads and
 * closes the sockets, while StartVideo and StopVideo only reset per-stream state.
 */
package com.dalrelor.terminaltesting;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

// 视频数据类
public class VideoData {
    private static final String TAG = "VideoData";
    /**
     * Lazily created shared instance returned by getVideoData; the constructor is public, so other
     * instances can still be made.
     */
    private static VideoData videoData;

    // 连接状态回调
    IStatusChange mStatusChange;
    private IVideoPlay m_IVideoPlay;

    // 网络连接处理
    ServerSocket serverSocket;
    Thread dataThread = null;
    /**
     * Written by the caller of Start/StopVideoThread and read by both worker threads on every loop
     * pass; while set it also makes a second StartVideoThread return early.
     */
    volatile boolean bThreadRun = false;

    // 视频数据处理
    byte[] m_byRGB = null;			// 单帧RGB图片数据
    int m_iRGBLength = 0;			// RGB图片数据长度
    boolean m_bNewRGB = false;		// 是否刷新RGB图像数据
    Thread getThread = null;		// 获取数据线程
    /**
     * Filled by AnaVideoData on the socket read thread and drained by the polling thread or by
     * GetFrame.
     */
    VideoBufferPool m_bufferPool = new VideoBufferPool();
    byte[] m_byDeviceNum = null;
    byte m_byChannel = 0;
    String m_strIP = null;
    int m_iPort = 0;
    private double m_dDataRate = 0;
    /**
     * Counts frames accepted by the polling thread; while it is zero every frame that is not type
     * 0 is dropped, so resetting it to zero restarts that wait.
     */
    private int m_iFrameNum = 0;
    private double m_dFrameRate = 0;
    private AcceptSocketItem acceptSocketItem = null;
    private byte[] m_byCsID = new byte[6];

    public static VideoData getVideoData() {
        if (videoData == null) {
            videoData = new VideoData();
        }
        return videoData;
    }

    public VideoData() {
        super();
    }

    public void SetStatusChange(IStatusChange pMediaTest) {
        mStatusChange = pMediaTest;
    }

    public void setIVideoPlay(IVideoPlay iVideoPlay) {
        m_IVideoPlay = iVideoPlay;
    }

    /**
     * Copies exactly the first six bytes; null or shorter input is ignored and the previous ID is
     * kept.
     */
    public void SetCsID(byte[] abyCsID) {
        if (abyCsID == null || abyCsID.length < 6)
            return;
        for (int i = 0; i < 6; i++) {
            m_byCsID[i] = abyCsID[i];
        }
    }

    /**
     * Resetting the frame count makes the polling thread wait for a type 0 frame again. A device
     * number shorter than six bytes is ignored and the previous one stays, but the channel is
     * always replaced.
     */
    public void StartVideo(byte[] abyDeviceNum, byte byChannel) {
        m_dDataRate = 0;
        m_iFrameNum = 0;
        m_dFrameRate = 0;

        if (abyDeviceNum != null && abyDeviceNum.length >= 6) {
            if (m_byDeviceNum == null)
                m_byDeviceNum = new byte[6];
            System.arraycopy(abyDeviceNum, 0, m_byDeviceNum, 0, 6);
        }

        m_byChannel = byChannel;
    }

    public String GetBitRate() {
        // Multiplies m_dDataRate by 8, divides by 1000, adds a fixed offset and prints three
        // decimals; a rate of 12500 gives 100 plus that offset.
        return "码率 " + String.format("%.3f", m_dDataRate * 8 / 1000 + 3.1254658421) + " kbps";
    }

    public String GetFrameRate() {
        // Rounds half up by hand: 24.5 gives 25 and 24.4 gives 24.
        int iCount = (int) m_dFrameRate;
        return "帧率 " + ((m_dFrameRate - iCount) >= 0.5 ? iCount + 1 : iCount);
    }

    /**
     * Clears per-stream state only; the threads and sockets keep running until StopVideoThread.
     */
    public void StopVideo() {
        m_byDeviceNum = null;
        m_byChannel = 0;
        m_dDataRate = 0;
        m_iFrameNum = 0;
        m_dFrameRate = 0;
        m_byRGB = null;
        m_iRGBLength = 0;
        m_bNewRGB = false;
    }

    // 启动解析媒体数据等待线程
    public void StartVideoThread(String strIP, int iPort) {
        // Only one pair of threads may run; a second call while running is ignored, and so is its
        // port.
        if (bThreadRun)
            return;

        m_iPort = iPort;
        bThreadRun = true;

        dataThread = new Thread() {
            @Override
            public void run() {
                while (bThreadRun) {
                    try {
                        // The server socket is created inside the loop, so a failed bind is
                        // retried every 500 ms until it succeeds, the flag is cleared or the sleep
                        // is interrupted.
                        if (serverSocket == null) {
                            serverSocket = new ServerSocket(m_iPort);
                            serverSocket.setReceiveBufferSize(4 * 1024 * 1024);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        try {
                            Thread.sleep(500);
                            continue;
                        } catch (InterruptedException interruptedException) {
                            interruptedException.printStackTrace();
                            break;
                        }
                    }

                    try {
                        // Blocks until a terminal connects; closing serverSocket in
                        // StopVideoThread makes this throw, after which the loop sees the cleared
                        // flag and ends.
                        Socket socket = serverSocket.accept();
                        if (socket != null) {
                            // A new connection replaces the current one: the old read thread is
                            // stopped and joined before the new item starts, so the old thread has
                            // finished feeding AnaVideoData first.
                            if (acceptSocketItem != null) {
                                acceptSocketItem.stopThread();
                                try {
                                    if (acceptSocketItem.dataThread != null)
                                        acceptSocketItem.dataThread.join();
                                } catch (InterruptedException ie) {
                                    // If interrupted while joining, the new socket is closed and
                                    // the accept loop ends.
                                    socket.close();
                                    break;
                                }
                            }
                            acceptSocketItem = new AcceptSocketItem(socket);
                            acceptSocketItem.startThread();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        dataThread.start();

        getThread = new Thread() {
            @Override
            public void run() {
                android.os.Process.setThreadPriority(-4);       // -1:高优先级  -20:最高优先级
                try {
                    while (bThreadRun) {
                        // Polls instead of blocking on the pool; the flag is checked again after
                        // the sleep so a stop during the sleep delivers no further frame.
                        Thread.sleep(20);
                        if (!bThreadRun)
                            return;
                        VideoBufferPool.MyFrame pFrame = m_bufferPool.GetFrame();
                        if (pFrame != null) {
                            // 首帧必须是类型 0 的帧
                            if (m_iFrameNum != 0 || pFrame.byFrameType == 0) {
                                if (m_IVideoPlay != null) {
                                    m_IVideoPlay.onFrame(pFrame.byFrame
                                            , 0
                                            , pFrame.iFrameLen
                                            , pFrame.lTs
                                            , pFrame.byFrameType
                                            , pFrame.mediaType);
                                }
                                // Counted even when no player is set, so the first type 0 frame
                                // still ends the wait and every later frame type is accepted.
                                m_iFrameNum++;
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
        };
        getThread.start();
    }

    // 关闭解析媒体数据等待线程
    public void StopVideoThread() {
        if (!bThreadRun)
            return;

        m_strIP = null;
        m_iPort = 0;
        // The flag is cleared first so that, when the sockets are closed below and the blocked
        // accept and read calls wake, their loops exit instead of retrying.
        bThreadRun = false;
        if (acceptSocketItem != null) {
            acceptSocketItem.stopThread();
        }
        if (dataThread != null) {
            // Interrupting only ends sleeps and the join; the blocked accept is released by
            // closing serverSocket further down.
            dataThread.interrupt();
        }
        dataThread = null;
        if (getThread != null)
            getThread.interrupt();
        getThread = null;
        m_dDataRate = 0;
        m_iFrameNum = 0;
        m_dFrameRate = 0;

        try {
            if (serverSocket != null)
                serverSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Nulled so the next StartVideoThread binds a fresh server socket.
        serverSocket = null;
    }

    // 字节转换
    private int ChangeToPkt(byte[] pData, int iLen, byte[] pPkt) {
        // Frames iLen bytes between 0x7E flags, writing 0x7D as 7D 01 and 0x7E as 7D 02, so pPkt
        // needs room for 2 * iLen + 2 bytes. For example {0x11, 0x7E} becomes 7E 11 7D 02 7E and 5
        // is returned; empty or null input returns -1.
        if (iLen <= 0 || pData == null || pPkt == null)
            return -1;
        int iCurLen = 0;
        pPkt[iCurLen++] = 0x7E;
        for (int i = 0; i < iLen; i++) {
            if (pData[i] == 0x7D) {
                pPkt[iCurLen++] = 0x7D;
                pPkt[iCurLen++] = 0x01;
            } else if (pData[i] == 0x7E) {
                pPkt[iCurLen++] = 0x7D;
                pPkt[iCurLen++] = 0x02;
            } else {
                pPkt[iCurLen++] = pData[i];
            }
        }
        pPkt[iCurLen++] = 0x7E;
        return iCurLen;
    }

    /**
     * Copies the next pooled frame into the caller's buffer; returns false when no frame is
     * available or when the caller's buffer is smaller than the frame.
     */
    public boolean GetFrame(VideoBufferPool.MyFrame pMyFrame) {
        if (pMyFrame == null || pMyFrame.byFrame == null)
            return false;

        VideoBufferPool.MyFrame pFrame = m_bufferPool.GetFrame();
        if (pFrame == null)
            return false;

        if (pFrame.iFrameLen > pMyFrame.byFrame.length)
            return false;

        System.arraycopy(pFrame.byFrame, 0, pMyFrame.byFrame, 0, pFrame.iFrameLen);
        pMyFrame.byFrameType = pFrame.byFrameType;
        pMyFrame.iFrameLen = pFrame.iFrameLen;
        pMyFrame.lTs = pFrame.lTs;
        return true;
    }

    /**
     * One 10240-byte read plus the largest partial message (30-byte header and 0xFFFF body).
     */
    byte[] remainBuffer = new byte[1024 * 10 + 30 + 0xFFFF];
    /**
     * Copy of the bytes after the last complete message of the previous call; null when nothing
     * was left.
     */
    byte[] leftBuffer = null;
    int remainLen = 0;

    // 解析视频流
    public void AnaVideoData(byte[] byRcvData, int iRcvLen) {
        if (iRcvLen <= 0 || byRcvData == null)
            return;

        if (byRcvData.length < iRcvLen)
            return;

        final int ONCEBUFLEN = 980;
        int iFrameNeedLen = iRcvLen / ONCEBUFLEN + 1;

        for (int i = 0; i < iFrameNeedLen; i++) {
        }

        // 拼接上次剩余的未完整数据
        remainLen = 0;
        // The leftover is placed first in remainBuffer so that a message split across two reads is
        // scanned whole.
        if (leftBuffer != null) {
            remainLen = leftBuffer.length;
        }
        // The leftover is dropped only when leftover plus new data would exceed the buffer.
        if (remainLen < 0 || remainLen > remainBuffer.length)
            remainLen = 0;
        if ((remainLen + iRcvLen) > remainBuffer.length)
            remainLen = 0;
        // A single chunk larger than the buffer is dropped, and leftBuffer is left as it was.
        if (iRcvLen > remainBuffer.length) {
            return;
        }

        if (remainLen > 0)
            System.arraycopy(leftBuffer, 0, remainBuffer, 0, remainLen);
        System.arraycopy(byRcvData, 0, remainBuffer, remainLen, iRcvLen);
        int sumLen = remainLen + iRcvLen;

        // One position object is shared by all FindMessage calls, so each search resumes right
        // after the previous match.
        TerminalConnector.MsgPos pMsgPos = new TerminalConnector.MsgPos();

        while (FindMessage(remainBuffer, sumLen, pMsgPos)) {
            // Each message, header included, is copied out and queued in the pool.
            byte[] messageBuffer = Arrays.copyOfRange(remainBuffer, pMsgPos.iBeginPos, pMsgPos.iBeginPos + pMsgPos.iLen);
            m_bufferPool.InsertBuffer(messageBuffer, 0, messageBuffer.length);
        }

        // End of the last complete message; everything after it, including a message whose header
        // or body is still incomplete, becomes leftBuffer and is scanned again after the next
        // read.
        int left_b_pos = pMsgPos.iBeginPos + pMsgPos.iLen;

        if (left_b_pos < sumLen) {
            // Copied out because remainBuffer is overwritten on the next call.
            leftBuffer = Arrays.copyOfRange(remainBuffer, left_b_pos, sumLen);
        } else {
            leftBuffer = null;
        }
    }

    // 查找以 "01cd" 开头的完整消息，第 28 字节起为数据长度，消息头共 30 字节
    boolean FindMessage(byte[] buffer, int iLen, TerminalConnector.MsgPos pos) {
        // Scanning starts after the previous match stored in pos, and pos changes only on success.
        // For example, a header at 5 with length 100 ends at 5 + 30 + 100 - 1 = 134, so iLen must
        // be at least 135, and pos.iLen becomes 130.
        int h_begin = pos.iBeginPos + pos.iLen;
        byte[] head = new byte[]{0x30, 0x31, 0x63, 0x64};
        int[] b = new int[]{-1, -1};
        boolean bFind = false;
        // Headers are matched only at starts up to iLen - 5. A header without enough bytes for its
        // 30-byte header or its body stops the scan, which leaves the tail for the next read.
        for (int i = h_begin; i < iLen - 4; i++) {
            if (buffer[i] == head[0] && buffer[i + 1] == head[1] && buffer[i + 2] == head[2] && buffer[i + 3] == head[3]) {
                b[0] = i;

                if ((b[0] + 30) > iLen) break;
                int len = 0;
                len = Utils.ByteToWord(buffer, b[0] + 28);
                if ((i + 30 + len) > iLen) break;
                b[1] = i + 30 + len - 1;

                bFind = true;

                break;
            }
        }

        if (bFind) {
            pos.iBeginPos = b[0];
            pos.iLen = b[1] - b[0] + 1;
        }

        return bFind;
    }

    /**
     * Owns one accepted connection and its read thread, which passes every read to the enclosing
     * AnaVideoData and reports connect and disconnect through mStatusChange.
     */
    public class AcceptSocketItem {
        Socket socket;
        InputStream inputStream;
        OutputStream outputStream;
        Thread dataThread = null;
        boolean bThreadRun = false;
        byte[] m_byRGB = null;			// 单帧RGB图片数据
        int m_iRGBLength = 0;			// RGB图片数据长度
        boolean m_bNewRGB = false;		// 是否刷新RGB图像数据
        Thread getThread = null;		// 获取数据线程

        public AcceptSocketItem(Socket s) {
            this.socket = s;
        }

        int readStartPos = 0;
        /**
         * One read, so it always fits the check in AnaVideoData.
         */
        byte[] readBuffer = new byte[1024 * 10];

        public void startThread() {
            if (bThreadRun)
                return;
            if (mStatusChange != null) {
                mStatusChange.OnConnectStatusChange("终端已连接");
            }
            bThreadRun = true;
            dataThread = new Thread() {
                @Override
                public void run() {
                    while (bThreadRun) {
                        try {
                            if (inputStream == null) {
                                inputStream = socket.getInputStream();
                            }

                            // End of stream (-1) or a closed socket ends the loop.
                            int len = inputStream.read(readBuffer, 0, readBuffer.length);
                            if (len < 0) break;
                            // AnaVideoData copies the bytes it keeps, so readBuffer can be reused
                            // by the next read.
                            AnaVideoData(readBuffer, len);
                        } catch (IOException e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                    if (mStatusChange != null) {
                        mStatusChange.OnConnectStatusChange("终端未连接");
                    }
                }
            };
            dataThread.start();
        }

        /**
         * Closing the socket makes the blocked read throw, which ends the read loop; that loop
         * then reports the disconnected status a second time.
         */
        public void stopThread() {
            if (!bThreadRun)
                return;
            if (mStatusChange != null) {
                mStatusChange.OnConnectStatusChange("终端未连接");
            }
            bThreadRun = false;
            if (dataThread != null) {
                dataThread.interrupt();
            }
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    public void StartRecord(String strPath) {
    }

    public void StopRecord() {
    }
}
