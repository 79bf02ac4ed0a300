// Stand-in for Amazon S3, which can't be had here: a small HTTPS server that answers
// GET /bucket/key with the file s3/bucket/key beside this file, and 404 for anything else.
// Run: java S3Stub.java PORT ROOT KEYSTORE PASSWORD (a PKCS12 keystore; run.sh makes one).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves files below the root over HTTPS on loopback, taking the first path segment as the bucket
 * and the rest as the key.
 */
public class S3Stub {

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        Path root = Path.of(args[1]).toAbsolutePath().normalize();
        char[] password = args[3].toCharArray();

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[2])) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> serve(exchange, root));
        server.start();
        System.out.println("S3 stand-in on https://127.0.0.1:" + port + " serving " + root);
    }

    private static void serve(HttpExchange exchange, Path root) throws IOException {
        Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        // Unlike S3, no request signature is checked, and methods other than GET, such as HEAD or
        // PUT, get a 404.
        boolean found = exchange.getRequestMethod().equals("GET") && file.startsWith(root)
                && root.relativize(file).getNameCount() >= 2 && Files.isRegularFile(file);
        byte[] body = found ? Files.readAllBytes(file)
                : "<Error><Code>NoSuchKey</Code></Error>".getBytes();
        exchange.getResponseHeaders().set("Content-Type", found ? "application/octet-stream" : "application/xml");
        if (found) {
            exchange.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
        }
        exchange.sendResponseHeaders(found ? 200 : 404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String md5(byte[] body) throws IOException {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(body)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
