/*
 * Listens on the configured port and serves one client at a time. init binds the server socket and
 * starts an accept loop. Each accepted connection replaces the previous one, then gets a reader
 * that passes incoming chunks to the callback and a queued sender fed by asyncSend. The thread
 * fields are shared between the accept thread and callers without locking, and release tears
 * everything down, including the callback.
 */
package com.dalrelor.communicate.tcp;

import android.util.Log;

import com.dalrelor.communicate.CommEngine;
import com.dalrelor.communicate.concurrent.ConsumerThread;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class TcpServerEngine extends CommEngine<TcpParameter> {

    private static final int ECHO_MAX = 64 * 1024;
    private ServerSocket serverSocket;
    private ReceiveThread receiveThread;
    private SenderThread senderThread;
    private HandleThread handleThread;
    private String TAG = "TcpServerEngine";

    public TcpServerEngine(TcpParameter tcpParameter) {
        super();
        configParameter(tcpParameter);
    }

    /**
     * Always returns false; only asyncSend sends.
     */
    @Override
    public boolean send(byte[] data, int offset, int len) {
        return false;
    }

    @Override
    public int init() {
        release();

        try {
            serverSocket = new ServerSocket(commParameter.port);
            receiveThread = new ReceiveThread(serverSocket);
            receiveThread.start();
        } catch (Exception e) {
            e.printStackTrace();
            release();

            Log.e(TAG, "init error:"+e.getMessage());
            return -1;
        }

        return 0;
    }

    @Override
    public void asyncSend(byte[] data, int offset, int len) {
        //发送数据
        SenderThread sender = senderThread;
        if (sender != null) {
            sender.addTask(new DataInfo(data, offset, len));
        }
    }

    @Override
    public void release() {
        //释放socket
        Log.d(TAG, "release port:"+commParameter.port);
        setCommCallback(null);
        if (receiveThread != null) {
            receiveThread.interrupt();
        }
        receiveThread = null;

        if (senderThread != null) {
            senderThread.interrupt();
        }
        senderThread = null;

        HandleThread oldHandle = handleThread;
        if (oldHandle != null) {
            oldHandle.interrupt();
            closeQuietly(oldHandle.socket);
        }
        handleThread = null;

        try {
            if (serverSocket != null && !serverSocket.isClosed())
                serverSocket.close();
            serverSocket = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void closeQuietly(Socket socket) {
        try {
            if (socket != null) socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private class ReceiveThread extends Thread {
        ServerSocket receiveSocket;

        public ReceiveThread(ServerSocket socket) {
            this.receiveSocket = socket;
        }

        @Override
        public void run() {
            if (isInterrupted() || receiveSocket == null)
                return;

            try {

                // Each pass blocks in accept until a client arrives. The loop ends when the server
                // socket is closed, because accept then throws an IOException caught below.
                while (!isInterrupted() && receiveSocket != null) {
                    if(receiveSocket.isClosed()) break;
                    Log.d(TAG, "before server accept");
                    Socket socket = receiveSocket.accept();
                    Log.d(TAG, "server accept");

                    // The old client is torn down before new threads start: its sender is
                    // interrupted and its socket closed, so its reader's blocked read fails.
                    if(senderThread != null){
                        senderThread.interrupt();
                    }
                    senderThread = null;

                    HandleThread oldHandle = handleThread;
                    if(oldHandle != null){
                        oldHandle.interrupt();
                        closeQuietly(oldHandle.socket);
                    }
                    handleThread = null;

                    // senderThread stays null from the teardown above until this point, so
                    // asyncSend calls made in between are dropped.
                    handleThread = new HandleThread(socket);
                    handleThread.start();
                    senderThread = new SenderThread(socket);
                    senderThread.start();
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "ReceiveThread error:" + e.getMessage());
            }
        }
    }

    /**
     * The interrupt check runs only between reads; closing the socket is what ends a read already
     * blocked.
     */
    private class HandleThread extends Thread{
        Socket socket;
        public HandleThread(Socket socket){
            this.socket = socket;
        }

        @Override
        public void run(){
            if(isInterrupted() || this.socket == null || !this.socket.isConnected()) {
                Log.e(TAG, "isInterrupted() ====="+isInterrupted());
                Log.e(TAG, "this.socket.isConnected() ====="+this.socket.isConnected());
                Log.e(TAG, "isInterrupted() ====="+isInterrupted());
                return;
            }
            byte[] buffer;
            ByteArrayOutputStream byteArrayOutputStream = null;
            InputStream inputStream = null;
            int readCount = 0; // 已经成功读取的字节的个数
            try {
                inputStream = this.socket.getInputStream();
                byteArrayOutputStream = new ByteArrayOutputStream();
                buffer = new byte[ECHO_MAX];// 64KB
                while (!isInterrupted() && (readCount = inputStream.read(buffer, 0, buffer.length)) != -1) {
                    byteArrayOutputStream.write(buffer, 0, readCount);

                    byte[] data = byteArrayOutputStream.toByteArray();
                    // Skipping delivery while the callback is null means data read during release
                    // is discarded.
                    if (data.length > 0 && commCallback != null) {
                        commCallback.onDataReceive(data, data.length);
                    }

                    byteArrayOutputStream.reset();

                }

                try {
                    byteArrayOutputStream.close();
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "HandleThread error:"+e.getMessage());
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
     * Static, so it uses only its own socket. A failed write drops that chunk without stopping the
     * thread.
     */
    private static class SenderThread extends ConsumerThread<DataInfo> {
        Socket socket;

        public SenderThread(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void consume(DataInfo data) {
            try {
                // isConnected stays true even after close, so writing to a replaced client's
                // socket fails inside out.write with an IOException caught below.
                if (this.socket == null || !this.socket.isConnected())
                    return;
                Log.e("TcpServerEngine", "SenderThread send");

                OutputStream out = socket.getOutputStream();
                //写给客户端的内容
                out.write(data.data, data.start, data.length);
                out.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
