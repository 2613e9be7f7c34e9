/*
 * A stand-in for the library's backend, which cannot be had: a small HTTPS server on this machine
 * (JDK only). It serves the SDK config (in the {"json": "<URL-encoded JSON>"} envelope), the block
 * list (only for API keys in its own key list; other keys get 403), the A/B test and the wrapper
 * script from the files of its data directory; it answers every other POST with {} and keeps every
 * request it receives (in memory and as one JSON line each in received.log), so a run can show it.
 * Its TLS certificate, made at run time for all the SDK's default host names, the trust store and
 * the hosts file that point a JVM at it are written into the work directory given by the caller.
 * Used in-process (start(...)) by tests and the example runner, or standalone (main).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendStandIn {
    /** The SDK's default host names; all are served, on one port. */
    public static final List<String> HOSTS = List.of(
            "gw.example", "gw.adverify.example", "gw.reports.example", "gateway.example",
            "gw.ad-scan.example", "gw.adservice.example", "gw.service.example", "cdn.ad-scan.example");
    /** Password of the key store and the trust store. */
    public static final String PASSWORD = "changeit";

    private final Path workDir;
    private final Path dataDir;
    private final Path logFile;
    private final List<Received> received = new ArrayList<>();
    private final HttpsServer server;
    private final ExecutorService executor;
    private volatile boolean echo;

    private BackendStandIn(Path workDir, Path dataDir, int port) throws IOException, GeneralSecurityException {
        this.workDir = workDir;
        this.dataDir = dataDir;
        this.logFile = workDir.resolve("received.log");
        Certificates.ensure(workDir, keyStore(), trustStore(), hostsFile());
        Files.writeString(logFile, "");

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore())) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ssl = serverTls();
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Conscrypt's TLS when Conscrypt is installed or on the class path, else the JDK's. Robolectric
     * puts Conscrypt first among the providers; the JDK's TLS server then gets Conscrypt's
     * key-agreement classes, which cannot do all its named groups, and fails the handshake.
     * Conscrypt's TLS does its crypto itself, whatever the provider order.
     */
    private static SSLContext serverTls() throws GeneralSecurityException {
        Provider conscrypt = Security.getProvider("Conscrypt");
        if (conscrypt == null) {
            try {
                conscrypt = (Provider) Class.forName("org.conscrypt.OpenSSLProvider").getConstructor().newInstance();
            } catch (ReflectiveOperationException | LinkageError notThere) {
                return SSLContext.getInstance("TLS");
            }
        }
        return SSLContext.getInstance("TLS", conscrypt);
    }

    /**
     * Makes the certificate, key store, trust store and hosts file in workDir if missing, binds
     * the loopback address on port (443 for the SDK's URLs; 0 picks a free port) and serves the
     * files of dataDir.
     */
    public static synchronized BackendStandIn start(Path workDir, Path dataDir, int port) throws IOException {
        try {
            return new BackendStandIn(workDir.toAbsolutePath(), dataDir.toAbsolutePath(), port);
        } catch (GeneralSecurityException e) {
            throw new IOException("cannot set up TLS for the backend stand-in", e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The PKCS12 trust store (password PASSWORD) holding the stand-in's certificate. */
    public Path trustStore() {
        return workDir.resolve("truststore.p12");
    }

    /** The hosts file mapping every name in HOSTS to the loopback address. */
    public Path hostsFile() {
        return workDir.resolve("hosts");
    }

    /** The PKCS12 key store (password PASSWORD) the stand-in serves with. */
    public Path keyStore() {
        return workDir.resolve("backend.p12");
    }

    /** The log file: one JSON line per request received. */
    public Path logFile() {
        return logFile;
    }

    /** A copy of the requests received so far, oldest first. */
    public List<Received> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** Forgets the requests received so far (the log file keeps them). */
    public void clear() {
        synchronized (received) {
            received.clear();
        }
    }

    /**
     * The first request whose path ends with pathSuffix, waiting for it up to timeoutMillis;
     * null if none arrived in time.
     */
    public Received awaitRequest(String pathSuffix, long timeoutMillis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        synchronized (received) {
            while (true) {
                for (Received r : received) {
                    if (r.path.endsWith(pathSuffix)) return r;
                }
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) return null;
                received.wait(left);
            }
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            byte[] raw;
            try (InputStream in = ex.getRequestBody()) {
                raw = in.readAllBytes();
            }
            String body = new String(gunzip(raw, ex.getRequestHeaders().getFirst("Content-Encoding")),
                    StandardCharsets.UTF_8);
            Map<String, String> form = formDecode(body, ex.getRequestHeaders().getFirst("Content-Type"));

            int status = 200;
            String type = "application/json; charset=utf-8";
            String reply;
            boolean isPost = "POST".equals(method);
            if ("GET".equals(method) && (path.endsWith("/sdk_config/android") || path.endsWith("/sdk_config/v10/android"))) {
                String cfg = Files.readString(dataDir.resolve("sdk_config.json"));
                reply = "{\"json\":\"" + URLEncoder.encode(cfg, StandardCharsets.UTF_8) + "\"}";
            } else if (isPost && path.endsWith("/bl")) {
                String key = form == null ? null : form.get("key");
                if (key != null && knownKeys().contains(key)) {
                    reply = Files.readString(dataDir.resolve("blocklist.json"));
                } else {
                    status = 403;
                    reply = "{\"error\":\"unknown API key\"}";
                }
            } else if ((isPost || "GET".equals(method)) && path.endsWith("/abt")) {
                reply = Files.readString(dataDir.resolve("abt.json"));
            } else if ("GET".equals(method) && path.endsWith("/sdk/v1/sdk.min.js")) {
                type = "application/javascript; charset=utf-8";
                reply = Files.readString(dataDir.resolve("wrapper.js"));
            } else if (isPost) {
                reply = "{}";
            } else {
                status = 404;
                reply = "{\"error\":\"not found\"}";
            }

            // Kept before the answer goes out, so a caller that has the answer finds the request.
            record(new Received(Instant.now(), method, host(ex), path, status, form, body));
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
    }

    private void record(Received r) throws IOException {
        synchronized (received) {
            received.add(r);
            Files.writeString(logFile, r.toJsonLine() + "\n", StandardOpenOption.APPEND);
            received.notifyAll();
        }
        if (echo) System.out.println(r.summary());
    }

    private List<String> knownKeys() throws IOException {
        List<String> keys = new ArrayList<>();
        for (String line : Files.readAllLines(dataDir.resolve("keys.txt"))) {
            String key = line.trim();
            if (!key.isEmpty() && !key.startsWith("#")) keys.add(key);
        }
        return keys;
    }

    private static String host(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) return "";
        if (host.startsWith("[")) return host.substring(0, host.indexOf(']') + 1);
        int colon = host.lastIndexOf(':');
        return colon < 0 ? host : host.substring(0, colon);
    }

    /** The body gunzipped when it says gzip and is gzip; otherwise as it came. */
    private static byte[] gunzip(byte[] raw, String encoding) {
        if (raw.length == 0 || encoding == null || !encoding.toLowerCase().contains("gzip")) return raw;
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(raw))) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            in.transferTo(buf);
            return buf.toByteArray();
        } catch (IOException notGzip) {
            return raw;
        }
    }

    /** The form fields of a form-encoded body, or null for an empty, JSON or malformed body. */
    private static Map<String, String> formDecode(String body, String contentType) {
        String text = body.trim();
        if (text.isEmpty() || text.startsWith("{") || text.startsWith("[")
                || contentType == null || !contentType.toLowerCase().contains("x-www-form-urlencoded")) {
            return null;
        }
        Map<String, String> form = new LinkedHashMap<>();
        try {
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                form.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        } catch (IllegalArgumentException malformed) {
            return null;
        }
        return form;
    }

    /**
     * Standalone: [--data DIR] [--work DIR] [--port N] (or -Dbackend.data, -Dbackend.work,
     * -Dbackend.port); defaults stubs/backend/data, target/backend, 443. Runs until killed and
     * prints one line per request.
     */
    public static void main(String[] args) throws Exception {
        String data = System.getProperty("backend.data", "stubs/backend/data");
        String work = System.getProperty("backend.work", "target/backend");
        String port = System.getProperty("backend.port", "443");
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--data": data = args[i + 1]; break;
                case "--work": work = args[i + 1]; break;
                case "--port": port = args[i + 1]; break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        BackendStandIn backend = start(Paths.get(work), Paths.get(data), Integer.parseInt(port));
        backend.echo = true;
        Runtime.getRuntime().addShutdownHook(new Thread(backend::stop));
        System.out.println("Backend stand-in on " + InetAddress.getLoopbackAddress().getHostAddress() + ":" + backend.port()
                + ", data " + backend.dataDir);
        System.out.println("Trust store: " + backend.trustStore() + " (PKCS12, password " + PASSWORD + ")");
        System.out.println("Hosts file:  " + backend.hostsFile());
        System.out.println("Log:         " + backend.logFile());
        System.out.println("Client JVM:  -Djdk.net.hosts.file=" + backend.hostsFile()
                + " -Djavax.net.ssl.trustStore=" + backend.trustStore() + " -Djavax.net.ssl.trustStorePassword=" + PASSWORD);
        Thread.currentThread().join();
    }
}
