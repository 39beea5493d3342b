// Stand-in for the VTS tracking server, which can't be had here: its pages android_Login.jsp,
// android_Dashboard.jsp and android_Playback.jsp under /VTS/jsp/, on 127.0.0.1, answered from the users,
// vehicles and track points of a plain data file (stubs/vts-data.txt). Only the JDK is needed:
//   java stubs/trackingserver/TrackingServer.java [data file] [port]
package trackingserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

public final class TrackingServer {
    private static final String[] VEHICLE_FIELDS = {"VEHICLE_NO", "LATITUDE", "LONGITUDE", "SPEED", "IGNITIONPORT",
            "IOVALUE", "IDEL_STATUS", "CONT_DATA_RECEIVED_TIME"};
    private static final String[] POINT_FIELDS = {"VEHICLE_NO", "GPS_TIME", "LATITUDE", "LONGITUDE"};

    private final Map<String, String[]> users = new HashMap<>(); // name -> {password, time format}
    private final Map<String, List<Map<String, String>>> vehicles = new HashMap<>(); // user -> vehicles
    private final List<Map<String, String>> points = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Path.of(args.length > 0 ? args[0] : "stubs/vts-data.txt"),
                args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("VTS stand-in server: http://127.0.0.1:" + server.getAddress().getPort() + "/VTS/jsp/");
    }

    /** Starts the server on 127.0.0.1 at the port (0: a free one); getAddress().getPort() tells which. */
    public static HttpServer start(Path dataFile, int port) throws IOException {
        TrackingServer data = new TrackingServer();
        for (String line : Files.readAllLines(dataFile)) {
            String[] f = line.trim().split("\\s+");
            if (f[0].equals("user")) {
                data.users.put(f[1], new String[] {f[2], line.trim().split("\\s+", 4)[3]});
            } else if (f[0].equals("vehicle")) {
                data.vehicles.computeIfAbsent(f[1], k -> new ArrayList<>()).add(fields(VEHICLE_FIELDS, f, 2));
            } else if (f[0].equals("point")) {
                data.points.add(fields(POINT_FIELDS, f, 1));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/VTS/jsp/", data::answer);
        server.start();
        return server;
    }

    private static Map<String, String> fields(String[] names, String[] values, int from) {
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i < names.length; i++) {
            row.put(names[i], values[from + i]);
        }
        return row;
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String path = exchange.getRequestURI().getPath();
        String page = path.substring(path.lastIndexOf('/') + 1);
        String user = page.equals("android_Login.jsp") ? form.get("sUsername") : form.get("UserId");
        String[] account = users.get(user);
        String body = null;
        if (account != null && page.equals("android_Login.jsp") && account[0].equals(form.get("sPassword"))
                || account != null && page.equals("android_Dashboard.jsp")) {
            body = json(new ArrayList<>(vehicles.getOrDefault(user, List.of())), account[1]);
        } else if (account != null && page.equals("android_Playback.jsp")) {
            List<Map<String, String>> track = new ArrayList<>();
            for (Map<String, String> vehicle : vehicles.getOrDefault(user, List.of())) {
                points.stream().filter(p -> p.get("VEHICLE_NO").equals(vehicle.get("VEHICLE_NO"))).forEach(track::add);
            }
            track.sort(Comparator.comparingLong(p -> Long.parseLong(p.get("GPS_TIME"))));
            body = json(track, null);
        }
        if (body == null) {
            exchange.sendResponseHeaders(page.matches("android_(Login|Dashboard|Playback)\\.jsp") ? 401 : 404, -1);
        } else {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    /** Rows under "0".."n-1" with "counter" (n) inside "0"; the user's time format under "userId" where given. */
    private static String json(List<Map<String, String>> rows, String timeFormat) {
        StringJoiner json = new StringJoiner(",", "{", "}");
        for (int i = 0; i < Math.max(rows.size(), 1); i++) {
            Map<String, String> row = new LinkedHashMap<>(i < rows.size() ? rows.get(i) : Map.of());
            if (i == 0) {
                row.put("counter", String.valueOf(rows.size()));
            }
            json.add(object(String.valueOf(i), row));
        }
        if (timeFormat != null) {
            json.add(object("userId", Map.of("sTimeFormat", timeFormat)));
        }
        return json.toString();
    }

    private static String object(String name, Map<String, String> row) {
        StringJoiner object = new StringJoiner(",", quote(name) + ":{", "}");
        row.forEach((key, value) -> object.add(quote(key) + ":" + quote(value)));
        return object.toString();
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
