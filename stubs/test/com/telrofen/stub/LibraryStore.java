/*
 * Stand-in for the library system's database behind the mobile API server (readers, loans, books and holdings,
 * journals, e-resources, literature, news, the cloud bookshelf and push records). It is loaded from the plain
 * data file stubs/data/library.json at each server start and lives in memory for the life of that server.
 * Used only by LibraryApiServer.
 */
package com.telrofen.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

class LibraryStore {
    final JsonObject root;
    /** session token -> card number (zjh) of the reader it was issued to */
    final Map<String, String> sessions = new HashMap<>();
    /** captcha session -> captcha text */
    final Map<String, String> captchas = new HashMap<>();
    /** cloud user name -> {items, subs, msgs, settings}: the cloud bookshelf, subscriptions and pushes */
    final Map<String, JsonObject> cloud = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1000;

    LibraryStore() {
        try (InputStream in = open()) {
            root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("library.json can't be read", e);
        }
        // Loans are stored as a start offset in days; the reader's borrow rule gives the due date and renewals.
        for (JsonObject reader : list("readers")) {
            for (JsonObject loan : list(reader, "loans")) {
                JsonObject book = first("books", b -> str(b, "marc_no").equals(str(loan, "marc_no")));
                JsonObject rule = ruleFor(reader, book);
                LocalDate begin = LocalDate.now().plusDays(loan.get("begin").getAsInt());
                loan.addProperty("begin_time", begin.toString());
                loan.addProperty("end_time", begin.plusDays(rule.get("jq").getAsInt()).toString());
                loan.addProperty("re_rent_num", rule.get("xj").getAsInt());
                for (JsonObject copy : list(book, "copies")) {
                    if (str(copy, "bar_code").equals(str(loan, "bar_code"))) {
                        copy.addProperty("status", "借出");
                    }
                }
            }
        }
    }

    private static InputStream open() throws Exception {
        InputStream in = LibraryStore.class.getResourceAsStream("/stubs/library.json");
        return in != null ? in : new FileInputStream("stubs/data/library.json");
    }

    JsonObject ruleFor(JsonObject reader, JsonObject book) {
        String kind = book == null ? "中文图书" : str(book, "type");
        JsonObject rule = first("rules", r -> str(r, "rule_no").equals(str(reader, "rule_no")) && str(r, "ltlx").equals(kind));
        return rule != null ? rule : first("rules", r -> str(r, "rule_no").equals(str(reader, "rule_no")));
    }

    String token(int length, String alphabet) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return sb.toString();
    }

    String newId() {
        return String.valueOf(++nextId);
    }

    JsonObject reader(String session) {
        String card = sessions.get(session);
        return card == null ? null : first("readers", r -> str(r, "zjh").equals(card));
    }

    JsonObject book(String marcNo) {
        return first("books", b -> str(b, "marc_no").equals(marcNo));
    }

    JsonObject cloudOf(String username) {
        return cloud.computeIfAbsent(username, u -> {
            JsonObject c = new JsonObject();
            c.add("items", new JsonArray());
            c.add("subs", new JsonArray());
            c.add("msgs", new JsonArray());
            return c;
        });
    }

    List<JsonObject> list(String name) {
        return list(root, name);
    }

    static List<JsonObject> list(JsonObject owner, String name) {
        List<JsonObject> rows = new ArrayList<>();
        JsonElement value = owner == null ? null : owner.get(name);
        if (value != null && value.isJsonPrimitive()) { // a list sent as a JSON string
            value = JsonParser.parseString(value.getAsString());
        }
        if (value != null && value.isJsonArray()) {
            for (JsonElement e : value.getAsJsonArray()) {
                rows.add(e.getAsJsonObject());
            }
        }
        return rows;
    }

    JsonObject first(String name, Predicate<JsonObject> test) {
        for (JsonObject row : list(name)) {
            if (test.test(row)) {
                return row;
            }
        }
        return null;
    }

    static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    static String today() {
        return LocalDate.now().toString();
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }
}
