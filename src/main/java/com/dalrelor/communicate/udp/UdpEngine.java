/*
 * Sends and receives UDP datagrams for the CommEngine interface over a single DatagramSocket.
 * init() first releases any earlier socket and threads, sizes the buffers from the parameter and
 * binds. It then starts a receive thread that hands each datagram to the callback, and a sender
 * thread that serves asyncSend. send splits a byte range into datagrams addressed from the
 * parameter's peer fields. release interrupts both threads and closes the socket that the receiver
 * and every send share.
 */
package com.dalrelor.communicate.udp;

import com.dalrelor.communicate.CommEngine;
import com.dalrelor.communicate.concurrent.ConsumerThread;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class UdpEngine extends CommEngine<UdpParameter> {
    private DatagramSocket socket;
    private ReceiveThread receiveThread;
    private SenderThread senderThread;
    /**
     * Size for both socket buffers and the receive array; init() replaces this value before the
     * receive thread reads it.
     */
    private int ECHO_MAX = 1024 * 1024;

    public UdpEngine(UdpParameter parameter) {
        configParameter(parameter);
    }

    @Override
    public int init() {
        // Releasing first lets init() run again: old threads are interrupted and the old socket
        // closed, which frees a fixed local port before it is bound again.
        release();
        try {
            // A recvMax of -1 means unset and gives 100 KiB (102400 bytes); any other value is
            // used as is.
            ECHO_MAX = commParameter.recvMax == -1 ? 1024 * 100 : commParameter.recvMax;
            // Port -1 binds an ephemeral port chosen by the system; a configured port already in
            // use throws SocketException.
            socket = commParameter.port == -1 ? new DatagramSocket() : new DatagramSocket(commParameter.port);

            // Buffer sizes are hints to the operating system, which may apply other values.
            socket.setReceiveBufferSize(ECHO_MAX);
            socket.setSendBufferSize(ECHO_MAX);

            receiveThread = new ReceiveThread(socket);
            receiveThread.start();

            senderThread = new SenderThread(socket);
            senderThread.start();

        } catch (SocketException e) {
            e.printStackTrace();
            // Undoes whatever was already set up, such as a bound socket, so a failed init()
            // leaves the engine as if released; -1 reports the failure.
            release();
            return -1;
        }
        return 0;
    }

    @Override
    public void asyncSend(byte[] data, int start, int length) {
        // Returns at once; the sender thread's consume override later passes this range to send()
        // below.
        senderThread.addTask(new DataInfo(data, start, length));
    }

    @Override
    public boolean send(byte[] data, int start, int length) {
        try {
            DatagramPacket datagramPacket;
            // With peerPort -1 the packets are built without a destination address.
            int peerPort = commParameter.peerPort;
            // The name is resolved on every call; an unresolvable host returns false before any
            // datagram is sent.
            InetAddress address = InetAddress.getByName(commParameter.peerAddress);
            // Split into packets no larger than the maximum UDP payload
            while (length > 0) {
                // 65507 is the largest UDP payload over IPv4 (65535 minus 8 UDP and 20 IP header
                // bytes); 150000 bytes go out as 65507, 65507 and 18986.
                int size = Math.min(65507, length);
                datagramPacket = peerPort == -1 ? new DatagramPacket(data, start, size) :
                        new DatagramPacket(data, start, size, address, commParameter.peerPort);
                // Stops at the first failed datagram, after earlier chunks were already sent, so
                // the peer may get only part of the range.
                if (!send(datagramPacket)) {
                    return false;
                }
                length -= size;
                start += size;
            }
            return true;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean send(DatagramPacket datagramPacket) {
        // The local copy keeps a concurrent release() from nulling the field between the null
        // check and the send.
        DatagramSocket socket = this.socket;
        if (socket != null) {
            try {
                socket.send(datagramPacket);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public void release() {
        // Interrupting does not unblock a pending receive(); closing the socket below makes it
        // throw, which ends the receive loop.
        if (receiveThread != null) {
            receiveThread.interrupt();
        }
        receiveThread = null;
        if (senderThread != null) {
            senderThread.interrupt();
        }
        senderThread = null;
        if (socket != null && !socket.isClosed()) {
            socket.close();
        }
        socket = null;
    }


    private class ReceiveThread extends Thread {
        DatagramSocket receiveSocket;

        public ReceiveThread(DatagramSocket socket) {
            receiveSocket = socket;
        }

        @Override
        public void run() {
            // Allocated once when the thread starts; a datagram longer than ECHO_MAX is truncated
            // to that size.
            byte[] received = new byte[ECHO_MAX];
            DatagramPacket packet = new DatagramPacket(received, received.length);
            while (!isInterrupted() && receiveSocket != null) {
                try {
                    // receive() shrinks the packet length to each datagram's size, so it is reset
                    // to the full buffer before every call.
                    packet.setLength(ECHO_MAX);
                    receiveSocket.receive(packet);
                    if (packet.getLength() > 0) {
                        if (commCallback != null) {
                            // The same array is reused for every datagram, so the callback must
                            // copy the bytes it keeps before returning.
                            commCallback.onDataReceive(packet.getData(), packet.getLength());
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Any I/O error, including the SocketException raised when release() closes
                    // the socket, ends the thread.
                    break;
                }
            }
        }
    }

    private class SenderThread extends ConsumerThread<DataInfo> {

        public SenderThread(DatagramSocket socket) {

        }

        @Override
        public void consume(DataInfo o) {
            // The boolean result of send is not reported back, so asynchronous failures only show
            // as printed stack traces.
            send(o.data, o.start, o.length);
        }
    }
}
