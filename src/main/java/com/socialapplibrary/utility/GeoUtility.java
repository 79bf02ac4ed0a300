package com.socialapplibrary.utility;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * Places on the map. Addresses are geocoded by an HTTP service whose base URL is the system
 * property geocoder.url or else the environment variable GEOCODER_URL. It answers
 * GET {base}/search?q={address}&format=json with a JSON list of matches, each with lat and lon.
 */
public final class GeoUtility {

    public static final String GEOCODER_URL_PROPERTY = "geocoder.url";
    public static final String GEOCODER_URL_VARIABLE = "GEOCODER_URL";

    private static final HttpClient client = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10)).build();

    private GeoUtility() {
    }

    /**
     * A point: longitude and latitude in degrees.
     */
    public static class Location {
        public double longitude;
        public double latitude;

        public Location(double longitude, double latitude) {
            this.longitude = longitude;
            this.latitude = latitude;
        }

        /**
         * @param point the text PostgreSQL gives for a point, (longitude,latitude); may be null
         * @return the location, or null for null text
         */
        public static Location parseLocation(String point) {
            if (point == null) {
                return null;
            }
            String[] parts = point.replace("(", "").replace(")", "").split(",");
            return new Location(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
        }

        /**
         * @param point a request parameter, longitude,latitude such as -97.74,30.27
         */
        public static Location parseRequestPointToLocation(String point) {
            return parseLocation(point);
        }
    }

    /**
     * @return the first place the geocoding service finds for the address, or null where it finds
     * none or can't be reached
     */
    public static Location convertAddressToGeoLocation(String address) {
        String base = System.getProperty(GEOCODER_URL_PROPERTY, System.getenv(GEOCODER_URL_VARIABLE));
        if (base == null) {
            System.err.println("No geocoding service: set " + GEOCODER_URL_PROPERTY + " or " + GEOCODER_URL_VARIABLE);
            return null;
        }
        URI uri = URI.create(base + "/search?format=json&q=" + URLEncoder.encode(address, StandardCharsets.UTF_8));
        try {
            HttpResponse<String> response = client.send(HttpRequest.newBuilder(uri).GET().build(),
                    HttpResponse.BodyHandlers.ofString());
            if (response.statusCode() != 200) {
                return null;
            }
            JsonNode places = new ObjectMapper().readTree(response.body());
            if (!places.isArray() || places.isEmpty()) {
                return null;
            }
            return new Location(places.get(0).get("lon").asDouble(), places.get(0).get("lat").asDouble());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }
}
