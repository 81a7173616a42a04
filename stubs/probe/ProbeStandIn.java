/*
 * Stand-in for the wireless probe (a device): a small program on plain Java sockets that listens
 * on this machine's ports 5001 (control), 5002 (data) and 5003 (status) and answers both firmware
 * variants. It takes control blocks on the control port (FV_00) or the status port (FV_01) and
 * mirrors their live bit, zoom and gain into the status blocks it sends every 100 ms; while live it
 * streams frames of 128 line packets made from a given grey image (P5 PGM, 512 wide, 128 high, row
 * n is line n) or its own pattern; it prints every control, VGain, misc and Wi-Fi channel packet it
 * receives, checking the sums of the 16-byte ones; with the RFID bit on it sends a given tag.
 *
 *     java -cp target/classes probe.ProbeStandIn [image.pgm] [CCC-NNNNNNNNNNNN]
 */
package probe;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class ProbeStandIn {
    public static final int PORT_CONTROL = 5001;
    public static final int PORT_DATA = 5002;
    public static final int PORT_STATUS = 5003;
    public static final int LINES = 128;
    public static final int SAMPLES = 512;

    private final byte[] image;
    private final String rfid;
    private final PrintStream out;
    private final List<String> log = new ArrayList<>();
    private final List<ServerSocket> servers = new ArrayList<>();
    private final List<Thread> acceptors = new ArrayList<>();
    private final List<Socket> sockets = new ArrayList<>();
    private volatile boolean running;
    private String lastControl;

    public volatile boolean live;
    public volatile boolean rfidOn;
    public volatile int zoom;
    public volatile int gain;
    public volatile int channel;

    /**
     * @param image LINES x SAMPLES grey samples, line by line, or null for the own pattern
     * @param rfid  the tag "CCC-NNNNNNNNNNNN" to send while the RFID bit is on, or null
     */
    public ProbeStandIn(byte[] image, String rfid, PrintStream out) {
        this.image = image != null ? image : pattern();
        this.rfid = rfid;
        this.out = out;
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        byte[] image = args.length > 0 ? readPgm(args[0]) : null;
        new ProbeStandIn(image, args.length > 1 ? args[1] : null, System.out).start();
        // Serves until stopped.
        Thread.currentThread().join();
    }

    /** Bands of grey, brighter with depth, and a bright line down the middle. */
    static byte[] pattern() {
        byte[] image = new byte[LINES * SAMPLES];
        for (int line = 0; line < LINES; line++) {
            for (int sample = 0; sample < SAMPLES; sample++) {
                int grey = (sample / 64) % 2 == 0 ? 60 + sample / 4 : 30;
                image[line * SAMPLES + sample] = (byte) (Math.abs(line - LINES / 2) < 2 ? 250 : grey);
            }
        }
        return image;
    }

    /** A binary PGM (P5) of SAMPLES x LINES with maximum value 255. */
    public static byte[] readPgm(String path) throws IOException {
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            String[] header = new String[4];
            for (int i = 0; i < 4; i++) header[i] = token(in);
            if (!header[0].equals("P5") || Integer.parseInt(header[1]) != SAMPLES
                    || Integer.parseInt(header[2]) != LINES || Integer.parseInt(header[3]) != 255) {
                throw new IOException(path + ": not a " + SAMPLES + " x " + LINES + " P5 PGM with maximum 255");
            }
            byte[] image = new byte[LINES * SAMPLES];
            in.readFully(image);
            return image;
        }
    }

    private static String token(InputStream in) throws IOException {
        StringBuilder token = new StringBuilder();
        for (int c = in.read(); c != -1; c = in.read()) {
            if (c == '#') {
                while (c != '\n' && c != -1) c = in.read();
            } else if (Character.isWhitespace(c)) {
                if (token.length() > 0) break;
            } else {
                token.append((char) c);
            }
        }
        return token.toString();
    }

    public synchronized List<String> log() {
        return new ArrayList<>(log);
    }

    private synchronized void print(String line) {
        log.add(line);
        out.println("probe: " + line);
    }

    public void start() throws IOException {
        running = true;
        InetAddress loopback = InetAddress.getLoopbackAddress();
        for (final int port : new int[]{PORT_CONTROL, PORT_DATA, PORT_STATUS}) {
            final ServerSocket server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new java.net.InetSocketAddress(loopback, port));
            servers.add(server);
            acceptors.add(thread(() -> {
                while (running) {
                    try {
                        Socket socket = server.accept();
                        synchronized (sockets) {
                            sockets.add(socket);
                        }
                        thread(() -> readPackets(socket, port));
                        if (port == PORT_STATUS) thread(() -> sendStatus(socket));
                        if (port == PORT_DATA) thread(() -> sendFrames(socket));
                    } catch (IOException e) {
                        return;
                    }
                }
            }));
        }
        print("listening on " + loopback.getHostAddress() + " ports " + PORT_CONTROL + "-" + PORT_STATUS);
    }

    public void stop() throws IOException, InterruptedException {
        running = false;
        for (ServerSocket server : servers) server.close();
        // A listening socket is let go only when the thread blocked in its accept has left it,
        // so the ports are free for the next stand-in once these threads end.
        for (Thread acceptor : acceptors) acceptor.join();
        synchronized (sockets) {
            for (Socket socket : sockets) socket.close();
        }
    }

    private static Thread thread(Runnable body) {
        Thread thread = new Thread(body);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    /** Cuts the stream into packets by their headers and acts on each. */
    private void readPackets(Socket socket, int port) {
        try (InputStream in = socket.getInputStream()) {
            DataInputStream data = new DataInputStream(in);
            int previous = -1;
            for (int b = in.read(); b != -1; previous = b, b = in.read()) {
                if (previous == 0x5A && b == 0xA5) {
                    byte[] block = packet(data, 4, 0x5A, 0xA5);
                    live = (block[2] & 0x80) != 0;
                    rfidOn = (block[2] & 0x40) != 0;
                    zoom = block[2] & 3;
                    gain = block[3] & 0x7f;
                    String control = "control live=" + (live ? 1 : 0) + " zoom=" + zoom + " gain=" + gain
                            + (rfidOn ? " rfid" : "") + ((block[2] & 0x20) != 0 ? " settled" : "") + " (port " + port + ")";
                    // FV_01 sends control every 100 ms: a repeat of the last one is not printed again.
                    if (!control.equals(lastControl)) print(control);
                    lastControl = control;
                } else if (previous == 0x5C && b == 0xC5) {
                    byte[] block = packet(data, 4, 0x5C, 0xC5);
                    channel = block[2];
                    print("wifi channel " + channel);
                } else if (previous == 0x5E && b == 0xE5) {
                    byte[] block = packet(data, 16, 0x5E, 0xE5);
                    StringBuilder gains = new StringBuilder();
                    for (int i = 4; i < 12; i++) gains.append(' ').append(block[i] & 0xff);
                    print("vgain" + gains + sum(block));
                } else if (previous == 0x5F && b == 0xF5) {
                    byte[] block = packet(data, 16, 0x5F, 0xF5);
                    print("misc dynamic range=" + (block[6] & 0xff) + " harmonic=" + block[10]
                            + " focus=" + block[11] + sum(block));
                } else {
                    continue;
                }
                b = -1;
            }
        } catch (IOException e) {
            // the app closed the link
        }
    }

    private static byte[] packet(DataInputStream in, int length, int first, int second) throws IOException {
        byte[] block = new byte[length];
        block[0] = (byte) first;
        block[1] = (byte) second;
        in.readFully(block, 2, length - 2);
        return block;
    }

    private static String sum(byte[] block) {
        int sum = 0;
        for (byte b : block) sum += b & 0xff;
        return (sum & 0xff) == 0 ? " (sum ok)" : " (BAD SUM " + (sum & 0xff) + ")";
    }

    /** 64 bytes every 100 ms: the RFID block while the reader is on, then status blocks. */
    private void sendStatus(Socket socket) {
        try {
            OutputStream out = socket.getOutputStream();
            while (running) {
                byte[] message = new byte[64];
                int offset = 0;
                if (rfidOn && rfid != null) {
                    System.arraycopy(rfidBlock(rfid), 0, message, 0, 12);
                    offset = 12;
                }
                for (; offset + 4 <= 64; offset += 4) {
                    message[offset] = 0x5A;
                    message[offset + 1] = (byte) 0xA5;
                    message[offset + 2] = (byte) ((live ? 0x80 : 0) | zoom);
                    message[offset + 3] = (byte) gain;
                }
                out.write(message);
                out.flush();
                Thread.sleep(100);
            }
        } catch (IOException | InterruptedException e) {
            // the app closed the link
        }
    }

    /** CID in bytes 5 (high) and 3 (low), NID in bytes 11, 10, 9, 7 and 6, highest first. */
    static byte[] rfidBlock(String tag) {
        long cid = Long.parseLong(tag.substring(0, 3));
        long nid = Long.parseLong(tag.substring(4));
        byte[] block = new byte[12];
        block[0] = 0x5C;
        block[1] = (byte) 0xC5;
        block[5] = (byte) (cid >> 8);
        block[3] = (byte) cid;
        int[] nidBytes = {6, 7, 9, 10, 11};
        for (int i = 0; i < nidBytes.length; i++) block[nidBytes[i]] = (byte) (nid >> (8 * i));
        return block;
    }

    /** While live, about 15 frames a second of 128 line packets of 525 bytes. */
    private void sendFrames(Socket socket) {
        try {
            OutputStream out = socket.getOutputStream();
            int frame = 0;
            while (running) {
                if (!live) {
                    Thread.sleep(20);
                    continue;
                }
                byte[] frameBytes = new byte[LINES * 525];
                for (int line = 0; line < LINES; line++) {
                    int at = line * 525;
                    byte[] header = {0x5A, (byte) 0xA5, (byte) 0xFF, 0, 0x5A, (byte) 0xA5, (byte) 0xFF, 0};
                    System.arraycopy(header, 0, frameBytes, at, 8);
                    frameBytes[at + 8] = (byte) frame;
                    frameBytes[at + 9] = (byte) line;
                    System.arraycopy(image, line * SAMPLES, frameBytes, at + 10, SAMPLES);
                }
                out.write(frameBytes);
                out.flush();
                frame = (frame + 1) & 0xff;
                Thread.sleep(66);
            }
        } catch (IOException | InterruptedException e) {
            // the app closed the link
        }
    }
}
