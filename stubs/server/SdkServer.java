/*
 * Stand-in for the SDK's server, which can't be had here: an HTTPS server on this machine, run by
 * stubs/run, that does the work of each endpoint that the SDK calls. JDK alone.
 *
 * Arguments: key store (PKCS12), its password, the fences data file, the port.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SdkServer {
    /** Fences whose centre lies within this distance of the asked location are sent. */
    static final double NEAR_METERS = 50_000;

    static final List<Object> events = new ArrayList<>();
    static final List<Object> hits = new ArrayList<>();
    static List<Object> fences;

    interface Endpoint {
        Object answer(Map<String, Object> body);
    }

    @SuppressWarnings("unchecked")
    public static void main(String[] args) throws Exception {
        char[] password = args[1].toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[0])) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        fences = (List<Object>) new Json(Files.readString(Path.of(args[2]))).value();

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[3])), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/v1/events", exchange -> handle(exchange, SdkServer::events));
        server.createContext("/v1/geofences", exchange -> handle(exchange, SdkServer::fences));
        server.createContext("/v1/geofences/hit", exchange -> handle(exchange, SdkServer::hit));
        server.start();
        System.out.println("server: listening on 127.0.0.1:" + args[3]);
    }

    /** Keeps the events and prints the app id, the unique id and each event's name. */
    @SuppressWarnings("unchecked")
    static synchronized Object events(Map<String, Object> body) {
        List<Object> names = new ArrayList<>();
        for (Object event : (List<Object>) body.get("events")) {
            events.add(event);
            names.add(((Map<String, Object>) event).get("name"));
        }
        System.out.println("server: events app_id=" + body.get("app_id") + " unique_id=" + body.get("unique_id")
                + " events=" + names);
        return Map.of("result", "success");
    }

    /** Answers with the fences of the data file whose centres are near the asked location. */
    @SuppressWarnings("unchecked")
    static Object fences(Map<String, Object> body) {
        Map<String, Object> location = (Map<String, Object>) body.get("location");
        double latitude = (Double) location.get("latitude");
        double longitude = (Double) location.get("longitude");
        List<Object> near = new ArrayList<>();
        for (Object fence : fences) {
            Map<String, Object> f = (Map<String, Object>) fence;
            if (distanceMeters(latitude, longitude, (Double) f.get("latitude"), (Double) f.get("longitude")) <= NEAR_METERS) {
                near.add(f);
            }
        }
        System.out.println("server: fences near " + latitude + "," + longitude + ": " + near.size());
        return Map.of("fences", near);
    }

    /** Keeps the hit and prints its geo id, transition and location. */
    @SuppressWarnings("unchecked")
    static synchronized Object hit(Map<String, Object> body) {
        hits.add(body);
        Map<String, Object> location = (Map<String, Object>) body.get("location");
        System.out.println("server: hit geo_id=" + body.get("geo_id") + " transition=" + body.get("transition")
                + " location=" + location.get("latitude") + "," + location.get("longitude"));
        return Map.of("result", "success");
    }

    /** A request without the app key header is refused with 401, one that does not parse with 400. */
    @SuppressWarnings("unchecked")
    static void handle(HttpExchange exchange, Endpoint endpoint) throws IOException {
        int code = 200;
        Object answer;
        if (exchange.getRequestHeaders().getFirst("MOE-APPKEY") == null) {
            code = 401;
            answer = Map.of("error", "app key missing");
        } else {
            try {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                answer = endpoint.answer((Map<String, Object>) new Json(body).value());
            } catch (RuntimeException e) {
                code = 400;
                answer = Map.of("error", String.valueOf(e));
            }
        }
        byte[] bytes = Json.write(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static double distanceMeters(double latitude1, double longitude1, double latitude2, double longitude2) {
        double dLatitude = Math.toRadians(latitude2 - latitude1);
        double dLongitude = Math.toRadians(longitude2 - longitude1);
        double a = Math.pow(Math.sin(dLatitude / 2), 2) + Math.cos(Math.toRadians(latitude1))
                * Math.cos(Math.toRadians(latitude2)) * Math.pow(Math.sin(dLongitude / 2), 2);
        return 2 * 6_371_000 * Math.asin(Math.sqrt(a));
    }

    /** JSON text to maps, lists, strings, doubles, booleans and null, and back. */
    static final class Json {
        private final String text;
        private int at;

        Json(String text) {
            this.text = text;
        }

        Object value() {
            char c = next();
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                if (peek() == '}' && at++ >= 0) return map;
                do {
                    next();
                    at--;
                    String key = string();
                    if (next() != ':') throw new IllegalArgumentException("':' expected at " + at);
                    map.put(key, value());
                } while (separator('}'));
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                if (peek() == ']' && at++ >= 0) return list;
                do {
                    list.add(value());
                } while (separator(']'));
                return list;
            }
            at--;
            if (c == '"') return string();
            for (Object literal : new Object[]{true, false, null}) {
                if (text.startsWith(String.valueOf(literal), at)) {
                    at += String.valueOf(literal).length();
                    return literal;
                }
            }
            int start = at;
            while (at < text.length() && "+-0123456789.eE".indexOf(text.charAt(at)) >= 0) at++;
            return Double.parseDouble(text.substring(start, at));
        }

        private boolean separator(char close) {
            char c = next();
            if (c != ',' && c != close) throw new IllegalArgumentException("',' or '" + close + "' expected at " + at);
            return c == ',';
        }

        private String string() {
            if (text.charAt(at++) != '"') throw new IllegalArgumentException("'\"' expected at " + at);
            StringBuilder out = new StringBuilder();
            for (char c; (c = text.charAt(at++)) != '"'; ) {
                if (c != '\\') {
                    out.append(c);
                    continue;
                }
                c = text.charAt(at++);
                switch (c) {
                    case 'b': out.append('\b'); break;
                    case 'f': out.append('\f'); break;
                    case 'n': out.append('\n'); break;
                    case 'r': out.append('\r'); break;
                    case 't': out.append('\t'); break;
                    case 'u': out.append((char) Integer.parseInt(text.substring(at, at += 4), 16)); break;
                    default: out.append(c);
                }
            }
            return out.toString();
        }

        private char peek() {
            char c = next();
            at--;
            return c;
        }

        private char next() {
            while (Character.isWhitespace(text.charAt(at))) at++;
            return text.charAt(at++);
        }

        @SuppressWarnings("unchecked")
        static String write(Object value) {
            if (value instanceof Map) {
                StringBuilder out = new StringBuilder("{");
                for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                    out.append(out.length() > 1 ? "," : "").append(write(e.getKey())).append(':').append(write(e.getValue()));
                }
                return out.append('}').toString();
            }
            if (value instanceof List) {
                StringBuilder out = new StringBuilder("[");
                for (Object item : (List<Object>) value) {
                    out.append(out.length() > 1 ? "," : "").append(write(item));
                }
                return out.append(']').toString();
            }
            if (value instanceof String) {
                StringBuilder out = new StringBuilder("\"");
                for (char c : ((String) value).toCharArray()) {
                    out.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
                }
                return out.append('"').toString();
            }
            if (value instanceof Double && (Double) value == Math.rint((Double) value) && !((Double) value).isInfinite()) {
                return String.valueOf(((Double) value).longValue());
            }
            return String.valueOf(value);
        }
    }
}
