package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the ticketing backend that the SDK posts to; the real one is not available here.
 * A small working replacement on 127.0.0.1: the accounts file is its database, read at each
 * request, and device bindings are kept in memory.
 * <p>
 * Command 221 (enroll) finds the account by "networkID" and "clientPhoneNbr" (else errorCode
 * 404), binds the device and answers {serialNumber, records}. Command 222 needs a bound device
 * (else 401): with "unregister" it unbinds and answers {}, else the account's current
 * {serialNumber, records}.
 */
public final class TicketingBackend {
    private final HttpServer server;
    private final File accounts;
    private final Map<String, JSONObject> bindings = new ConcurrentHashMap<>();

    private TicketingBackend(int port, File accounts) throws IOException {
        this.accounts = accounts;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts the backend; port 0 takes a free one. */
    public static TicketingBackend start(int port, File accounts) throws IOException {
        TicketingBackend backend = new TicketingBackend(port, accounts);
        backend.server.start();
        return backend;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Whether the device is bound to an account. */
    public boolean knows(String device) {
        return bindings.containsKey(device);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] bytes;
        try {
            bytes = answer(readAll(exchange.getRequestBody())).toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(byte[] text) throws Exception {
        JSONObject answer = new JSONObject();
        try {
            JSONObject body = new JSONObject(new String(text, StandardCharsets.UTF_8));
            JSONObject request = body.optJSONObject("request");
            if (request == null)
                request = new JSONObject();
            answer.put("content", answer(body.getInt("cmd"), body.getString("device"), request));
            answer.put("errorCode", 0).put("errorMsg", "");
        } catch (BackendError e) {
            answer = new JSONObject().put("errorCode", e.code).put("errorMsg", e.getMessage());
        } catch (Exception e) {
            answer = new JSONObject().put("errorCode", 500).put("errorMsg", String.valueOf(e));
        }
        return answer;
    }

    private JSONObject answer(int cmd, String device, JSONObject request) throws Exception {
        switch (cmd) {
            case 221:
                JSONObject account = find(request.optInt("networkID"), request.optString("clientPhoneNbr"));
                if (account == null)
                    throw new BackendError(404, "no such account");
                bindings.put(device, account);
                return card(account);
            case 222:
                JSONObject bound = bindings.get(device);
                if (bound == null)
                    throw new BackendError(401, "device not enrolled");
                if (request.optBoolean("unregister")) {
                    bindings.remove(device);
                    return new JSONObject();
                }
                JSONObject current = find(bound.getInt("network"), bound.getString("phone"));
                if (current == null)
                    throw new BackendError(404, "no such account");
                return card(current);
            default:
                throw new BackendError(400, "unknown command " + cmd);
        }
    }

    private JSONObject find(int network, String phone) throws Exception {
        JSONArray all = new JSONObject(new String(Files.readAllBytes(accounts.toPath()), StandardCharsets.UTF_8)).getJSONArray("accounts");
        for (int i = 0; i < all.length(); i++) {
            JSONObject account = all.getJSONObject(i);
            if (account.getInt("network") == network && account.getString("phone").equals(phone))
                return account;
        }
        return null;
    }

    private static JSONObject card(JSONObject account) throws Exception {
        return new JSONObject().put("serialNumber", account.getString("serialNumber")).put("records", account.getJSONArray("records"));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static final class BackendError extends Exception {
        final int code;

        BackendError(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
