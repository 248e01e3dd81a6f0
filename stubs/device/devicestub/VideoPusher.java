/*
 * Stand-in for the in-vehicle device's JT/T 1078 live-video push (the counterpart of the app's
 * JT1078Parser / VideoBufferPool): after startVideo.do it connects back over TCP to the app's port and
 * sends H.264 Annex-B frames (SPS + PPS + IDR, then P frames) cut into JT/T 1078 packets until stopped.
 */
package devicestub;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;

/**
 * Every push in this stub carries these same fixed SIM bytes, where a real terminal sends its own
 * SIM number in this field.
 */
final class VideoPusher extends Thread {
    static final int FPS = 15, GOP = 15, MAX_BODY = 950, PT_H264 = 98;
    private static final byte[] HEAD = {0x30, 0x31, 0x63, 0x64};
    private static final byte[] SIM = {0x01, 0x38, 0x00, 0x13, (byte) 0x80, 0x00};
    private static final byte[] SPS = {0, 0, 0, 1, 0x67, 0x42, 0x00, 0x1E, (byte) 0x95, (byte) 0xA8, 0x28, 0x0F, 0x64};
    private static final byte[] PPS = {0, 0, 0, 1, 0x68, (byte) 0xCE, 0x3C, (byte) 0x80};

    private final int id;
    private final InetSocketAddress target;
    private volatile boolean running = true;
    private volatile Socket socket;

    VideoPusher(int id, InetAddress host, int port) {
        super("devicestub-video-" + id);
        setDaemon(true);
        this.id = id;
        this.target = new InetSocketAddress(host, port);
    }

    /** Frame n of the stream: every GOP-th frame is SPS + PPS + IDR, the others are P frames. */
    static byte[] frame(int n) {
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        if (n % GOP == 0) {
            f.write(SPS, 0, SPS.length);
            f.write(PPS, 0, PPS.length);
        }
        // Frame sizes come from this formula and slice bytes from the pattern below, not from an
        // encoder, so the stream has the packet and NAL layout of H.264 but not a camera's
        // pictures.
        int len = n % GOP == 0 ? 4000 + n % 7 * 100 : 300 + n * 397 % 1800;
        f.write(0); f.write(0); f.write(0); f.write(1);
        f.write(n % GOP == 0 ? 0x65 : 0x41);
        for (int i = 0; i < len; i++) f.write(0x10 + (i * 31 + n) % 0xE0);  // never 0, so no false start code
        return f.toByteArray();
    }

    void halt() {
        running = false;
        interrupt();
        try {
            if (socket != null) socket.close();
        } catch (IOException ignored) {
        }
    }

    private Socket connect() throws InterruptedException {
        for (int i = 0; i < 20 && running; i++) {
            Socket s = new Socket();
            try {
                s.connect(target, 1000);
                return s;
            } catch (IOException e) {
                try { s.close(); } catch (IOException ignored) { }
                Thread.sleep(250);
            }
        }
        return null;
    }

    @Override
    public void run() {
        try {
            socket = connect();
            if (socket == null) return;
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            long t0 = System.currentTimeMillis(), lastI = t0;
            int seq = 0;
            for (int n = 0; running; n++) {
                long ts = t0 + n * 1000L / FPS;
                boolean key = n % GOP == 0;
                if (key) lastI = ts;
                byte[] f = frame(n);
                for (int off = 0; off < f.length; off += MAX_BODY) {
                    int len = Math.min(MAX_BODY, f.length - off);
                    boolean first = off == 0, last = off + len >= f.length;
                    int flag = first && last ? 0 : first ? 1 : last ? 2 : 3;
                    ByteBuffer b = ByteBuffer.allocate(30 + len);  // big-endian
                    b.put(HEAD).put((byte) 0x81).put((byte) ((last ? 0x80 : 0) | PT_H264)).putShort((short) seq++)
                            .put(SIM).put((byte) id).put((byte) (((key ? 0 : 1) << 4) | flag)).putLong(ts)
                            .putShort((short) (ts - lastI)).putShort((short) (1000 / FPS)).putShort((short) len)
                            .put(f, off, len);
                    out.write(b.array());
                }
                out.flush();
                long wait = t0 + (n + 1) * 1000L / FPS - System.currentTimeMillis();
                if (wait > 0) Thread.sleep(wait);
            }
        } catch (IOException | InterruptedException e) {
            // the app closed its port, or stopVideo.do / stop() ended the push
        } finally {
            running = false;
            try {
                if (socket != null) socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
