// Stand-in for a geocoding service, which can't be had here: a small HTTP server that answers
// GET /search?q=ADDRESS with a JSON list holding the place of that address in places.tsv
// (address, latitude, longitude; matched without regard to case, commas and spacing), and an
// empty list for any other address.
// Run: java GeocoderStub.java PORT places.tsv

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class GeocoderStub {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Map<String, String[]> places = new HashMap<>();
        for (String line : Files.readAllLines(Path.of(args[1]))) {
            String[] fields = line.split("\t");
            if (fields.length == 3 && !line.startsWith("#")) {
                places.put(normalize(fields[0]), fields);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/search", exchange -> search(exchange, places));
        server.start();
        System.out.println("Geocoding stand-in on http://127.0.0.1:" + port + " with " + places.size() + " places");
    }

    private static void search(HttpExchange exchange, Map<String, String[]> places) throws IOException {
        String address = "";
        String query = exchange.getRequestURI().getRawQuery();
        for (String parameter : query == null ? new String[0] : query.split("&")) {
            if (parameter.startsWith("q=")) {
                address = URLDecoder.decode(parameter.substring(2), StandardCharsets.UTF_8);
            }
        }
        String[] place = places.get(normalize(address));
        String body = place == null ? "[]"
                : "[{\"display_name\":\"" + place[0].replace("\"", "\\\"") + "\",\"lat\":\"" + place[1]
                        + "\",\"lon\":\"" + place[2] + "\"}]";
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String normalize(String address) {
        return address.replace(",", " ").trim().replaceAll("\\s+", " ").toLowerCase();
    }
}
