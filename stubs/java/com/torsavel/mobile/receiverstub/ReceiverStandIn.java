// Stand-in for the projection receiver box that com.torsavel.mobile talks to (a device, not on any registry); listens on 127.0.0.1 only.
package com.torsavel.mobile.receiverstub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * Answers discovery probes on UDP 7888, takes the phone's command channel on TCP 7889 and its
 * second channel on TCP 7890 (frames: a 12-byte header 00 00 00 00 00 01 LEN(4, little endian)
 * 00 00, then LEN bytes; a command is the 13-byte header FF, responseUserId(2), cmdId(2),
 * cmdIndex(2), data length(4), status, flag, then its data), and answers each command as the SDK
 * expects: connect (accepted, or pincode needed until the right pincode comes), media and
 * document play after fetching the served file over HTTP, volume, position and photo scale from
 * the values sent, its apps list, a snapshot of its screen posted to the phone's snap server.
 * On demand it sends a pull-play request and a give-up-host request. It records every frame it
 * gets and the bytes it fetched. A mirror start opens a stream port that it answers; it accepts the
 * phone's stream there and counts the frames (14-byte header 00 00 00 00 00 01 LEN(4) 0(4), then
 * LEN bytes). A server-screen start opens a stream port that it answers with its screen size and
 * format 0 (pictures); it sends the phone PICTURES JPEG pictures of its screen, framed the same
 * way, and keeps the stream open until the phone closes it; a server-screen stop is answered.
 * It takes files from the phone: it lists them (300), requests one (304), writes its name (306)
 * and data (308) into a folder, and stops it (302); a stop from the phone is answered (303).
 */
public class ReceiverStandIn implements Closeable {
    // The protocol's command ids, as UdpService defines them.
    public static final int DISCOVERY = 100, CONNECT = 101, CHECK_PINCODE = 102, DISCONNECT = 103, STOP_ALL = 104,
            DEVICE_INFO = 162,
            MOVIE_PLAY = 110, MOVIE_PAUSE = 111, MOVIE_RESUME = 112, MOVIE_STOP = 113, MOVIE_POS = 114,
            MOVIE_VOL_ADD = 115, MOVIE_VOL_SUB = 116, MEDIA_VOL = 117, PHOTO_SCALE = 118, IMAGE_ROTATE = 119,
            DOCUMENT_PLAY = 120, CAMERA_PHOTO_PLAY = 121, CAMERA_PHOTO_STOP = 122,
            REMOTE_CONTROL_START = 130, REMOTE_CMD = 131, INPUT = 132, MOUSE_TOUCH = 133, SERVER_SCREEN_TOUCH = 134,
            GET_APPS = 140, START_APP = 141, SNAPSHOT = 150,
            MIRROR_PLAY = 160, MIRROR_STOP = 161, SERVER_SCREEN_PLAY = 163, SERVER_SCREEN_STOP = 164,
            CAMERA_STATUS = 170, MICROPHONE_STATUS = 171, SMALLBALL_UI = 172, AUTH = 173, LOCK_HOST = 174,
            PULL_PLAY_DIALOG = 180, PULL_PLAY_REQUEST = 181, PULL_PLAY_REPLY = 182, GIVEUP_HOST_REQUEST = 183,
            FILE_LIST = 300, FILE_STOP = 302, FILE_REQUEST = 304, FILE_NAME = 306, FILE_DATA = 308;
    /** A raw packet (no command header), such as the 72-byte touch packet. */
    public static final int RAW = -1;
    public static final int UDP_PORT = 7888, CMD_PORT = 7889, SECOND_PORT = 7890;
    public static final int MAX_VOLUME = 100;
    /** How many pictures of its screen it sends on a server-screen start. */
    public static final int PICTURES = 3;

    /** One frame the phone sent: on which port, the command id (RAW for a raw packet), its status, index and data. */
    public static final class Frame {
        public final int port;
        public final int id;
        public final int status;
        public final int index;
        public final byte[] data;

        Frame(int port, int id, int status, int index, byte[] data) {
            this.port = port;
            this.id = id;
            this.status = status;
            this.index = index;
            this.data = data;
        }

        public ByteBuffer buffer() {
            return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        }

        public String text(int offset) {
            return new String(data, offset, data.length - offset, StandardCharsets.UTF_8);
        }

        @Override
        public String toString() {
            return "port " + port + " id " + id + " status " + status + " data " + Arrays.toString(data);
        }
    }

    public final String name;
    public final int screenWidth;
    public final int screenHeight;
    private final String pincode;
    /** The apps it lists; empty until a caller installs some. */
    public final List<String> apps = new CopyOnWriteArrayList<>();
    private final List<Frame> received = new CopyOnWriteArrayList<>();
    private final List<Frame> pending = new ArrayList<>();
    private final List<byte[]> fetched = new CopyOnWriteArrayList<>();
    private final InetAddress loopback;
    private DatagramSocket udp;
    private ServerSocket cmdServer;
    private ServerSocket secondServer;
    private volatile Socket cmdSocket;
    private volatile Socket secondSocket;
    private volatile boolean accepted;
    private volatile boolean readerAlive;
    private volatile int volume;
    private final List<Closeable> streams = new CopyOnWriteArrayList<>();
    private final AtomicInteger mirrorFrames = new AtomicInteger();
    private volatile boolean mirrorStreamOpen;
    private volatile boolean screenStreamOpen;
    /** The phone's files it listed, the data chunks that came so far and the chunk count to stop at, by id. */
    private final Map<Integer, File> offered = new ConcurrentHashMap<>();
    private final Map<Integer, Integer> chunks = new ConcurrentHashMap<>();
    private final Map<Integer, Integer> stopAt = new ConcurrentHashMap<>();
    private volatile File folder;

    /** pincode null: any phone is accepted; else a phone must send this pincode first. */
    public ReceiverStandIn(String name, int screenWidth, int screenHeight, String pincode) throws IOException {
        this.name = name;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.pincode = pincode;
        this.loopback = InetAddress.getByName("127.0.0.1");
    }

    public ReceiverStandIn start() throws IOException {
        udp = new DatagramSocket(null);
        udp.setReuseAddress(true);
        udp.bind(new InetSocketAddress(loopback, UDP_PORT));
        cmdServer = listen(CMD_PORT);
        secondServer = listen(SECOND_PORT);
        thread("udp", this::udpLoop);
        thread("accept " + CMD_PORT, () -> acceptLoop(cmdServer));
        thread("accept " + SECOND_PORT, () -> acceptLoop(secondServer));
        return this;
    }

    @Override
    public void close() {
        List<Closeable> all = new ArrayList<>(Arrays.asList(udp, cmdServer, secondServer, cmdSocket, secondSocket));
        all.addAll(streams);
        for (Closeable c : all) {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    /** Every frame so far, in order. */
    public List<Frame> received() {
        return new ArrayList<>(received);
    }

    /** Takes the oldest frame with this id not taken before, waiting up to ms for it; null if none came. */
    public Frame take(int id, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        synchronized (pending) {
            while (true) {
                for (Frame f : pending) {
                    if (f.id == id) {
                        pending.remove(f);
                        return f;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                pending.wait(left);
            }
        }
    }

    /** The bodies it fetched over HTTP from the phone, in order. */
    public List<byte[]> fetched() {
        return new ArrayList<>(fetched);
    }

    /** True while a phone is connected and accepted (pincode checked), until it disconnects. */
    public boolean accepted() {
        return accepted;
    }

    /** True while the phone holds the command channel open. */
    public boolean connected() {
        return readerAlive;
    }

    /** The frames the phone's mirror stream brought so far. */
    public int mirrorFrames() {
        return mirrorFrames.get();
    }

    /** True while the phone holds the mirror stream open. */
    public boolean mirrorStreamOpen() {
        return mirrorStreamOpen;
    }

    /** True while the phone holds the server-screen stream open. */
    public boolean screenStreamOpen() {
        return screenStreamOpen;
    }

    /** Asks the phone to let it show the phone's screen (pull play). */
    public void requestPullPlay() throws IOException {
        send(secondSocket, PULL_PLAY_REQUEST, 0, new byte[0]);
    }

    /** Asks the phone to give up the host permission; the values come back in the lock-host command. */
    public void requestGiveupHost(int ip3, int ip4, int zkLock, int zkHost) throws IOException {
        byte[] title = name.getBytes(StandardCharsets.UTF_8);
        send(secondSocket, GIVEUP_HOST_REQUEST, 0, le(16 + title.length).putInt(ip3).putInt(ip4).putInt(zkLock)
                .putInt(zkHost).put(title).array());
    }

    /** Lists these files of the phone (ids 1, 2, ... in order: path and length) and writes those that come into folder. */
    public void offerFiles(File folder, File... files) throws IOException {
        this.folder = folder;
        ByteArrayOutputStream list = new ByteArrayOutputStream();
        list.write(le(2).putShort((short) files.length).array());
        for (int i = 0; i < files.length; i++) {
            byte[] path = files[i].getPath().getBytes(StandardCharsets.UTF_8);
            offered.put(i + 1, files[i]);
            list.write(le(14).putShort((short) (i + 1)).putLong(files[i].length()).putInt(path.length).array());
            list.write(path);
        }
        send(cmdSocket, FILE_LIST, 0, list.toByteArray());
    }

    /** Requests a listed file; answers the phone's status (1: sending, 103: no such file), or -1 if none came in ms. */
    public int requestFile(int id, long ms) throws Exception {
        send(cmdSocket, FILE_REQUEST, 0, le(2).putShort((short) id).array());
        Frame reply = take(FILE_REQUEST + 1, ms);
        return reply == null ? -1 : reply.status;
    }

    /** Stops the file (302, status 1) when that many of its data chunks have come. */
    public void stopAfter(int id, int chunkCount) {
        stopAt.put(id, chunkCount);
    }

    private ServerSocket listen(int port) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(loopback, port));
        return server;
    }

    private interface IoRunnable {
        void run() throws Exception;
    }

    private static void thread(String name, IoRunnable body) {
        Thread t = new Thread(() -> {
            try {
                body.run();
            } catch (Exception ignored) {
                // closed
            }
        }, "receiver-stand-in " + name);
        t.setDaemon(true);
        t.start();
    }

    private void udpLoop() throws IOException {
        byte[] buf = new byte[2048];
        while (!udp.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            udp.receive(packet);
            Frame f = parse(UDP_PORT, Arrays.copyOf(packet.getData(), packet.getLength()));
            record(f);
            byte[] reply = null;
            if (f.id == DISCOVERY) {
                byte[] pin = Arrays.copyOf((pincode == null ? "" : pincode).getBytes(StandardCharsets.UTF_8), 8);
                byte[] devname = name.getBytes(StandardCharsets.UTF_8);
                // isUsePinCode, receiverConfig, receiverType << 6 | compatibleId, connectTimeOut (s),
                // protocolConfig (bit 0: TCP), pincode (8), isSupportAuth, name
                reply = command(DISCOVERY, 0, le(17 + devname.length).put((byte) (pincode == null ? 0 : 1))
                        .put((byte) 0).put((byte) (1 << 6 | 7)).put((byte) 16).putInt(1).put(pin).put((byte) 1)
                        .put(devname).array());
            } else if (f.id == CONNECT && f.data.length > 0 && f.data[0] == 1) {
                reply = connectReply(CONNECT, new String(f.data, 1, 8, StandardCharsets.UTF_8).trim());
            }
            if (reply != null) {
                udp.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
            }
        }
    }

    private void acceptLoop(ServerSocket server) throws IOException {
        while (!server.isClosed()) {
            Socket s = server.accept();
            s.setTcpNoDelay(true);
            int port = server.getLocalPort();
            if (port == CMD_PORT) {
                cmdSocket = s;
            } else {
                secondSocket = s;
            }
            thread("read " + port, () -> readLoop(s, port));
        }
    }

    private void readLoop(Socket s, int port) throws Exception {
        DataInputStream in = new DataInputStream(s.getInputStream());
        byte[] head = new byte[12];
        if (port == CMD_PORT) {
            readerAlive = true;
        }
        try {
            while (true) {
                in.readFully(head);
                int len = ByteBuffer.wrap(head, 6, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
                byte[] body = new byte[len];
                in.readFully(body);
                Frame f = parse(port, body);
                record(f);
                if (port == CMD_PORT && f.id != RAW) {
                    answer(s, f);
                }
            }
        } finally {
            if (port == CMD_PORT && s == cmdSocket) {
                readerAlive = false;
                accepted = false;
            }
            s.close();
        }
    }

    private void answer(Socket s, Frame f) throws IOException {
        ByteBuffer in = f.buffer();
        String phone = s.getInetAddress().getHostAddress();
        switch (f.id) {
            case CONNECT:
                write(s, connectReply(CONNECT, new String(f.data, 1, 8, StandardCharsets.UTF_8).trim()));
                break;
            case CHECK_PINCODE:
                write(s, connectReply(CHECK_PINCODE, f.text(0)));
                break;
            case DISCONNECT:
                accepted = false;
                break;
            case DEVICE_INFO: {
                byte[] devname = name.getBytes(StandardCharsets.UTF_8);
                send(s, DEVICE_INFO, 0, le(8 + devname.length).putInt(screenWidth).putInt(screenHeight).put(devname).array());
                break;
            }
            case MOVIE_PLAY:
                send(s, MOVIE_PLAY, fetch(phone, in.getShort(1) & 0xFFFF, f.text(3)) ? 0 : 1, new byte[0]);
                break;
            case DOCUMENT_PLAY:
                send(s, DOCUMENT_PLAY, fetch(phone, in.getShort(0) & 0xFFFF, f.text(18)) ? 0 : 4, new byte[0]);
                break;
            case CAMERA_PHOTO_PLAY:
                send(s, CAMERA_PHOTO_PLAY, fetch(phone, in.getShort(0) & 0xFFFF, f.text(2)) ? 0 : 1, new byte[0]);
                break;
            case MOVIE_PAUSE:
            case MOVIE_RESUME:
            case MOVIE_STOP:
            case CAMERA_PHOTO_STOP:
            case MIRROR_STOP:
            case SERVER_SCREEN_STOP:
                send(s, f.id, 0, new byte[0]);
                break;
            case MIRROR_PLAY:
                send(s, MIRROR_PLAY, 0, le(2).putShort((short) stream(this::countMirrorFrames)).array());
                break;
            case SERVER_SCREEN_PLAY:
                send(s, SERVER_SCREEN_PLAY, 0, le(11).putShort((short) stream(this::sendPictures)).putInt(screenWidth)
                        .putInt(screenHeight).put((byte) 0).array());
                break;
            case MOVIE_POS:
            case PHOTO_SCALE:
                send(s, f.id, 0, f.data);
                break;
            case MOVIE_VOL_ADD:
            case MOVIE_VOL_SUB:
            case MEDIA_VOL:
                if (f.id == MOVIE_VOL_ADD) {
                    volume = Math.min(MAX_VOLUME, volume + 1);
                } else if (f.id == MOVIE_VOL_SUB) {
                    volume = Math.max(0, volume - 1);
                } else if (f.data[0] == 1) {
                    volume = in.getInt(1);
                }
                send(s, f.id, 0, le(4).putInt(volume).array());
                break;
            case REMOTE_CONTROL_START:
                send(s, REMOTE_CONTROL_START, 0, le(16).putInt(MAX_VOLUME).putInt(volume).putInt(screenWidth)
                        .putInt(screenHeight).array());
                break;
            case GET_APPS:
                send(s, GET_APPS, 0, String.join("\n", apps).getBytes(StandardCharsets.UTF_8));
                break;
            case SNAPSHOT:
                if (!postSnapshot(phone, in.getShort(1) & 0xFFFF)) {
                    send(s, SNAPSHOT, 1, new byte[0]);
                }
                break;
            case FILE_NAME:
            case FILE_DATA:
                receiveFile(s, f, in.getShort(0) & 0xFFFF);
                break;
            case FILE_STOP:
                write(s, command(FILE_STOP + 1, 1, f.index, new byte[0]));
                break;
            default:
                // recorded only
        }
    }

    private interface StreamBody {
        void run(Socket phone) throws Exception;
    }

    /** Listens on a free port for one stream connection from the phone and runs body on it; returns the port. */
    private int stream(StreamBody body) throws IOException {
        ServerSocket server = listen(0);
        streams.add(server);
        thread("stream " + server.getLocalPort(), () -> {
            Socket phone = server.accept();
            streams.add(phone);
            server.close();
            try {
                body.run(phone);
            } finally {
                phone.close();
            }
        });
        return server.getLocalPort();
    }

    private void countMirrorFrames(Socket phone) throws IOException {
        mirrorStreamOpen = true;
        try {
            DataInputStream in = new DataInputStream(phone.getInputStream());
            byte[] head = new byte[14];
            while (true) {
                in.readFully(head);
                in.skipNBytes(ByteBuffer.wrap(head, 6, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
                mirrorFrames.incrementAndGet();
            }
        } finally {
            mirrorStreamOpen = false;
        }
    }

    private void sendPictures(Socket phone) throws IOException {
        screenStreamOpen = true;
        try {
            OutputStream out = phone.getOutputStream();
            for (int i = 0; i < PICTURES; i++) {
                byte[] jpeg = picture(i);
                out.write(le(14).put(new byte[]{0, 0, 0, 0, 0, 1}).putInt(jpeg.length).array());
                out.write(jpeg);
                out.flush();
            }
            while (phone.getInputStream().read() != -1) {
                // the phone sends nothing here; the stream ends when it closes it
            }
        } finally {
            screenStreamOpen = false;
        }
    }

    /** Picture i of its screen: one colour, from blue (0) towards red. */
    private byte[] picture(int i) throws IOException {
        BufferedImage image = new BufferedImage(screenWidth, screenHeight, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(pictureColor(i)));
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        return jpeg.toByteArray();
    }

    /** The RGB colour of picture i. */
    public static int pictureColor(int i) {
        return (0x40 * i) << 16 | 0x40 << 8 | 0xC0 - 0x40 * i;
    }

    /**
     * A name (306) starts the file empty, data (308) is appended; each is answered 1 (a stop that is
     * due goes first, data is written after the answer), or 103 for an id not listed. A file whole
     * is reported done (302, status 2).
     */
    private void receiveFile(Socket s, Frame f, int id) throws IOException {
        File file = offered.get(id);
        if (file != null && f.id == FILE_NAME) {
            chunks.put(id, 0);
        } else if (file != null && chunks.merge(id, 1, Integer::sum).equals(stopAt.get(id))) {
            send(s, FILE_STOP, 0, le(3).put((byte) 1).putShort((short) id).array());
        }
        write(s, command(f.id + 1, file == null ? 103 : 1, f.index, new byte[0]));
        if (file == null) {
            return;
        }
        Path out = new File(folder, file.getName()).toPath();
        if (f.id == FILE_NAME) {
            Files.write(out, new byte[0]);
        } else {
            Files.write(out, Arrays.copyOfRange(f.data, 2, f.data.length), StandardOpenOption.APPEND);
            if (Files.size(out) == file.length()) {
                send(s, FILE_STOP, 0, le(3).put((byte) 2).putShort((short) id).array());
            }
        }
    }

    private byte[] connectReply(int id, String pin) {
        if (pincode == null || pincode.equals(pin)) {
            accepted = true;
            return command(id, 0, le(8).putInt(screenWidth).putInt(screenHeight).array());
        }
        // 1: a pincode is needed, 2: the pincode is wrong
        return command(id, pin.isEmpty() ? 1 : 2, new byte[0]);
    }

    private boolean fetch(String phone, int port, String file) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + phone + ":" + port + "/"
                    + URLEncoder.encode(file, "UTF-8").replace("+", "%20")).openConnection();
            c.setConnectTimeout(3000);
            c.setReadTimeout(3000);
            if (c.getResponseCode() != 200) {
                return false;
            }
            try (InputStream body = c.getInputStream()) {
                fetched.add(body.readAllBytes());
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private boolean postSnapshot(String phone, int port) {
        try {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(screenWidth, screenHeight, BufferedImage.TYPE_INT_RGB), "png", png);
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + phone + ":" + port + "/snapshot.png").openConnection();
            c.setConnectTimeout(3000);
            c.setReadTimeout(3000);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "image/png");
            c.setFixedLengthStreamingMode(png.size());
            try (OutputStream out = c.getOutputStream()) {
                png.writeTo(out);
            }
            return c.getResponseCode() == 200;
        } catch (IOException e) {
            return false;
        }
    }

    private void record(Frame f) {
        received.add(f);
        synchronized (pending) {
            pending.add(f);
            pending.notifyAll();
        }
    }

    private static Frame parse(int port, byte[] frame) {
        if (frame.length >= 13 && frame[0] == (byte) 0xFF) {
            ByteBuffer b = ByteBuffer.wrap(frame).order(ByteOrder.LITTLE_ENDIAN);
            int len = b.getInt(7);
            return new Frame(port, b.getShort(3) & 0xFFFF, frame[11], b.getShort(5) & 0xFFFF,
                    Arrays.copyOfRange(frame, 13, 13 + len));
        }
        return new Frame(port, RAW, 0, 0, frame);
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static byte[] command(int id, int status, byte[] data) {
        return command(id, status, 0, data);
    }

    private static byte[] command(int id, int status, int index, byte[] data) {
        ByteBuffer b = le(13 + data.length);
        b.put((byte) 0xFF).putShort((short) 0).putShort((short) id).putShort((short) index).putInt(data.length)
                .put((byte) status).put((byte) 0).put(data);
        return b.array();
    }

    private static void send(Socket s, int id, int status, byte[] data) throws IOException {
        write(s, command(id, status, data));
    }

    private static void write(Socket s, byte[] body) throws IOException {
        if (s == null) {
            throw new IOException("no phone connected");
        }
        ByteBuffer frame = le(12 + body.length);
        frame.put(new byte[]{0, 0, 0, 0, 0, 1}).putInt(body.length).putShort((short) 0).put(body);
        synchronized (s) {
            s.getOutputStream().write(frame.array());
            s.getOutputStream().flush();
        }
    }
}
