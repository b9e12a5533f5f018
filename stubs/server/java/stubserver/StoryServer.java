package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONObject;

/**
 * A stand-in replacement for the app's HTTP server (which cannot be reached), used by the tests
 * and the start example. It keeps everything in memory and loads its stories, scenes, gift codes
 * and promoted apps from {@code stubserver/story-server.json}.
 *
 * <p>The app calls {@code http://service-host.example/...} and {@code http://203.0.113.10/...};
 * after {@link #useAsHttpProxy()} the JVM sends those requests here as proxy requests, and they
 * are routed on the last path segment: {@code <endpoint>.php} answers JSON (see {@link StoryApi}),
 * {@code /audio/<sceneId>.mp3} a generated one-second WAV tone, {@code /avatar/<name>.png} a
 * small generated PNG, and anything else a 404.
 */
public final class StoryServer {
    private static final String DATA_FILE = "/stubserver/story-server.json";

    private final HttpServer http;
    private final ExecutorService executor;
    private final StoryApi api;
    private volatile CountDownLatch audioHold;

    private StoryServer(HttpServer http, ExecutorService executor, StoryApi api) {
        this.http = http;
        this.executor = executor;
        this.api = api;
    }

    /** Binds 127.0.0.1 on a free port, loads the data file and starts serving. */
    public static StoryServer start() throws IOException {
        StoryApi api;
        try (InputStream in = StoryServer.class.getResourceAsStream(DATA_FILE)) {
            if (in == null) throw new IOException("Missing resource " + DATA_FILE);
            api = new StoryApi(new String(readAll(in), StandardCharsets.UTF_8));
        } catch (org.json.JSONException e) {
            throw new IOException("Bad data file " + DATA_FILE, e);
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ExecutorService executor = Executors.newCachedThreadPool();
        final StoryServer server = new StoryServer(http, executor, api);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                server.handle(exchange);
            }
        });
        http.setExecutor(executor);
        http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** Makes every plain-http request of this JVM go through this server. */
    public void useAsHttpProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
    }

    /**
     * Until {@link #releaseAudio()}, audio answers carry no length and stop after their first
     * kilobyte, as a streaming server's on a slow network.
     */
    public void holdAudio() {
        audioHold = new CountDownLatch(1);
    }

    public void releaseAudio() {
        CountDownLatch hold = audioHold;
        audioHold = null;
        if (hold != null) hold.countDown();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String name = path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
            if (path != null && path.startsWith("/audio/") && name.endsWith(".mp3")) {
                Integer sceneId = parseInt(name.substring(0, name.length() - 4));
                if (sceneId != null && api.hasScene(sceneId)) {
                    sendAudio(exchange, tone(sceneId), audioHold);
                    return;
                }
            } else if (path != null && path.startsWith("/avatar/") && name.endsWith(".png")) {
                send(exchange, 200, "image/png", png(name.hashCode() & 0xFFFFFF));
                return;
            } else if (name.endsWith(".php")) {
                JSONObject reply = api.call(name.substring(0, name.length() - 4), params(exchange));
                if (reply != null) {
                    sendJson(exchange, 200, reply.toString());
                    return;
                }
            }
            sendJson(exchange, 404, "{\"errorCode\":404}");
        } catch (Exception e) {
            sendJson(exchange, 500, "{\"errorCode\":500,\"message\":\"" + e.getClass().getSimpleName() + "\"}");
        } finally {
            exchange.close();
        }
    }

    /** Query string and url-encoded form body, merged (the body wins on a clash). */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
        return params;
    }

    private static void parseForm(String form, Map<String, String> into) throws UnsupportedEncodingException {
        if (form == null) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static void sendAudio(HttpExchange exchange, byte[] body, CountDownLatch hold)
            throws IOException, InterruptedException {
        if (hold == null) {
            send(exchange, 200, "audio/wav", body);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "audio/wav");
        exchange.sendResponseHeaders(200, 0);
        OutputStream out = exchange.getResponseBody();
        out.write(body, 0, 1024);
        out.flush();
        hold.await();
        out.write(body, 1024, body.length - 1024);
        out.close();
    }

    /** One second of a sine tone as an 8 kHz, 8-bit mono PCM WAV file; the pitch depends on the seed. */
    static byte[] tone(int seed) {
        int rate = 8000;
        double frequency = 300 + (seed % 10) * 50;
        ByteBuffer wav = ByteBuffer.allocate(44 + rate).order(ByteOrder.LITTLE_ENDIAN);
        wav.put(ascii("RIFF")).putInt(36 + rate).put(ascii("WAVE"));
        wav.put(ascii("fmt ")).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8);
        wav.put(ascii("data")).putInt(rate);
        for (int i = 0; i < rate; i++) {
            wav.put((byte) (128 + 60 * Math.sin(2 * Math.PI * frequency * i / rate)));
        }
        return wav.array();
    }

    /** An 8x8 PNG of one RGB colour. */
    static byte[] png(int rgb) throws IOException {
        int size = 8;
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        DeflaterOutputStream deflate = new DeflaterOutputStream(pixels);
        for (int y = 0; y < size; y++) {
            deflate.write(0); // filter type "none" for this row
            for (int x = 0; x < size; x++) {
                deflate.write(rgb >> 16);
                deflate.write(rgb >> 8);
                deflate.write(rgb);
            }
        }
        deflate.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        // width, height, bit depth 8, colour type 2 (RGB), compression, filter, interlace
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(new byte[] {8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(ascii(type));
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(ascii(type));
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    private static Integer parseInt(String s) {
        try {
            return Integer.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
