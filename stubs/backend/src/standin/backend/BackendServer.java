// Stand-in for the app's three REST backends (Domestic, International, PT3), which can't be had
// here: a small HTTP server on 127.0.0.1 serving their API from stubs/backend/data.json.
//
// Each backend answers under its own base URL, http://127.0.0.1:<port>/<domestic|international|pt3>/,
// with its own accounts and tokens; the sites, AEDs, consumables and inspections are shared.
// Rules, all computed from the data and today's date at each request:
// - An AED's last inspection is its latest one, from the data file or recorded since the start.
// - failed_inspection: the last inspection failed.
// - passing_inspection: the last inspection passed and is at most 30 days old.
// - missed_inspection: no inspection in the last 30 days.
// - with_expired_electrode_pads / with_expired_batteries: such a consumable expired before today.
// - compliance_status is "Compliant" only for a passing AED with nothing expired, else "Non-Compliant".
// - stats count the five lists; a site's aeds_count and compliant_aeds_count count its AEDs.
// - oauth/token checks the backend's client id and secret and an account's email and password, and
//   issues a token good for 3600 s at that backend; every api/v1 call but password_reset needs one
//   (401 otherwise). Image URLs need none and answer with a small plain PNG.
// - An inspection becomes that AED's last inspection; tickets and inspections are printed here.
package standin.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Loads the data file once, turning each inspection's days_ago into 09:00 UTC on that many days
 * before the start, then serves every request through handle. handle splits the path into backend
 * and rest: image paths get a generated PNG with no form, token or lock, while every other path
 * has its form body read and goes to route inside synchronized(this). That lock guards the state
 * that requests change: the inspection list, the token map, the ticket counter and the account
 * objects edited by profile and password calls. An HttpError becomes its status with an error
 * body, and a JSONException becomes 500. start creates and then starts the server, so getPort
 * reports the real port when 0 was asked for.
 */
public class BackendServer {
    private static final long TOKEN_SECONDS = 3600;
    private static final int PASSING_DAYS = 30;
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ").withZone(ZoneOffset.UTC);
    private static final Pattern ROUTE = Pattern.compile("/(domestic|international|pt3)/(.*)");
    private static final Pattern AED_ACTION = Pattern.compile("api/v1/aeds/(\\d+)/(consumables|inspect)");
    private static final Pattern SITE_AEDS = Pattern.compile("api/v1/sites/(\\d+)/aeds");

    private final HttpServer _server;
    private final JSONObject _backends;
    private final JSONArray _sites;
    private final JSONArray _aeds;
    private final JSONArray _consumables;
    private final List<Inspection> _inspections = new ArrayList<>();
    private final Map<String, Token> _tokens = new HashMap<>();
    private int _nextTicket = 1;

    private static class Inspection {
        final int aedId;
        final Instant date;
        final boolean pass;

        Inspection(int aedId, Instant date, boolean pass) {
            this.aedId = aedId;
            this.date = date;
            this.pass = pass;
        }
    }

    private static class Token {
        final String backend;
        final JSONObject account;
        final Instant expires;

        Token(String backend, JSONObject account, Instant expires) {
            this.backend = backend;
            this.account = account;
            this.expires = expires;
        }
    }

    /** An answer other than 200, carrying its status. */
    private static class HttpError extends Exception {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private BackendServer(int port, File dataFile) throws IOException {
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
            _backends = data.getJSONObject("backends");
            _sites = data.getJSONArray("sites");
            _aeds = data.getJSONArray("aeds");
            _consumables = data.getJSONArray("consumables");
            JSONArray inspections = data.getJSONArray("inspections");
            for (int i = 0; i < inspections.length(); i++) {
                JSONObject inspection = inspections.getJSONObject(i);
                Instant date = LocalDate.now(ZoneOffset.UTC).minusDays(inspection.getInt("days_ago")).atTime(9, 0).toInstant(ZoneOffset.UTC);
                _inspections.add(new Inspection(inspection.getInt("aed_id"), date, inspection.getBoolean("pass")));
            }
        } catch (JSONException e) {
            throw new IOException("Bad data file " + dataFile, e);
        }
        _server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        _server.createContext("/", this::handle);
    }

    /**
     * Starts a server on the loopback port (0 picks a free one) with the data of the file.
     */
    public static BackendServer start(int port, File dataFile) throws IOException {
        BackendServer server = new BackendServer(port, dataFile);
        server._server.start();
        return server;
    }

    public int getPort() {
        return _server.getAddress().getPort();
    }

    public void stop() {
        _server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        byte[] body;
        String contentType = "application/json";
        try {
            Matcher route = ROUTE.matcher(exchange.getRequestURI().getPath());
            if (!route.matches()) {
                throw new HttpError(404, "unknown backend");
            }
            String backend = route.group(1);
            String path = route.group(2);
            if (path.startsWith("images/") && path.endsWith(".png")) {
                contentType = "image/png";
                body = png(path);
            } else {
                Map<String, String> form = readForm(exchange);
                Object result;
                synchronized (this) {
                    result = route(exchange.getRequestMethod(), backend, path, form, exchange.getRequestHeaders().getFirst("Authorization"));
                }
                body = result.toString().getBytes(StandardCharsets.UTF_8);
            }
            status = 200;
        } catch (HttpError e) {
            status = e.status;
            body = ("{\"error\":" + JSONObject.quote(e.getMessage()) + "}").getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            status = 500;
            body = "{\"error\":\"server error\"}".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object route(String method, String backend, String path, Map<String, String> form, String authorization) throws HttpError, JSONException {
        if (path.equals("oauth/token") && method.equals("POST")) {
            return token(backend, form);
        }
        if (path.equals("api/v1/users/password_reset") && method.equals("POST")) {
            if (findAccount(backend, form.get("user[email]")) == null) {
                throw new HttpError(404, "unknown email");
            }
            return new JSONObject().put("message", "reset instructions sent");
        }
        JSONObject account = authorize(backend, authorization);
        String base = "http://127.0.0.1:" + getPort() + "/" + backend + "/";
        Matcher aedAction = AED_ACTION.matcher(path);
        Matcher siteAeds = SITE_AEDS.matcher(path);
        if (method.equals("GET") && path.equals("api/v1/users/profile")) {
            return profile(account);
        } else if (method.equals("PUT") && path.equals("api/v1/users/profile")) {
            for (String field : new String[]{"address1", "address2", "city", "phone_number", "postal_code", "state"}) {
                if (form.containsKey("user[" + field + "]")) {
                    account.put(field, form.get("user[" + field + "]"));
                }
            }
            return profile(account);
        } else if (method.equals("POST") && path.equals("api/v1/users/password_change")) {
            return changePassword(account, form);
        } else if (method.equals("POST") && path.equals("api/v1/tickets")) {
            String subject = form.get("ticket[subject]");
            String description = form.get("ticket[description]");
            if (subject == null || subject.isEmpty() || description == null || description.isEmpty()) {
                throw new HttpError(422, "subject and description are required");
            }
            int id = _nextTicket++;
            System.out.println("[backend stand-in] ticket " + id + " from " + account.getString("email_address") + ": " + subject + " - " + description);
            return new JSONObject().put("id", id);
        } else if (method.equals("GET") && path.equals("api/v1/stats")) {
            return new JSONObject()
                    .put("aeds_missed_inspection", filter("missed_inspection", base).length())
                    .put("aeds_failed_inspection", filter("failed_inspection", base).length())
                    .put("aeds_passed_inspection", filter("passing_inspection", base).length())
                    .put("electrode_pads_expired", filter("with_expired_electrode_pads", base).length())
                    .put("batteries_expired", filter("with_expired_batteries", base).length());
        } else if (method.equals("GET") && path.equals("api/v1/aeds")) {
            return filter("", base);
        } else if (method.equals("GET") && path.startsWith("api/v1/aeds/") && !aedAction.matches()) {
            return filter(path.substring("api/v1/aeds/".length()), base);
        } else if (aedAction.matches()) {
            JSONObject aed = find(_aeds, Integer.parseInt(aedAction.group(1)));
            if (aed == null) {
                throw new HttpError(404, "unknown AED");
            }
            if (method.equals("GET") && aedAction.group(2).equals("consumables")) {
                return consumables(aed.getInt("id"));
            } else if (method.equals("POST") && aedAction.group(2).equals("inspect")) {
                return inspect(account, aed.getInt("id"), form);
            }
        } else if (method.equals("GET") && path.equals("api/v1/sites")) {
            JSONArray sites = new JSONArray();
            for (int i = 0; i < _sites.length(); i++) {
                sites.put(site(_sites.getJSONObject(i), base));
            }
            return sites;
        } else if (method.equals("GET") && siteAeds.matches()) {
            int siteId = Integer.parseInt(siteAeds.group(1));
            if (find(_sites, siteId) == null) {
                throw new HttpError(404, "unknown site");
            }
            JSONArray aeds = new JSONArray();
            for (int i = 0; i < _aeds.length(); i++) {
                if (_aeds.getJSONObject(i).getInt("site_id") == siteId) {
                    aeds.put(aed(_aeds.getJSONObject(i), base));
                }
            }
            return aeds;
        }
        throw new HttpError(404, "no such endpoint: " + method + " " + path);
    }

    private JSONObject token(String backend, Map<String, String> form) throws HttpError, JSONException {
        JSONObject config = _backends.getJSONObject(backend);
        if (!config.getString("client_id").equals(form.get("client_id")) || !config.getString("client_secret").equals(form.get("client_secret"))) {
            throw new HttpError(401, "invalid_client");
        }
        if (!"password".equals(form.get("grant_type"))) {
            throw new HttpError(400, "unsupported_grant_type");
        }
        JSONObject account = findAccount(backend, form.get("username"));
        if (account == null || !account.getString("password").equals(form.get("password"))) {
            throw new HttpError(401, "invalid_grant");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        _tokens.put(token, new Token(backend, account, Instant.now().plusSeconds(TOKEN_SECONDS)));
        return new JSONObject().put("access_token", token).put("token_type", "bearer").put("expires_in", TOKEN_SECONDS);
    }

    private JSONObject authorize(String backend, String authorization) throws HttpError {
        String token = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : null;
        Token known = token == null ? null : _tokens.get(token);
        if (known == null || !known.backend.equals(backend) || known.expires.isBefore(Instant.now())) {
            throw new HttpError(401, "not authorized");
        }
        return known.account;
    }

    private JSONObject changePassword(JSONObject account, Map<String, String> form) throws HttpError, JSONException {
        String newPassword = form.get("user[new_password]");
        if (!account.getString("password").equals(form.get("user[current_password]"))) {
            throw new HttpError(422, "current password is wrong");
        }
        if (newPassword == null || newPassword.isEmpty() || !newPassword.equals(form.get("user[confirm_password]"))) {
            throw new HttpError(422, "new password and confirmation differ");
        }
        account.put("password", newPassword);
        return new JSONObject().put("message", "password changed");
    }

    private JSONObject inspect(JSONObject account, int aedId, Map<String, String> form) throws HttpError, JSONException {
        String prefix = "inspections[" + aedId + "]";
        String checks = form.get(prefix + "[checks]");
        if (!"Aed".equals(form.get(prefix + "[inspectable_type]")) || !String.valueOf(aedId).equals(form.get(prefix + "[inspectable_id]"))
                || !("1".equals(checks) || "0".equals(checks))) {
            throw new HttpError(422, "bad inspection");
        }
        Inspection inspection = new Inspection(aedId, Instant.now(), "1".equals(checks));
        _inspections.add(inspection);
        System.out.println("[backend stand-in] inspection of AED " + aedId + " by " + account.getString("email_address") + ": "
                + (inspection.pass ? "pass" : "fail") + " (" + form.get("inspections[comment]") + ")");
        return new JSONObject().put("aed_id", aedId).put("passed", inspection.pass);
    }

    /**
     * The AEDs of one of the five lists, or all AEDs for "".
     */
    private JSONArray filter(String name, String base) throws HttpError, JSONException {
        JSONArray result = new JSONArray();
        for (int i = 0; i < _aeds.length(); i++) {
            JSONObject aed = _aeds.getJSONObject(i);
            int id = aed.getInt("id");
            Inspection last = lastInspection(id);
            boolean matches;
            switch (name) {
                case "":
                    matches = true;
                    break;
                case "failed_inspection":
                    matches = last != null && !last.pass;
                    break;
                case "passing_inspection":
                    matches = recent(last) && last.pass;
                    break;
                case "missed_inspection":
                    matches = !recent(last);
                    break;
                case "with_expired_electrode_pads":
                    matches = expired(id, "electrode_pads");
                    break;
                case "with_expired_batteries":
                    matches = expired(id, "battery");
                    break;
                default:
                    throw new HttpError(404, "unknown AED list " + name);
            }
            if (matches) {
                result.put(aed(aed, base));
            }
        }
        return result;
    }

    private Inspection lastInspection(int aedId) {
        Inspection last = null;
        for (Inspection inspection : _inspections) {
            if (inspection.aedId == aedId && (last == null || !inspection.date.isBefore(last.date))) {
                last = inspection;
            }
        }
        return last;
    }

    private boolean expired(int aedId, String kind) throws JSONException {
        for (int i = 0; i < _consumables.length(); i++) {
            JSONObject consumable = _consumables.getJSONObject(i);
            if (consumable.getInt("aed_id") == aedId && consumable.getString("kind").equals(kind)
                    && consumable.getInt("expires_in_days") < 0) {
                return true;
            }
        }
        return false;
    }

    private static boolean recent(Inspection inspection) {
        return inspection != null && !inspection.date.isBefore(Instant.now().minus(Duration.ofDays(PASSING_DAYS)));
    }

    private boolean compliant(int aedId) throws JSONException {
        Inspection last = lastInspection(aedId);
        return recent(last) && last.pass && !expired(aedId, "electrode_pads") && !expired(aedId, "battery");
    }

    private JSONObject aed(JSONObject aed, String base) throws JSONException {
        int id = aed.getInt("id");
        Inspection last = lastInspection(id);
        return new JSONObject()
                .put("id", id)
                .put("site_id", aed.getInt("site_id"))
                .put("location_name", aed.get("location_name"))
                .put("serial_number", aed.getString("serial_number"))
                .put("last_inspection_date", last == null ? JSONObject.NULL : DATE_TIME.format(last.date))
                .put("compliance_status", compliant(id) ? "Compliant" : "Non-Compliant")
                .put("photo_path", base + "images/aed-" + id + ".png")
                .put("check_pass_photo_url", base + "images/check-pass.png")
                .put("check_fail_photo_url", base + "images/check-fail.png");
    }

    private JSONObject site(JSONObject site, String base) throws JSONException {
        int id = site.getInt("id");
        int count = 0;
        int compliantCount = 0;
        for (int i = 0; i < _aeds.length(); i++) {
            JSONObject aed = _aeds.getJSONObject(i);
            if (aed.getInt("site_id") == id) {
                count++;
                compliantCount += compliant(aed.getInt("id")) ? 1 : 0;
            }
        }
        return new JSONObject(site.toString())
                .put("photo_url", base + "images/site-" + id + ".png")
                .put("aeds_count", count)
                .put("compliant_aeds_count", compliantCount);
    }

    private JSONArray consumables(int aedId) throws JSONException {
        JSONArray result = new JSONArray();
        for (int i = 0; i < _consumables.length(); i++) {
            JSONObject consumable = _consumables.getJSONObject(i);
            if (consumable.getInt("aed_id") == aedId) {
                result.put(new JSONObject()
                        .put("id", consumable.getInt("id"))
                        .put("name", consumable.getString("name"))
                        .put("description", consumable.getString("description"))
                        .put("expiration_date", LocalDate.now(ZoneOffset.UTC).plusDays(consumable.getInt("expires_in_days")).toString()));
            }
        }
        return result;
    }

    private static JSONObject profile(JSONObject account) throws JSONException {
        JSONObject profile = new JSONObject();
        for (String field : new String[]{"primary_role_name", "first_name", "last_name", "email_address", "phone_number",
                "address1", "address2", "city", "state", "postal_code", "notification_email_delivery"}) {
            profile.put(field, account.get(field));
        }
        return profile;
    }

    private JSONObject findAccount(String backend, String email) throws JSONException {
        JSONArray accounts = _backends.getJSONObject(backend).getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            if (accounts.getJSONObject(i).getString("email_address").equalsIgnoreCase(String.valueOf(email))) {
                return accounts.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject find(JSONArray items, int id) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getInt("id") == id) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(buffer);
        }
        String body = buffer.toString(StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                int equals = pair.indexOf('=');
                String key = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8);
                form.put(key, equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /**
     * A 16 x 16 PNG of one colour, taken from the image's name.
     */
    private static byte[] png(String name) throws IOException {
        int size = 16;
        int rgb = name.hashCode() & 0xFFFFFF;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0; y < size; y++) {
            int row = y * (1 + size * 3);
            for (int x = 0; x < size; x++) {
                raw[row + 1 + x * 3] = (byte) (rgb >> 16);
                raw[row + 2 + x * 3] = (byte) (rgb >> 8);
                raw[row + 3 + x * 3] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        while (!deflater.finished()) {
            compressed.write(chunk, 0, deflater.deflate(chunk));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        writeChunk(png, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        writeChunk(png, "IDAT", compressed.toByteArray());
        writeChunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void writeChunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(typeBytes);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
