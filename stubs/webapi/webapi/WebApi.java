// Stand-in for the app's web API (api.conference.example and api.vc.example), not part of the app:
// one HTTPS server on 127.0.0.1:443 that answers both host names from one in-memory store of users,
// meetings and attendance. Sign-in and registration take the password from a POST form body, never
// from the address. Its key is javax.net.ssl.keyStore, which the build makes with keytool;
// the JVM that runs the app reaches it through -Djdk.net.hosts.file and trusts that key.
package webapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

public class WebApi {
    private static class User {
        int id;
        String name, password;
    }

    private static class Meeting {
        String admin, subject, state, alt;
        final List<String> attendance = new ArrayList<>();
    }

    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Meeting> meetings = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();

    public static void main(String[] args) throws Exception {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        WebApi api = new WebApi();
        server.createContext("/", exchange -> {
            try {
                api.handle(exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        String email = q.get("email");
        Meeting meeting = meetings.get(q.get("meeting"));
        String answer;
        switch (path) {
            case "/login.php": {
                User user = users.get(email);
                if (user == null || !user.password.equals(formPassword(exchange))) {
                    answer = json("success", 0, "id", 0, "name", "", "email", "", "msg", "Wrong email or password");
                } else {
                    answer = json("success", 1, "id", user.id, "name", user.name, "email", email, "msg", "Logged in");
                }
                break;
            }
            case "/register.php": {
                if (users.containsKey(email)) {
                    answer = json("success", 0, "response", "The email " + email + " is already registered");
                } else {
                    User user = new User();
                    user.id = users.size() + 1;
                    user.name = q.get("name");
                    user.password = formPassword(exchange);
                    users.put(email, user);
                    answer = json("success", 1, "response", "Registered");
                }
                break;
            }
            case "/meetingcheck.php":
                if (meeting != null) {
                    answer = json("status", 1, "response", "The meeting exists");
                } else {
                    meeting = new Meeting();
                    meeting.admin = email;
                    meeting.subject = q.get("subject");
                    meeting.state = q.get("now");
                    meeting.alt = q.get("alt");
                    meetings.put(q.get("meeting"), meeting);
                    answer = json("status", 0, "response", "Meeting created");
                }
                break;
            case "/attend.php":
                if (meeting == null) {
                    answer = json("status", 0, "response", "No such meeting", "admin", "0");
                } else if (email.equals(meeting.admin) || email.equals(meeting.alt)) {
                    meeting.state = "active";
                    answer = json("status", 1, "response", meeting.state, "admin", "1");
                } else {
                    meeting.attendance.add(q.get("name"));
                    answer = json("status", 1, "response", meeting.state, "admin", "0");
                }
                break;
            case "/waiting.php":
                answer = json("status", meeting != null && meeting.state.equals("active") ? 1 : 0);
                break;
            case "/getlist.php": {
                StringBuilder list = new StringBuilder();
                for (Meeting each : meetings.values()) {
                    if (each.admin.equals(email)) {
                        for (String name : each.attendance) {
                            list.append(list.length() == 0 ? "" : ",").append(json("attend_name", name));
                        }
                    }
                }
                answer = "[" + list + "]";
                break;
            }
            case "/change_name.php": {
                User user = users.get(email);
                if (user != null) {
                    user.name = q.get("name");
                }
                answer = json("status", user != null ? 1 : 0);
                break;
            }
            case "/profile_upload.php":
                images.put("/profile_images/profile_" + email + ".jpg", uploadedFile(exchange));
                answer = json("status", 1);
                break;
            default: {
                byte[] image = images.get(path);
                exchange.sendResponseHeaders(image == null ? 404 : 200, image == null ? -1 : image.length);
                if (image != null) {
                    exchange.getResponseBody().write(image);
                }
                return;
            }
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }

    /** The password field of an application/x-www-form-urlencoded request body. */
    private static String formPassword(HttpExchange exchange) throws IOException {
        return query(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).get("password");
    }

    /** A JSON object of the given names and values: numbers as they are, everything else as a string. */
    private static String json(Object... namesAndValues) {
        StringBuilder out = new StringBuilder("{");
        for (int i = 0; i < namesAndValues.length; i += 2) {
            Object value = namesAndValues[i + 1];
            out.append(i == 0 ? "" : ",").append(quote(namesAndValues[i]))
                    .append(':').append(value instanceof Number ? value : quote(value));
        }
        return out.append('}').toString();
    }

    private static String quote(Object text) {
        return "\"" + String.valueOf(text).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** The content of the multipart/form-data part named uploaded_file. */
    private static byte[] uploadedFile(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        // ISO-8859-1 maps each byte to one char, so the body can be searched as text and turned back.
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        int part = body.indexOf("name=\"uploaded_file\"");
        int start = body.indexOf("\r\n\r\n", part) + 4;
        return body.substring(start, body.indexOf("\r\n" + boundary, start)).getBytes(StandardCharsets.ISO_8859_1);
    }
}
