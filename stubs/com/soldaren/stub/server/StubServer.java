package com.soldaren.stub.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the app's servers (app server, CDN and the other hosts the app names). It is an
 * HTTP proxy that never forwards: plain requests with absolute URIs and CONNECT tunnels (TLS ended
 * here with a certificate made at run time by keytool) are all answered from {@link StubData}.
 */
public class StubServer {

    /** Hosts the app names; the run-time certificate covers them all. */
    static final String[] HOSTS = {
            "www.ringapp.example", "log.ringapp.example", "album.ringapp.example",
            "bj.bcebos.com",   // the cloud store's bucket host (CloudUploader)
            "ring.example", "ring.app.example", "www.app.example", "ring-main.example",
            "ringsearch.example", "ringsms.example", "cdnringbd.app.example", "cdnringhlt.app.example",
            "cdnringfw.app.example", "cdn-ring-1.example", "cdn-ring-2.example", "cdn.example",
            "pics.example", "vip.example", "main.example", "musicstory.example", "musicalbum.example",
            "api.example", "config.example", "log.example", "ads.example", "bb.example", "cdn-bb.example",
            "www.ringvendor.example", "www.app-help.example", "open.snssdk.com", "open.toutiao.com",
            "*.example", "*.app.example", "*.ringapp.example",
            "album.albumduoduo.com", "musicstory1.albumduoduo.com",
    };
    static final String[] IPS = {"203.0.113.1", "203.0.113.2", "203.0.113.3", "127.0.0.1"};

    private static final String STORE_PASS = "stubpass";
    private static final String KEYSTORE_PROPERTY = "stub.server.keystore";

    private final StubData data;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    });
    private final Set<Socket> open = Collections.synchronizedSet(new HashSet<Socket>());
    private ServerSocket serverSocket;
    private SSLContext serverTls;
    private File trustStore;
    private File certPem;
    private KeyStore trust;

    public StubServer(File dataDir) throws IOException {
        data = new StubData(dataDir);
    }

    /** Starts on a free loopback port (0) or the given one. */
    public synchronized void start(int port) throws Exception {
        makeCertificate();
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        pool.execute(this::acceptLoop);
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public StubData getData() {
        return data;
    }

    public synchronized void stop() {
        try {
            if (serverSocket != null) serverSocket.close();
        } catch (IOException ignored) {
        }
        synchronized (open) {
            for (Socket s : open) {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
        }
        pool.shutdownNow();
    }

    /**
     * The run's setting: the JVM's proxy properties point at this server, and the run trusts its
     * certificate (trust store property for clients that build their own trust manager, default
     * SSL context for the others).
     */
    public void useAsProxy() throws Exception {
        String port = String.valueOf(getPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        System.setProperty("javax.net.ssl.trustStore", trustStore.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASS);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, tmf.getTrustManagers(), null);
        SSLContext.setDefault(client);
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
    }

    // keystore with a key pair whose certificate names the app's hosts, made by the JDK's keytool;
    // one per JVM (named in a system property), so clients built for an earlier server still trust it
    private void makeCertificate() throws Exception {
        String made = System.getProperty(KEYSTORE_PROPERTY);
        File keyStore = made != null ? new File(made) : null;
        File dir = keyStore != null && keyStore.isFile() ? keyStore.getParentFile() : null;
        if (dir == null) {
            dir = Files.createTempDirectory("stub-server").toFile();
            dir.deleteOnExit();
            keyStore = new File(dir, "server.p12");
            generateKeyStore(keyStore);
            System.setProperty(KEYSTORE_PROPERTY, keyStore.getAbsolutePath());
        }
        loadCertificate(dir, keyStore);
    }

    private void generateKeyStore(File keyStore) throws Exception {
        StringBuilder san = new StringBuilder("SAN=");
        for (String h : HOSTS) san.append("dns:").append(h).append(',');
        for (String ip : IPS) san.append("ip:").append(ip).append(',');
        san.setLength(san.length() - 1);
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "30", "-dname", "CN=www.ringapp.example",
                "-ext", san.toString(), "-keystore", keyStore.getPath(), "-storetype", "PKCS12",
                "-storepass", STORE_PASS, "-keypass", STORE_PASS)
                .redirectErrorStream(true).start();
        String out = new String(readAll(p.getInputStream()), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
        keyStore.deleteOnExit();
    }

    private void loadCertificate(File dir, File keyStore) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, STORE_PASS.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, STORE_PASS.toCharArray());
        serverTls = SSLContext.getInstance("TLS");
        serverTls.init(kmf.getKeyManagers(), null, null);
        serverTls.createSSLEngine();   // the JDK TLS classes initialise now, before a test host swaps the providers

        Certificate cert = ks.getCertificate("stub");
        trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("stub", cert);
        trustStore = new File(dir, "trust.p12");
        try (OutputStream os = new FileOutputStream(trustStore)) {
            trust.store(os, STORE_PASS.toCharArray());
        }
        trustStore.deleteOnExit();
        certPem = new File(dir, "server.pem");
        try (OutputStream os = new FileOutputStream(certPem)) {
            os.write(("-----BEGIN CERTIFICATE-----\n"
                    + Base64.getMimeEncoder(64, new byte[]{'\n'}).encodeToString(cert.getEncoded())
                    + "\n-----END CERTIFICATE-----\n").getBytes(StandardCharsets.US_ASCII));
        }
        certPem.deleteOnExit();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket s = serverSocket.accept();
                open.add(s);
                pool.execute(() -> {
                    try {
                        serve(s, false);
                    } catch (IOException ignored) {
                    } finally {
                        close(s);
                    }
                });
            } catch (IOException e) {
                return;
            }
        }
    }

    private void close(Socket s) {
        open.remove(s);
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    /** Serves requests on one connection; tunnel is true inside a CONNECT tunnel. */
    private void serve(Socket s, boolean tunnel) throws IOException {
        InputStream in = new BufferedInputStream(s.getInputStream());
        OutputStream out = s.getOutputStream();
        while (true) {
            String requestLine = readLine(in);
            if (requestLine == null) return;
            if (requestLine.isEmpty()) continue;
            Map<String, String> headers = new LinkedHashMap<>();
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int c = line.indexOf(':');
                if (c > 0) headers.put(line.substring(0, c).trim().toLowerCase(Locale.US), line.substring(c + 1).trim());
            }
            String[] parts = requestLine.split(" ");
            if (parts.length < 3) return;
            String method = parts[0].toUpperCase(Locale.US);
            String target = parts[1];

            if ("CONNECT".equals(method) && !tunnel) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                String host = target.contains(":") ? target.substring(0, target.lastIndexOf(':')) : target;
                // bytes a client sent before the 200 (its TLS hello) may already sit in the buffer
                byte[] early = readFully(in, in.available());
                SSLSocket tls = (SSLSocket) serverTls.getSocketFactory().createSocket(s, new ByteArrayInputStream(early), false);
                // stop() closes the plain socket under it (closing a TLS socket may wait for its reader)
                try {
                    serve(tls, true);
                } finally {
                    tls.close();
                }
                return;
            }

            String length = headers.get("content-length");
            byte[] body = length != null ? readFully(in, Integer.parseInt(length.trim())) : new byte[0];

            // absolute URI (plain http through the proxy) or origin form (in a tunnel); the host
            // does not matter: every host is answered from the same data
            String pathAndQuery = target;
            if (target.startsWith("http://") || target.startsWith("https://")) {
                String rest = target.substring(target.indexOf("://") + 3);
                int slash = rest.indexOf('/');
                pathAndQuery = slash < 0 ? "/" : rest.substring(slash);
            }

            StubData.Response r = data.handle(method, pathAndQuery, body);
            StringBuilder sb = new StringBuilder();
            sb.append("HTTP/1.1 ").append(r.status).append(r.status == 200 ? " OK" : " Not Found").append("\r\n");
            sb.append("Content-Type: ").append(r.contentType).append("\r\n");
            sb.append("Content-Length: ").append(r.body.length).append("\r\n");
            boolean closeAfter = "close".equalsIgnoreCase(headers.get("connection"))
                    || "close".equalsIgnoreCase(headers.get("proxy-connection"));
            sb.append("Connection: ").append(closeAfter ? "close" : "keep-alive").append("\r\n\r\n");
            out.write(sb.toString().getBytes(StandardCharsets.US_ASCII));
            out.write(r.body);
            out.flush();
            if (closeAfter) return;
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int b;
        try {
            while ((b = in.read()) != -1) {
                if (b == '\n') break;
                if (b != '\r') buf.write(b);
            }
        } catch (SocketException e) {
            return null;
        }
        if (b == -1 && buf.size() == 0) return null;
        return new String(buf.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static byte[] readFully(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        int off = 0;
        while (off < n) {
            int r = in.read(b, off, n - off);
            if (r < 0) throw new IOException("short body");
            off += r;
        }
        return b;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int r;
        while ((r = in.read(b)) > 0) buf.write(b, 0, r);
        return buf.toByteArray();
    }

    /** Runs the server alone: args [port] [data folder]; defaults 8899 and stubs/server-data. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8899;
        File dir = new File(args.length > 1 ? args[1] : "stubs/server-data");
        StubServer server = new StubServer(dir);
        server.start(port);
        System.out.println("stub server: proxy 127.0.0.1:" + server.getPort() + ", data " + dir.getAbsolutePath()
                + ", trust store " + server.trustStore.getAbsolutePath() + " (PKCS12, password " + STORE_PASS + ")"
                + ", certificate " + server.certPem.getAbsolutePath());
        Thread.currentThread().join();
    }
}
