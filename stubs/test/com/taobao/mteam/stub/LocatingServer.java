/*
 * Starting binds a JDK HTTP server to the loopback address and serves at once; the URL methods
 * read the bound port, so a port of 0 lets the system pick one. Update appends the decoded query
 * map to a list touched only by the synchronized location handler; query scores each stored
 * fingerprint against the request's with ShadowLocalLocation.distance and answers the first
 * nearest, its distance as range, or {} when the list is empty. The data handler serves the given
 * bytes as they are, zipped, or named in a config whose version is read little-endian from bytes 8
 * to 11.
 */
package com.taobao.mteam.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in, on 127.0.0.1, for the remote locating server of SearchMapImpl (".../LocatingServer/
 * location/": update, query, clear) and for the download host of DownloadDataLoader (the config
 * JSON and the data file "localdatafile" it names, also zipped). Fingerprints are stored with their points;
 * query answers the point of the nearest stored fingerprint.
 */
public class LocatingServer {
    private final HttpServer mServer;
    private final List<Map<String, String>> mSignatures = new ArrayList<>();
    private final byte[] mDataFile;

    public static LocatingServer start(int port, byte[] dataFile) throws IOException {
        return new LocatingServer(port, dataFile);
    }

    private LocatingServer(int port, byte[] dataFile) throws IOException {
        mDataFile = dataFile;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/LocatingServer/location/", this::location);
        mServer.createContext("/data/", this::data);
        mServer.start();
    }

    private String base() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    /** For SearchMapImpl.URL. */
    public String locationUrl() {
        return base() + "LocatingServer/location/";
    }

    /** For DownloadDataLoader.CONFIG_URL. */
    public String configUrl() {
        return base() + "data/config.csv";
    }

    /** The data file packed as the only entry of a zip, for BleLocationManager.updateData. */
    public String zipUrl() {
        return base() + "data/localdatafile.zip";
    }

    public void stop() {
        mServer.stop(0);
    }

    private synchronized void location(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        String path = ex.getRequestURI().getPath();
        if (path.endsWith("/update")) {
            mSignatures.add(q);
            send(ex, 200, "ok".getBytes());
        } else if (path.endsWith("/query")) {
            Map<String, String> best = null;
            double bestDistance = Double.MAX_VALUE;
            for (Map<String, String> s : mSignatures) {
                double d = ShadowLocalLocation.distance(ShadowLocalLocation.parse(q.get("fingerprint")),
                        ShadowLocalLocation.parse(s.get("fingerprint")));
                if (d < bestDistance) {
                    best = s;
                    bestDistance = d;
                }
            }
            String body = best == null ? "{}" : String.format(Locale.US,
                    "{\"point\":{\"x\":%s,\"y\":%s,\"range\":%f,\"angle\":%s,\"layerId\":%s}}",
                    number(best.get("x")), number(best.get("y")), bestDistance, best.get("angle"), best.get("layer"));
            send(ex, 200, body.getBytes(StandardCharsets.UTF_8));
        } else if (path.endsWith("/clear")) {
            String body = "cleared " + mSignatures.size();
            mSignatures.clear();
            send(ex, 200, body.getBytes());
        } else {
            send(ex, 404, new byte[0]);
        }
    }

    private void data(HttpExchange ex) throws IOException {
        if (ex.getRequestURI().getPath().endsWith("/config.csv")) {
            int version = (mDataFile[8] & 0xff) | (mDataFile[9] & 0xff) << 8 | (mDataFile[10] & 0xff) << 16
                    | (mDataFile[11] & 0xff) << 24;
            send(ex, 200, String.format("{\"url\":\"%sdata/localdatafile\",\"version\":%d,\"totalSize\":%d}",
                    base(), version, mDataFile.length).getBytes());
        } else if (ex.getRequestURI().getPath().endsWith("/localdatafile")) {
            send(ex, 200, mDataFile);
        } else if (ex.getRequestURI().getPath().endsWith("/localdatafile.zip")) {
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                out.putNextEntry(new ZipEntry("localdatafile"));
                out.write(mDataFile);
            }
            send(ex, 200, zip.toByteArray());
        } else {
            send(ex, 404, new byte[0]);
        }
    }

    /** The client formats numbers in the default locale, so a decimal comma is read as a point. */
    private static String number(String value) {
        return value.replace(',', '.');
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
