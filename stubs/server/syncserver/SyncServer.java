// Stand-in for DailyNote's notes server, which cannot be had here: a small working replacement,
// written from the app's calls (Preferences and NoteSynchro). The JDK's HTTP server on 127.0.0.1,
// form-encoded POSTs, JSON answers (Jackson). Accounts and notes live in memory.
// Start: java -cp <jackson-core-asl and jackson-mapper-asl jars> stubs/server/syncserver/SyncServer.java PORT user:password ...
// The app's server URL setting is then http://127.0.0.1:PORT/ (any path before the last segment works).
package syncserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public class SyncServer {

    private static class Account {
        final String password;
        final String apiid = randomHex();
        final Set<String> sessions = ConcurrentHashMap.newKeySet();
        final Map<String, StoredNote> notes = new ConcurrentHashMap<String, StoredNote>();

        Account(String password) {
            this.password = password;
        }
    }

    private static class StoredNote {
        final JsonNode date;          // year, month, day as the app sent them
        final String content;
        final String lastUpdate;      // the app's own stamp of the note
        final long changed;           // when this server received it

        StoredNote(JsonNode date, String content, String lastUpdate, long changed) {
            this.date = date;
            this.content = content;
            this.lastUpdate = lastUpdate;
            this.changed = changed;
        }
    }

    private final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    private final ObjectMapper mapper = new ObjectMapper();
    private final HttpServer server;

    /** Starts serving on 127.0.0.1:port (0 picks a free port) the accounts given as "user:password". */
    public SyncServer(int port, String... userPasswords) throws IOException {
        for (String userPassword : userPasswords) {
            int colon = userPassword.indexOf(':');
            accounts.put(userPassword.substring(0, colon), new Account(userPassword.substring(colon + 1)));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The API id that apimagic hands to this user. */
    public String apiidOf(String user) {
        return accounts.get(user).apiid;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        String[] users = new String[args.length - 1];
        System.arraycopy(args, 1, users, 0, users.length);
        SyncServer s = new SyncServer(Integer.parseInt(args[0]), users);
        System.out.println("notes server on http://127.0.0.1:" + s.getPort() + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, Object> answer;
        try {
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String path = exchange.getRequestURI().getPath();
            answer = answer(path.substring(path.lastIndexOf('/') + 1), form);
        } catch (Exception e) {
            answer = error("bad request: " + e);
        }
        byte[] body = mapper.writeValueAsBytes(answer);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Map<String, Object> answer(String action, Map<String, String> form) throws IOException, ParseException {
        Account account = accounts.get(String.valueOf(form.get("username")));
        if (account == null) {
            return error("unknown user");
        }
        if (action.equals("apimagic")) {
            return account.password.equals(form.get("password")) ? single("apiid", account.apiid) : error("wrong password");
        }
        if (action.equals("open")) {
            String session = randomHex();
            account.sessions.add(session);
            return single("sessionid", session);
        }
        String session = sessionOf(account, form.get("apiid"));
        if (session == null) {
            return error("invalid api id");
        }
        if (action.equals("put")) {
            long now = System.currentTimeMillis();
            for (JsonNode note : mapper.readTree(form.get("content")).path("dailynotes")) {
                JsonNode date = note.get("date");
                String key = date.get("year").asText() + "-" + date.get("month").asText() + "-" + date.get("day").asText();
                account.notes.put(key, new StoredNote(date, note.path("content").asText(), note.path("last_update").asText(), now));
            }
            return single("OK", "ok");
        }
        if (action.equals("get")) {
            long from = stampFormat().parse(form.get("from_date")).getTime();
            List<Map<String, Object>> notes = new ArrayList<Map<String, Object>>();
            for (StoredNote note : account.notes.values()) {
                if (note.changed > from) {
                    Map<String, Object> n = new HashMap<String, Object>();
                    n.put("date", note.date);
                    n.put("content", note.content);
                    n.put("last_update", note.lastUpdate);
                    notes.add(n);
                }
            }
            Map<String, Object> answer = new HashMap<String, Object>();
            answer.put("dailynotes", notes);
            return answer;
        }
        if (action.equals("close")) {
            account.sessions.remove(session);
            return single("OK", "ok");
        }
        return error("unknown action " + action);
    }

    /** The open session whose hashed id the app sent: SHA-256 hex of the account's apiid followed by the session id. */
    private static String sessionOf(Account account, String hashed) {
        for (String session : account.sessions) {
            if (sha256Hex(account.apiid + session).equals(hashed)) {
                return session;
            }
        }
        return null;
    }

    // The app's stamps: GMT "yyyy-MM-dd HH:mm:ss.SSS" ("S" reads any number of digits)
    private static SimpleDateFormat stampFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static Map<String, Object> single(String key, Object value) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(key, value);
        return map;
    }

    private static Map<String, Object> error(String message) {
        return single("error", message);
    }

    private static String sha256Hex(String text) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes()));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String randomHex() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        return hex(bytes);
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
