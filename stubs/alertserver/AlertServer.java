// Working replacement of the app's alert server and of the Google web services it calls (Places
// nearby search, details and autocomplete; geocoding and reverse geocoding), for runs and tests on
// this machine. It listens on 127.0.0.1 only and keeps its state in memory.
//
// Alert server: POST <base>api/<name>.php. A request carries either the AES "token" form field
// (the app's AESBase64Wrapper protocol; the reply is the encrypted {"data":{...}}) or plain form
// fields (the reply is the plain JSON object). Forms may be url-encoded or multipart.
// Google services: GET <base>maps/api/..., answered from places.csv beside this file.
// Uploaded photos are served back under <base>files/, and the tracking links texted in a panic
// (<base>track/...) redirect to the user's latest activated position.
//
// Start: mvn -q compile exec:java -Dexec.mainClass=alertserver.AlertServer [-Dexec.args=PORT]
package alertserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AlertServer {

    private static final byte[] KEY = "One2ManyPanicKey".getBytes(StandardCharsets.UTF_8);
    private static final String[] USER_FIELDS = {"user_fname", "user_lname", "user_email", "member_name",
            "user_mobile_no", "first_contact", "second_contact", "third_contact", "fourth_contact", "fifth_contact",
            "country_name", "home_latitude", "home_longitude", "radius", "share_my_location",
            "receive_ppp_notification", "notify_responder", "security_company_name", "device_token", "emergency_no"};

    private final HttpServer server;
    private final String base;
    private final List<String[]> companies;
    private final List<String[]> places;
    /** Registered users by imei, each as the user_info the app reads. */
    public final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    /** Imeis of blocked users. */
    public final Set<String> blocked = ConcurrentHashMap.newKeySet();
    /** Every activation and deactivation, in order, with the fields it carried and its "kind". */
    public final List<JsonObject> events = new CopyOnWriteArrayList<>();
    public final List<JsonObject> crimes = new CopyOnWriteArrayList<>();
    /** Registered responders by contact number. */
    public final Map<String, JsonObject> responders = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, String> trackingLinks = new ConcurrentHashMap<>();

    public AlertServer(int port) throws IOException {
        Path data = Paths.get(System.getProperty("alertserver.data", "stubs/alertserver"));
        companies = readCsv(data.resolve("companies.csv"));
        places = readCsv(data.resolve("places.csv"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", this::handle);
        server.start();
    }

    /** The alert server's base, for the app's system property panic.server.url. */
    public String apiUrl() {
        return base + "api/";
    }

    /** The Google services' base, for the app's system property panic.google.url. */
    public String googleUrl() {
        return base + "maps/api/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        AlertServer server = new AlertServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Alert server: " + server.apiUrl());
        System.out.println("Google services: " + server.googleUrl());
    }

    private static List<String[]> readCsv(Path file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                rows.add(line.split(",", -1));
            }
        }
        return rows;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        byte[] reply;
        try {
            Map<String, String> params = new HashMap<>();
            parseQuery(exchange.getRequestURI().getRawQuery(), params);
            Map<String, byte[]> uploads = new HashMap<>();
            parseBody(exchange, params, uploads);
            if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
                reply = files.get(path.substring(7));
            } else if (path.startsWith("/track/") && trackedPosition(path.substring(7)) != null) {
                exchange.getResponseHeaders().add("Location", trackedPosition(path.substring(7)));
                status = 302;
                reply = new byte[0];
            } else if (path.startsWith("/maps/api/")) {
                reply = google(path.substring(10), params).toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/api/") && path.endsWith(".php")) {
                boolean encrypted = params.containsKey("token");
                if (encrypted) {
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseString(decrypt(params.get("token"))).getAsJsonObject().entrySet()) {
                        params.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
                    }
                }
                JsonObject result = api(path.substring(5, path.length() - 4), params, uploads, encrypted);
                if (result == null) {
                    throw new IllegalArgumentException("Unknown service " + path);
                }
                if (encrypted) {
                    JsonObject wrapped = new JsonObject();
                    wrapped.add("data", result);
                    reply = encrypt(wrapped.toString()).getBytes(StandardCharsets.UTF_8);
                } else {
                    reply = result.toString().getBytes(StandardCharsets.UTF_8);
                }
            } else {
                throw new IllegalArgumentException("Not found: " + path);
            }
        } catch (RuntimeException | GeneralSecurityException e) {
            status = e instanceof IllegalArgumentException ? 404 : 400;
            JsonObject error = new JsonObject();
            error.addProperty("Message", String.valueOf(e.getMessage()));
            reply = error.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    // ---- the alert server's services ----

    private JsonObject api(String name, Map<String, String> p, Map<String, byte[]> uploads, boolean encrypted) {
        switch (name) {
            case "user_registration":
                return register(p, uploads);
            case "get_user_details":
                return userDetails(p);
            case "get_securiry_companies":
                return companies();
            case "log_activation_details":
                return logEvent("activation", p);
            case "deactivate":
                return logEvent("deactivation", p);
            case "add_token":
                return locationLink(p);
            case "add_crime":
                return addCrime(p, uploads);
            case "get_crimes":
            case "get_crime_map":
                return crimesOf(p);
            case "responder_registration":
                return registerResponder(p);
            case "responder_login":
                return loginResponder(p);
            case "responder_update":
            case "responder_logout_auto_login":
                return updateResponder(p, uploads);
            case "responder_notify":
                return notifyResponder(p, encrypted);
            default:
                return null;
        }
    }

    /** "1" for a registered user, "-1" for a blocked one, "0" for anyone else. */
    private String userStatus(String imei) {
        if (imei != null && blocked.contains(imei)) {
            return "-1";
        }
        return imei != null && users.containsKey(imei) ? "1" : "0";
    }

    private JsonObject register(Map<String, String> p, Map<String, byte[]> uploads) {
        String imei = p.get("imei");
        JsonObject reply = new JsonObject();
        if (imei == null || imei.isEmpty()) {
            return result(reply, "success", "0", "message", "The device id (imei) is missing.");
        }
        if (blocked.contains(imei)) {
            return result(reply, "success", "-1", "message", "This user is blocked.");
        }
        if (isBlank(p.get("user_fname")) || isBlank(p.get("user_mobile_no")) || isBlank(p.get("first_contact"))) {
            return result(reply, "success", "0", "message", "Name, mobile number and a first contact are required.");
        }
        JsonObject user = users.containsKey(imei) ? users.get(imei) : new JsonObject();
        if (!user.has("user_id")) {
            user.addProperty("user_id", String.valueOf(users.size() + 1));
        }
        for (String field : USER_FIELDS) {
            user.addProperty(field, p.containsKey(field) ? p.get(field) : "");
        }
        if (uploads.containsKey("file")) {
            files.put(imei + ".png", uploads.get("file"));
            user.addProperty("user_photo", base + "files/" + imei + ".png");
        }
        users.put(imei, user);
        return result(reply, "success", "1", "user_id", str(user, "user_id"), "message", "Registered");
    }

    private JsonObject userDetails(Map<String, String> p) {
        String status = userStatus(p.get("imei"));
        JsonObject reply = result(new JsonObject(), "success", status);
        if (status.equals("1")) {
            reply.add("user_info", users.get(p.get("imei")));
        } else {
            reply.addProperty("message", status.equals("0") ? "User not found" : "User blocked");
        }
        return reply;
    }

    private JsonObject companies() {
        JsonArray list = new JsonArray();
        for (String[] c : companies) {
            list.add(result(new JsonObject(), "company_name", c[0], "security_number", c[1], "company_image", c[2],
                    "country", c[3], "is_responder_partner", c[4]));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("Status", 200);
        reply.add("response", list);
        return reply;
    }

    private JsonObject logEvent(String kind, Map<String, String> p) {
        String status = userStatus(p.get("imei"));
        if (!status.equals("1")) {
            return result(new JsonObject(), "success", status, "error", status.equals("0") ? "User not Found" : "User blocked");
        }
        JsonObject event = result(new JsonObject(), "kind", kind);
        p.forEach(event::addProperty);
        events.add(event);
        return result(new JsonObject(), "success", "1");
    }

    /**
     * The link texted in a panic: a tracking link of the user's own, which leads to the position
     * of the user's latest activation whenever it is opened.
     */
    private JsonObject locationLink(Map<String, String> p) {
        String status = userStatus(p.get("imei"));
        if (!status.equals("1")) {
            return result(new JsonObject(), "success", status, "message", "User not found");
        }
        String token = Integer.toHexString(p.get("imei").hashCode()) + Long.toHexString(new SecureRandom().nextLong());
        trackingLinks.put(token, p.get("imei"));
        return result(new JsonObject(), "success", "1", "url", base + "track/" + token);
    }

    /** Where a tracking link leads: a map at the latest activation of its user, or null before any. */
    private String trackedPosition(String token) {
        String location = null;
        for (JsonObject event : events) {
            if (str(event, "kind").equals("activation") && str(event, "imei").equals(trackingLinks.get(token))) {
                location = "https://www.google.com/maps/place/" + str(event, "latitude") + "," + str(event, "longitude");
            }
        }
        return location;
    }

    private JsonObject addCrime(Map<String, String> p, Map<String, byte[]> uploads) {
        JsonObject reply = new JsonObject();
        String status = userStatus(p.get("imei"));
        if (!status.equals("1")) {
            reply.addProperty("success", 0);
            reply.addProperty("error", status.equals("0") ? "User not found" : "User blocked");
            return reply;
        }
        if (isBlank(p.get("type")) || isBlank(p.get("description")) || parse(p.get("lat")) == 0 && parse(p.get("lng")) == 0) {
            reply.addProperty("success", 0);
            reply.addProperty("error", "Type, description and location are required");
            return reply;
        }
        JsonObject crime = new JsonObject();
        p.forEach(crime::addProperty);
        crime.addProperty("security_company_name", str(users.get(p.get("imei")), "security_company_name"));
        if (uploads.containsKey("file")) {
            String file = "crime" + (crimes.size() + 1) + ".png";
            files.put(file, uploads.get("file"));
            crime.addProperty("image", base + "files/" + file);
        }
        crimes.add(crime);
        reply.addProperty("success", 1);
        return reply;
    }

    private JsonObject crimesOf(Map<String, String> p) {
        String company = p.get("security_company_name");
        JsonArray list = new JsonArray();
        for (JsonObject crime : crimes) {
            if (isBlank(company) || company.equalsIgnoreCase(str(crime, "security_company_name"))) {
                list.add(crime);
            }
        }
        JsonObject reply = result(new JsonObject(), "success", "1");
        reply.add("crimes", list);
        return reply;
    }

    private JsonObject registerResponder(Map<String, String> p) {
        String contact = p.get("contact_no");
        if (isBlank(contact) || isBlank(p.get("password"))) {
            return status(400, "Contact number and password are required");
        }
        if (responders.containsKey(contact)) {
            return status(400, "This contact number is already registered as a responder");
        }
        JsonObject responder = new JsonObject();
        p.forEach(responder::addProperty);
        responder.addProperty("is_available", "0");
        responders.put(contact, responder);
        return status(200, "Registration successful. You can now log in.");
    }

    private JsonObject loginResponder(Map<String, String> p) {
        JsonObject responder = responders.get(String.valueOf(p.get("contact_no")));
        if (responder == null || !str(responder, "password").equals(p.get("password"))) {
            return status(400, "Invalid contact number or password");
        }
        responder.addProperty("imei", p.get("imei"));
        responder.addProperty("device_token", p.get("device_token"));
        JsonObject reply = status(200, "Login successful");
        reply.add("response", result(new JsonObject(), "first_name", str(responder, "first_name"),
                "last_name", str(responder, "last_name"), "image", str(responder, "image")));
        return reply;
    }

    /** Updates the fields sent for the responder of this device: position, availability, photo. */
    private JsonObject updateResponder(Map<String, String> p, Map<String, byte[]> uploads) {
        JsonObject responder = null;
        for (JsonObject r : responders.values()) {
            if (str(r, "imei").equals(p.get("imei"))) {
                responder = r;
            }
        }
        if (responder == null) {
            return status(400, "Responder not found");
        }
        for (String field : new String[]{"lat", "lang", "device_token", "is_available", "first_name", "last_name", "email"}) {
            if (p.get(field) != null) {
                responder.addProperty(field, p.get(field));
            }
        }
        if (uploads.containsKey("image")) {
            files.put("responder" + str(responder, "contact_no") + ".png", uploads.get("image"));
            responder.addProperty("image", base + "files/responder" + str(responder, "contact_no") + ".png");
        }
        return status(200, "0".equals(p.get("is_available")) ? "You are off duty" : "Updated");
    }

    /** Finds the nearest on-duty responder of the user's company and reports its distance. */
    private JsonObject notifyResponder(Map<String, String> p, boolean encrypted) {
        double lat = parse(p.get("lat"));
        double lng = parse(p.get("lang"));
        JsonObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JsonObject r : responders.values()) {
            if ("1".equals(str(r, "is_available"))
                    && str(r, "security_company").equalsIgnoreCase(String.valueOf(p.get("security_company_name")))) {
                double d = distanceKm(lat, lng, parse(str(r, "lat")), parse(str(r, "lang")));
                if (d < best) {
                    best = d;
                    nearest = r;
                }
            }
        }
        if (nearest == null) {
            JsonObject reply = status(400, "No responder available");
            if (!encrypted) {
                reply.addProperty("Status", "400");
            }
            return reply;
        }
        JsonArray alerts = nearest.has("alerts") ? nearest.getAsJsonArray("alerts") : new JsonArray();
        alerts.add(result(new JsonObject(), "imei", p.get("imei"), "lat", p.get("lat"), "lang", p.get("lang")));
        nearest.add("alerts", alerts);
        JsonObject reply = status(200, "Responder notified");
        if (!encrypted) {
            reply.addProperty("Status", "success");
        }
        reply.addProperty("responder-distance", String.format(Locale.US, "%.1f km", best));
        return reply;
    }

    // ---- Google web services ----

    private JsonObject google(String service, Map<String, String> p) {
        // The "key" parameter is never read, so requests without a valid API key succeed here. The
        // Google web services answer such requests with status REQUEST_DENIED.
        JsonObject reply = new JsonObject();
        JsonArray results = new JsonArray();
        String list = "results";
        switch (service) {
            case "place/nearbysearch/json": {
                // A request without "location" fails here with HTTP 400 and a Message field. The
                // Places nearby search instead answers HTTP 200 with status INVALID_REQUEST.
                String[] at = p.get("location").split(",");
                // Every place within the radius is returned in one list, ordered by distance. The
                // Places nearby search ranks by prominence unless rankby=distance is asked for,
                // and it splits its results into pages with a next_page_token.
                List<String[]> near = byDistance(parse(at[0]), parse(at[1]));
                for (String[] place : near) {
                    if (distanceKm(parse(at[0]), parse(at[1]), parse(place[3]), parse(place[4])) * 1000 <= parse(p.get("radius"))
                            && (isBlank(p.get("types")) || p.get("types").contains(place[2]))) {
                        JsonObject result = result(new JsonObject(), "name", place[1], "reference", place[0], "vicinity", place[5]);
                        result.add("geometry", geometry(place));
                        results.add(result);
                    }
                }
                break;
            }
            case "place/details/json":
                for (String[] place : places) {
                    if (place[0].equals(p.get("reference"))) {
                        JsonObject result = result(new JsonObject(), "name", place[1], "formatted_address", place[5]);
                        if (!place[6].isEmpty()) {
                            result.addProperty("formatted_phone_number", place[6]);
                        }
                        reply.add("result", result);
                    }
                }
                reply.addProperty("status", reply.has("result") ? "OK" : "NOT_FOUND");
                return reply;
            // Every matching place becomes a prediction, with no limit. Place Autocomplete returns
            // at most five predictions.
            case "place/autocomplete/json":
                list = "predictions";
                for (String[] place : matching(p.get("input"))) {
                    results.add(result(new JsonObject(), "description", place[1] + ", " + place[5], "place_id", place[0]));
                }
                break;
            case "geocode/json":
                List<String[]> found = p.containsKey("latlng")
                        ? byDistance(parse(p.get("latlng").split(",")[0]), parse(p.get("latlng").split(",")[1]))
                        : matching(p.get("address"));
                // At most one result is returned, and a latlng lookup gives the nearest place at
                // any distance. The Geocoding API can return several results for one address or
                // position.
                for (String[] place : found.subList(0, Math.min(1, found.size()))) {
                    JsonObject result = result(new JsonObject(), "formatted_address", place[1] + ", " + place[5]);
                    result.add("geometry", geometry(place));
                    results.add(result);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown service " + service);
        }
        reply.add(list, results);
        reply.addProperty("status", results.size() > 0 ? "OK" : "ZERO_RESULTS");
        return reply;
    }

    /** The places whose "name, address" contains the text, or starts a word with it. */
    private List<String[]> matching(String text) {
        List<String[]> found = new ArrayList<>();
        String wanted = String.valueOf(text).toLowerCase(Locale.ROOT).trim();
        for (String[] place : places) {
            if (!wanted.isEmpty() && (place[1] + ", " + place[5]).toLowerCase(Locale.ROOT).contains(wanted)) {
                found.add(place);
            }
        }
        return found;
    }

    private List<String[]> byDistance(final double lat, final double lng) {
        List<String[]> sorted = new ArrayList<>(places);
        Collections.sort(sorted, Comparator.comparingDouble(place -> distanceKm(lat, lng, parse(place[3]), parse(place[4]))));
        return sorted;
    }

    private static JsonObject geometry(String[] place) {
        JsonObject location = new JsonObject();
        location.addProperty("lat", parse(place[3]));
        location.addProperty("lng", parse(place[4]));
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);
        return geometry;
    }

    // ---- helpers ----

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** A field's text, "" when it is missing or null. */
    private static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static double parse(String number) {
        try {
            return Double.parseDouble(number);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty() || text.equals("null");
    }

    private static JsonObject result(JsonObject object, String... keysAndValues) {
        for (int i = 0; i < keysAndValues.length; i += 2) {
            object.addProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        return object;
    }

    private static JsonObject status(int status, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("Status", status);
        reply.addProperty("Message", message);
        return reply;
    }

    static String encrypt(String plain) throws GeneralSecurityException {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        byte[] message = new byte[16 + encrypted.length];
        System.arraycopy(iv, 0, message, 0, 16);
        System.arraycopy(encrypted, 0, message, 16, encrypted.length);
        return Base64.getEncoder().encodeToString(message);
    }

    static String decrypt(String encoded) throws GeneralSecurityException {
        byte[] message = Base64.getMimeDecoder().decode(encoded.trim());
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(message, 0, 16));
        return new String(cipher.doFinal(message, 16, message.length - 16), StandardCharsets.UTF_8);
    }

    private static void parseQuery(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Reads an url-encoded or multipart form into fields and file parts. */
    private static void parseBody(HttpExchange exchange, Map<String, String> fields, Map<String, byte[]> uploads) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseQuery(new String(body, StandardCharsets.UTF_8), fields);
        } else if (type.startsWith("multipart/form-data")) {
            byte[] delimiter = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
            int start = indexOf(body, delimiter, 0);
            while (start >= 0) {
                int partStart = start + delimiter.length + 2;
                int end = indexOf(body, delimiter, partStart);
                if (end < 0) {
                    break;
                }
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
                String headers = new String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
                byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, end - 2);
                String name = headers.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
                if (headers.contains("filename=")) {
                    uploads.put(name, content);
                } else {
                    fields.put(name, new String(content, StandardCharsets.UTF_8));
                }
                start = end;
            }
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
