package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's remote hosts (files.example, wallpapers.example, i.imgur.com and the
 * sleeper screen's track host), which cannot be reached here. It serves over HTTPS on this
 * machine, port 443, the files of its data folder by host and path: data/HOST/PATH, the query
 * left out. It runs as its own process (the build starts it before the tests); the app's JVM is
 * pointed at it by jdk.net.hosts.file, and its trust store holds the certificate that make-cert.sh
 * made for those names. Settings: fileserver.data (the data folder), fileserver.keystore and
 * fileserver.password (the server's key).
 */
public final class FileServer {

    /**
     * Serves until the process ends; when the port is taken, the server already running answers.
     */
    public static void main(String[] args) throws Exception {
        Path data = Paths.get(System.getProperty("fileserver.data", "stubs/server/data")).toAbsolutePath().normalize();
        char[] password = System.getProperty("fileserver.password", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("fileserver.keystore", "target/stub-server/keystore.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer server;
        try {
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 16);
        } catch (BindException alreadyServing) {
            System.out.println("file server: port 443 is taken, a server already answers");
            return;
        }
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> serve(data, exchange));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("file server: serving " + data + " on port 443");
    }

    private static void serve(Path data, HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host != null && host.contains(":")) host = host.substring(0, host.indexOf(':'));
        Path file = data.resolve(host + exchange.getRequestURI().getPath()).normalize();
        // Only GET is served: HEAD and every other method get an empty 404, where an HTTP server
        // is expected to answer HEAD for a file it serves with GET.
        if (host == null || !file.startsWith(data.resolve(host)) || !Files.isRegularFile(file)
                || !exchange.getRequestMethod().equals("GET")) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", contentType(file.toString()));
        exchange.sendResponseHeaders(200, Files.size(file));
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file, out);
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".json")) return "application/json";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".gif")) return "image/gif";
        if (name.endsWith(".m4a")) return "audio/mp4";
        return "application/octet-stream";
    }
}
