// Stand-in for the app's backend, which can't be had here: the web API that RetrofitClient and
// RetrofitClient2 call and the server that stores customers' profile photos. It runs on this
// machine with the JDK's own HTTP server and keeps what it receives in memory.
//   java stubs/StubServer.java [port] [financers.csv]     (defaults: 8089, stubs/financers.csv)
// POST financer_list            -> the financers of the CSV file, as [{"id":..,"name":..}]
// POST customer_details_update  -> checks and keeps the form's details per customer id
// GET  customer_details?customer_id=ID -> the details kept for that customer
// POST update_customer_details  -> keeps the multipart part "customer_profile" under its file name
// GET  uploads/app/customer_profile/NAME -> that file
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each request is routed in handle by method and path, and failures come back as a JSON object
 * with response "failure" and a message. Saved details are checked in this order: all sixteen
 * names in DETAIL_FIELDS must be present (else status 400), then customer_id must be non-empty,
 * then financer_id must be an id from the CSV. The last two checks fail with status 200 rather
 * than an error code. A later save for the same customer_id replaces the earlier one, an upload
 * with a file name already kept replaces that photo, and everything kept is lost when the process
 * stops.
 */
public class StubServer {

    static final List<String> DETAIL_FIELDS = List.of("financer_id", "product_price", "down_payment", "rest_amount",
            "payment_type", "no_of_emi", "interest_rate", "total_emi", "monthly_emi", "due_date", "city",
            "customer_profile", "signature", "account_id", "customer_id", "mpin");
    static final String PHOTOS = "/uploads/app/customer_profile/";

    static final Map<String, String> financers = new LinkedHashMap<>();
    static final Map<String, Map<String, String>> customers = new ConcurrentHashMap<>();
    static final Map<String, byte[]> photos = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        List<String> rows = Files.readAllLines(Path.of(args.length > 1 ? args[1] : "stubs/financers.csv"));
        for (String row : rows.subList(1, rows.size())) {
            String[] cells = row.split(",", 2);
            financers.put(cells[0].trim(), cells[1].trim());
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", StubServer::handle);
        server.start();
        System.out.println("stub backend listening on http://localhost:" + port + "/");
    }

    static void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            boolean post = exchange.getRequestMethod().equals("POST");
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (post && path.equals("/financer_list")) {
                StringBuilder list = new StringBuilder();
                financers.forEach((id, name) -> list.append(list.length() == 0 ? "" : ",")
                        .append(json(Map.of("id", id, "name", name))));
                send(exchange, 200, "[" + list + "]");
            } else if (post && path.equals("/customer_details_update")) {
                updateDetails(exchange, form(new String(body, StandardCharsets.UTF_8)));
            } else if (!post && path.equals("/customer_details")) {
                Map<String, String> details = customers.get(form(exchange.getRequestURI().getRawQuery()).getOrDefault("customer_id", ""));
                send(exchange, details == null ? 404 : 200, details == null ? reply("failure", "Unknown customer") : json(details));
            } else if (post && path.equals("/update_customer_details")) {
                uploadPhoto(exchange, body);
            } else if (!post && path.startsWith(PHOTOS) && photos.containsKey(path.substring(PHOTOS.length()))) {
                byte[] photo = photos.get(path.substring(PHOTOS.length()));
                exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
                exchange.sendResponseHeaders(200, photo.length);
                exchange.getResponseBody().write(photo);
            } else {
                send(exchange, 404, reply("failure", "Not found"));
            }
        }
    }

    static void updateDetails(HttpExchange exchange, Map<String, String> fields) throws IOException {
        if (!fields.keySet().containsAll(DETAIL_FIELDS)) {
            send(exchange, 400, reply("failure", "Missing fields"));
        } else if (fields.get("customer_id").isEmpty()) {
            send(exchange, 200, reply("failure", "Customer id is required"));
        } else if (!financers.containsKey(fields.get("financer_id"))) {
            send(exchange, 200, reply("failure", "Unknown financer"));
        } else {
            customers.put(fields.get("customer_id"), fields);
            send(exchange, 200, reply("success", "EMI details updated"));
        }
    }

    // Finds the part named "customer_profile" in a multipart/form-data body and keeps its bytes.
    static void uploadPhoto(HttpExchange exchange, byte[] body) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        byte[] boundary = ("\r\n--" + type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
        byte[] data = concat("\r\n".getBytes(StandardCharsets.ISO_8859_1), body);
        for (int start = indexOf(data, boundary, 0); start >= 0; ) {
            int headersEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(data, boundary, start + boundary.length);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(data, start, headersEnd - start, StandardCharsets.UTF_8);
            if (headers.contains("name=\"customer_profile\"") && headers.contains("filename=\"")) {
                String name = headers.replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1");
                if (!name.isEmpty() && !name.contains("/") && next > headersEnd + 4) {
                    photos.put(name, Arrays.copyOfRange(data, headersEnd + 4, next));
                    send(exchange, 200, reply("success", "Photo uploaded"));
                    return;
                }
            }
            start = next;
        }
        send(exchange, 400, reply("failure", "No customer_profile file"));
    }

    static Map<String, String> form(String encoded) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : encoded == null || encoded.isEmpty() ? new String[0] : encoded.split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return fields;
    }

    static String reply(String response, String message) {
        return json(Map.of("response", response, "message", message));
    }

    static String json(Map<String, String> object) {
        StringBuilder out = new StringBuilder("{");
        object.forEach((key, value) -> out.append(out.length() > 1 ? "," : "").append(quote(key)).append(':').append(quote(value)));
        return out.append('}').toString();
    }

    static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            out.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return out.append('"').toString();
    }

    static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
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

    static byte[] concat(byte[] first, byte[] second) {
        byte[] joined = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, joined, first.length, second.length);
        return joined;
    }
}
