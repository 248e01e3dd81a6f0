/*
 * Connects as a TCP client to the configured host and port and moves raw bytes both ways. init
 * drops any old connection, then opens the socket on a background thread. Once connected, a reader
 * thread passes each received chunk to the shared callback, while a queued sender thread writes
 * what asyncSend enqueues. A generation counter under the engine's lock lets release cancel a
 * connect still in flight, and the connect result reaches the caller only through InitCallBack.
 */
package com.dalrelor.communicate.tcp;

import android.util.Log;

import com.dalrelor.communicate.CommEngine;
import com.dalrelor.communicate.concurrent.ConsumerThread;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class TcpEngine extends CommEngine<TcpParameter> {




    private static final int ECHO_MAX = 64 * 1024;
    private Socket socket;
    private ReceiveThread receiveThread;
    private SenderThread senderThread;
    private InitCallBack callBack;
    /**
     * Bumped by every release. A background connect keeps its socket only if this still equals the
     * value it captured: for example, init captures 3, a later release makes it 4, and the late
     * socket is closed unused.
     */
    private int connectGeneration;

    public void setInitCallBack(InitCallBack callBack) {
        this.callBack = callBack;
    }

    public TcpEngine(TcpParameter tcpParameter) {
        super();
        configParameter(tcpParameter);
    }

    /**
     * Always returns false and writes nothing; data goes out only through asyncSend.
     */
    @Override
    public boolean send(byte[] data, int offset, int len) {
        return false;
    }

    /**
     * Returns 0 at once, before any socket exists. The outcome arrives later on the connect thread
     * through InitCallBack, and asyncSend drops data until the sender is installed.
     */
    @Override
    public int init() {
        release();
        final int generation;
        synchronized (this) {
            generation = connectGeneration;
        }
        //异步线程初始化socket
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Socket newSocket = new Socket(commParameter.host, commParameter.port);
                    // Checking the generation and installing the socket and both threads in one
                    // locked block keeps release from slipping in between and leaving stale
                    // threads running.
                    synchronized (TcpEngine.this) {
                        if (generation != connectGeneration) {
                            try {
                                newSocket.close();
                            } catch (IOException ignored) {
                            }
                            // A superseded attempt returns without calling onSuccess or onError.
                            return;
                        }
                        socket = newSocket;
                        receiveThread = new ReceiveThread(socket);
                        receiveThread.start();
                        senderThread = new SenderThread(socket);
                        senderThread.start();
                    }
                    // Runs outside the lock on the connect thread, not on the caller's thread.
                    if (callBack != null)
                        callBack.onSuccess();
                } catch (IOException e) {
                    e.printStackTrace();
                    if (callBack != null)
                        callBack.onError();
                }
            }
        }).start();
        return 0;
    }

    public interface InitCallBack {
        void onSuccess();

        void onError();
    }

    @Override
    public void asyncSend(byte[] data, int offset, int len) {
        //发送数据
        SenderThread sender;
        synchronized (this) {
            sender = senderThread;
        }
        if (sender != null)
            sender.addTask(new DataInfo(data, offset, len));
    }

    @Override
    public synchronized void release() {
        connectGeneration++;
        //释放socket
        if (receiveThread != null) {
            receiveThread.interrupt();
        }
        receiveThread = null;

        if (senderThread != null) {
            senderThread.interrupt();
        }
        senderThread = null;

        try {
            if (socket != null && !socket.isClosed())
                socket.close();
            socket = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads until the peer closes the stream (read returns -1) or the socket is closed or fails.
     * There is no framing, so one logical message may be split over several callbacks, or several
     * messages may arrive in one.
     */
    private class ReceiveThread extends Thread {
        Socket receiveSocket;

        public ReceiveThread(Socket socket) {
            this.receiveSocket = socket;
        }

        @Override
        public void run() {
            if (isInterrupted() || receiveSocket == null || !receiveSocket.isConnected())
                return;
            byte[] buffer;
            ByteArrayOutputStream byteArrayOutputStream = null;
            InputStream inputStream = null;
            int readCount = 0; // 已经成功读取的字节的个数
            try {
                inputStream = receiveSocket.getInputStream();
                byteArrayOutputStream = new ByteArrayOutputStream();
                buffer = new byte[ECHO_MAX];// 64KB
                while ((readCount = inputStream.read(buffer, 0, buffer.length)) != -1) {
                    byteArrayOutputStream.write(buffer, 0, readCount);
                    Log.e("TAG", "ReceiveThread recieve");
                    // toByteArray returns a fresh copy and reset then empties the stream. Each
                    // callback therefore gets its own array holding exactly this read's bytes, at
                    // most 64 KB.
                    byte[] data = byteArrayOutputStream.toByteArray();
                    if (data.length > 0) {
                        commCallback.onDataReceive(data, data.length);
                    }

                    byteArrayOutputStream.reset();

                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (byteArrayOutputStream != null) {
                        byteArrayOutputStream.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes queued chunks in order on its own thread. A failed write is printed and that chunk is
     * lost, but the thread keeps taking items.
     */
    private class SenderThread extends ConsumerThread<DataInfo> {
        Socket socket;

        public SenderThread(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void consume(DataInfo data) {
            // isConnected stays true after close, so writes after release reach out.write and fail
            // with an IOException caught below.
            if (!socket.isConnected())
                return;
            OutputStream out = null;
            try {
                out = socket.getOutputStream();
                //写给服务端的内容
                out.write(data.data, data.start, data.length);
                out.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
