/*
 * Stand-in for the indoor-map server (com.sylevia.indoormap.util.IndoorServer.IndoorMapUrl). It answers the building
 * data request GET /v3/indoor/indoormaps?poiid=..&version=.. as IndoorBuildingDataRequest reads it: a status byte
 * (0 new data, 1 no newer data than the client's version, 2 no such building, 3 server error) and, with 0, the building
 * data in the binary layout IndoorParser reads, built from the building's description stubs/data/indoor/<poiid>.txt;
 * a request without a poiid gets the JSON error {"info":"INVALID_PARAMS"}. It also answers the route request
 * GET /v3/indoor/indoorroute?buildingid=..&startfloor=..&start=lon,lat&stopfloor=..&stop=lon,lat as IndoorRouteRequest
 * reads it: a walk per floor, from floor to floor through the description's connectors ("con" lines), in JSON.
 * JDK HTTP server, bound to 127.0.0.1.
 * Tests: IndoorMapServer s = IndoorMapServer.start(0); IndoorServer.IndoorMapUrl = s.url(); ... s.stop();
 */
package com.telrofen.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Both handlers split the raw query at each '=' and URL-decode the values, read the description
 * from the classpath at /stubs/indoor/<id>.txt, and always reply with HTTP 200, so an error shows
 * only in the body. building sends status 1 when the client's version is at or above the
 * description's fifth building field. Any parse failure while building the data resets the body to
 * the single byte 3. route goes one floor at a time towards the stop floor, turning each
 * connector's offset in millionths of a degree from the building origin into degrees.
 */
public class IndoorMapServer {
    private final HttpServer server;

    private IndoorMapServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v3/indoor/indoormaps", this::building);
        server.createContext("/v3/indoor/indoorroute", this::route);
        server.start();
    }

    public static IndoorMapServer start(int port) {
        try {
            return new IndoorMapServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void building(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String poiid = q.get("poiid");
        if (poiid == null || !poiid.matches("[A-Za-z0-9]+")) {
            send(ex, "application/json;charset=UTF-8", "{\"info\":\"INVALID_PARAMS\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String[] lines = description(poiid);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (lines == null) {
            body.write(2);
        } else {
            try {
                int version = Integer.parseInt(field(lines, "building")[4]);
                int clientVersion = q.containsKey("version") ? Integer.parseInt(q.get("version")) : 0;
                if (clientVersion >= version) {
                    body.write(1);
                } else {
                    body.write(0);
                    body.write(buildingData(lines));
                }
            } catch (RuntimeException e) {
                body.reset();
                body.write(3);
            }
        }
        send(ex, "application/octet-stream;charset=UTF-8", body.toByteArray());
    }

    private static String[] description(String poiid) throws IOException {
        InputStream in = IndoorMapServer.class.getResourceAsStream("/stubs/indoor/" + poiid + ".txt");
        return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n");
    }

    /**
     * The route from start to stop: on each floor a walk from where the reader is to the connector to the next floor
     * (towards the stop floor), or to the stop on the stop floor. Points are longitude/latitude in degrees.
     */
    private void route(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String id = q.getOrDefault("buildingid", "");
        String[] lines = id.matches("[A-Za-z0-9]+") ? description(id) : null;
        String json;
        try {
            // A missing building, connector or floor throws IllegalStateException and gives
            // NO_AVAILABLE_DATA. Bad numbers or points throw other runtime exceptions and give
            // INVALID_PARAMS.
            if (lines == null) throw new IllegalStateException();
            String[] b = field(lines, "building");
            double lat0 = Double.parseDouble(b[6]), lng0 = Double.parseDouble(b[7]);
            int floor = Integer.parseInt(q.get("startfloor")), stop = Integer.parseInt(q.get("stopfloor"));
            double[] at = lonLat(q.get("start")), end = lonLat(q.get("stop"));
            StringBuilder list = new StringBuilder();
            double total = 0;
            while (true) {
                double[] to = end;
                int next = floor;
                if (floor != stop) {
                    next = floor < stop ? floor + 1 : floor - 1;
                    int[] con = connector(lines, floor, next);
                    to = new double[]{lng0 + con[0] / 1e6, lat0 + con[1] / 1e6};
                }
                // The plane distance in degrees is scaled at 111000 m per degree: from (0,0) to
                // (0.0003,0.0004) is 0.0005 degrees, 55.5 m, and segDistance rounds it to 56.
                double d = Math.hypot(to[0] - at[0], to[1] - at[1]) * 111000;
                total += d;
                if (list.length() > 0) list.append(',');
                list.append(String.format("{\"action\":\"%s\",\"buildingId\":\"%s\",\"floor\":\"%d\",\"fn\":\"%s\","
                                + "\"segDistance\":%d,\"geometry\":[{\"x\":%s,\"y\":%s},{\"x\":%s,\"y\":%s}]}",
                        next == floor ? "arrive" : "lift", id, floor, floorName(lines, floor), Math.round(d), at[0], at[1], to[0], to[1]));
                if (next == floor) break;
                floor = next;
                at = to;
            }
            json = String.format("{\"route\":[{\"status\":\"1\",\"building\":\"%s\",\"buildingId\":\"%s\",\"distance\":%d,"
                    + "\"path\":{\"naviInfoList\":[%s]}}]}", b[2], id, Math.round(total), list);
        } catch (IllegalStateException e) {
            json = "{\"info\":\"NO_AVAILABLE_DATA\"}";
        } catch (RuntimeException e) {
            json = "{\"info\":\"INVALID_PARAMS\"}";
        }
        send(ex, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static double[] lonLat(String s) {
        String[] p = s.split(",");
        return new double[]{Double.parseDouble(p[0]), Double.parseDouble(p[1])};
    }

    /** The point of the connector of floor that leads to floor to. */
    private static int[] connector(String[] lines, int floor, int to) {
        boolean in = false;
        for (String line : lines) {
            String[] p = line.trim().split("\\|");
            if (p[0].equals("floor")) in = p[1].equals(String.valueOf(floor));
            else if (in && p[0].equals("con") && p[2].equals(String.valueOf(to))) return points(p[3]).get(0);
        }
        throw new IllegalStateException("no way from floor " + floor + " to " + to);
    }

    private static String floorName(String[] lines, int floor) {
        for (String line : lines) {
            String[] p = line.trim().split("\\|");
            if (p[0].equals("floor") && p[1].equals(String.valueOf(floor))) return p[2];
        }
        throw new IllegalStateException("no floor " + floor);
    }

    /**
     * The building data, in the layout IndoorParser's comment gives, of the description's lines.
     */
    static byte[] buildingData(String[] lines) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        String[] b = field(lines, "building");
        List<String[]> floors = new ArrayList<>();
        List<String[]> classes = new ArrayList<>();
        for (String line : lines) {
            if (line.startsWith("floor|")) floors.add(line.trim().split("\\|"));
            if (line.startsWith("class|")) classes.add(line.trim().split("\\|"));
        }
        List<int[]> outline = points(field(lines, "outline")[1]);
        out.writeInt(3);
        out.writeInt(Integer.parseInt(b[4]));
        out.writeInt(0); // the length, filled in below
        out.write(new byte[8]);
        text(out, b[1], 12);
        text(out, b[1], 12);
        text(out, b[2], 64);
        text(out, b[3], 64);
        out.write(new byte[]{(byte) Integer.parseInt(b[5]), 1, 0, 1});
        text(out, "library", 8);
        out.writeDouble(Double.parseDouble(b[6]));
        out.writeDouble(Double.parseDouble(b[7]));
        out.writeInt(floors.size());
        out.writeInt(outline.size());
        points(out, outline);
        for (String[] f : floors) {
            out.writeInt(Integer.parseInt(f[1]));
            text(out, f[2], 32);
            text(out, f[3], 8);
        }
        for (String[] f : floors) {
            List<String[]> shops = new ArrayList<>(), pubs = new ArrayList<>(), cons = new ArrayList<>();
            boolean in = false;
            for (String line : lines) {
                String[] p = line.trim().split("\\|");
                if (p[0].equals("floor")) in = p[1].equals(f[1]);
                else if (in && p[0].equals("shop")) shops.add(p);
                else if (in && p[0].equals("pub")) pubs.add(p);
                else if (in && p[0].equals("con")) cons.add(p);
            }
            text(out, b[1] + "_F" + f[1], 32);
            text(out, "floor", 8);
            out.writeByte(Integer.parseInt(f[1]));
            out.writeInt(shops.size());
            out.writeInt(pubs.size());
            out.writeInt(cons.size());
            out.writeInt(1);
            out.writeInt(outline.size());
            points(out, outline);
            for (String[] s : shops) {
                List<int[]> pts = points(s[4]);
                text(out, s[3], 8);
                text(out, s[2], 64);
                text(out, s[1], 12);
                text(out, b[1], 24);
                text(out, "", 12);
                out.write(new byte[]{1, 1, 1});
                text(out, s[3], 8);
                out.writeInt(pts.size());
                int[] c = centre(pts);
                out.writeInt(0);
                out.writeInt(16);
                out.writeInt(16 * s[2].length());
                out.writeInt(0);
                points(out, List.of(c));
                points(out, pts);
            }
            for (String[] p : pubs) {
                text(out, p[1], 8);
                out.writeByte(0);
                points(out, points(p[2]));
            }
            for (String[] p : cons) {
                text(out, p[1], 8);
                out.writeByte(Integer.parseInt(p[2]));
                points(out, points(p[3]));
            }
        }
        out.writeInt(0); // no line models
        out.writeInt(0); // no point models
        out.writeInt(classes.size());
        for (String[] c : classes) {
            text(out, c[1], 8);
            text(out, c[2], 16);
            String[] codes = c[3].split(",");
            out.writeInt(codes.length);
            for (String code : codes) out.writeInt(Integer.parseInt(code));
        }
        byte[] data = bytes.toByteArray();
        int n = data.length;
        // Overwrites the length placeholder, the third int at bytes 8 to 11, with the whole
        // output's size, big-endian: 300 bytes gives 0, 0, 1, 44.
        data[8] = (byte) (n >>> 24);
        data[9] = (byte) (n >>> 16);
        data[10] = (byte) (n >>> 8);
        data[11] = (byte) n;
        return data;
    }

    private static String[] field(String[] lines, String name) {
        for (String line : lines) {
            if (line.startsWith(name + "|")) return line.trim().split("\\|");
        }
        throw new IllegalArgumentException("no " + name);
    }

    private static List<int[]> points(String s) {
        List<int[]> list = new ArrayList<>();
        for (String p : s.trim().split(" +")) {
            String[] xy = p.split(",");
            list.add(new int[]{Integer.parseInt(xy[0]), Integer.parseInt(xy[1])});
        }
        return list;
    }

    private static int[] centre(List<int[]> pts) {
        long x = 0, y = 0;
        for (int[] p : pts) {
            x += p[0];
            y += p[1];
        }
        return new int[]{(int) (x / pts.size()), (int) (y / pts.size())};
    }

    private static void points(DataOutputStream out, List<int[]> pts) throws IOException {
        for (int[] p : pts) {
            out.writeInt(p[0]);
            out.writeInt(p[1]);
        }
    }

    private static void text(DataOutputStream out, String s, int width) throws IOException {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        if (b.length > width) throw new IllegalArgumentException(s + " is longer than " + width + " bytes");
        out.write(b);
        out.write(new byte[width - b.length]);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
