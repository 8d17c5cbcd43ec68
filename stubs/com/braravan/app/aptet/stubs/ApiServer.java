package com.braravan.app.aptet.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's REST server (ApiLinks.base_url), which can't be had here: a small HTTP
 * server on this machine answering every path of AptetAPIService that the app calls. It reads the
 * form fields as AptetAPIService names them and keeps its state while it runs: the install keys it
 * handed out, the users it created, attempt counts per user and repetition counts per user and
 * question set. Its data (states, districts, exam categories, question sets, the sales executive)
 * is in api-data.json beside it; the version it reports is a setting.
 */
public class ApiServer {
    private final HttpServer server;
    private final JsonObject data;
    private int version;
    private final Set<String> installKeys = new HashSet<>();
    /** every user and executive, by mobile number */
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<Integer, Integer> attempts = new HashMap<>();
    /** "userId/setId" to the times that user took that set */
    private final Map<String, Integer> repetitions = new HashMap<>();
    private int lastUserId = 1000;
    /** paths that answer a server error, as a server that is down, and paths that answer late */
    private final Set<String> failing = new HashSet<>();
    private final Set<String> slow = new HashSet<>();

    /**
     * Starts the server on 127.0.0.1 at the given port (0 for any free one).
     *
     * @param version the version code that getNewVersion reports
     */
    public ApiServer(int port, int version) throws IOException {
        this.version = version;
        data = new JsonParser().parse(new InputStreamReader(ApiServer.class.getResourceAsStream("api-data.json"),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement executive : data.getAsJsonArray("executives")) {
            users.put(executive.getAsJsonObject().get("mobile").getAsString(), executive.getAsJsonObject());
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/dashboard/api/v1/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /**
     * The base URL to give ApiLinks.base_url.
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/dashboard/api/";
    }

    public synchronized void setVersion(int version) {
        this.version = version;
    }

    /**
     * Has these paths answer HTTP 500 from now on, and the others as usual.
     */
    public synchronized void setFailing(String... paths) {
        failing.clear();
        failing.addAll(Arrays.asList(paths));
    }

    /**
     * Has these paths answer a second late from now on, so that the others come first.
     */
    public synchronized void setSlow(String... paths) {
        slow.clear();
        slow.addAll(Arrays.asList(paths));
    }

    private synchronized boolean isSlow(String path) {
        return slow.contains(path);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/dashboard/api/v1/".length());
        if (isSlow(path)) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        respond(exchange, path);
    }

    private synchronized void respond(HttpExchange exchange, String path) throws IOException {
        Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        boolean down = failing.contains(path);
        JsonObject reply = down ? null : answer(path, form);
        if (reply == null) {
            exchange.sendResponseHeaders(down ? 500 : 404, -1);
            exchange.close();
        } else {
            send(exchange, reply);
        }
    }

    private JsonObject answer(String path, Map<String, String> form) {
        JsonObject reply = new JsonObject();
        JsonObject user;
        switch (path) {
            case "getNewVersion":
                reply.addProperty("error", false);
                reply.addProperty("versioncode", version);
                return reply;
            case "getInsKey":
                String key = UUID.randomUUID().toString();
                installKeys.add(key);
                reply.addProperty("error", false);
                reply.addProperty("inskey", key);
                return reply;
            case "newUser":
                user = createUser(form.get("mobile_number"), form.get("reference_code"), form.get("app_ins_key"));
                return userReply(user);
            case "checkUserData":
                return userReply(users.get(form.get("mobile")));
            case "checkExecutiveLogIn":
                user = users.get(form.get("mobile"));
                return userReply(user != null && isExecutive(user) ? user : null);
            case "getReferalCode":
                reply.addProperty("error", false);
                reply.addProperty("defRefCode", data.get("defaultReferenceCode").getAsString());
                return reply;
            case "fetchStates":
                reply.addProperty("error", false);
                reply.add("states", data.get("states"));
                return reply;
            case "fetchDistricts":
                reply.addProperty("error", false);
                reply.add("districts", data.get("districts"));
                return reply;
            case "updateUserData":
                user = byApiKey(form.get("apikey"));
                if (user != null) {
                    user.addProperty("nameOfUser", form.get("username"));
                    user.addProperty("dob", form.get("dob"));
                    user.addProperty("address", form.get("address"));
                    user.addProperty("email", form.get("email"));
                    user.addProperty("isInfoCompleted", 1);
                }
                reply.addProperty("error", user == null);
                return reply;
            case "updatePhoneVerification":
                return setFlag(form.get("apikey"), "phoneVerification");
            case "updateSubscription":
                return setFlag(form.get("apikey"), "subscription");
            case "getExamTypes":
                reply.addProperty("error", false);
                reply.add("exams", data.get("exams"));
                return reply;
            case "getCount":
                int countUser = number(form.get("userid"));
                reply.addProperty("error", byId(countUser) == null);
                reply.addProperty("count", attempts.getOrDefault(countUser, 0));
                return reply;
            case "updateExamCount":
                int attemptUser = number(form.get("userid"));
                boolean known = byId(attemptUser) != null;
                if (known) {
                    attempts.put(attemptUser, number(form.get("count")));
                }
                reply.addProperty("logstatus", known ? 1 : 0);
                return reply;
            case "QuestionsWithRepetition":
                return questions(number(form.get("userId")), number(form.get("category")), false);
            case "DemoQuestionsWithRepetition":
                return questions(number(form.get("userId")), number(form.get("category")), true);
            case "insertRepetition":
            case "updateRepetition":
                // an insert is for a set that has no count for this user yet, an update for one that has
                int setUser = number(form.get("userId"));
                String set = setUser + "/" + number(form.get("setid"));
                boolean done = byId(setUser) != null
                        && repetitions.containsKey(set) == path.equals("updateRepetition");
                if (done) {
                    repetitions.put(set, number(form.get("repetitionCount")));
                }
                reply.addProperty("logstatus", done ? 1 : 0);
                reply.addProperty("repetitionCount", repetitions.getOrDefault(set, 0));
                return reply;
            default:
                return null;
        }
    }

    /**
     * A learner is created for a mobile number that no one has, with an install key that this
     * server handed out and a reference code that is the default one or a user's id.
     */
    private JsonObject createUser(String mobile, String referenceCode, String installKey) {
        if (mobile == null || users.containsKey(mobile) || !installKeys.contains(installKey)) {
            return null;
        }
        boolean validCode = data.get("defaultReferenceCode").getAsString().equals(referenceCode);
        for (JsonObject user : users.values()) {
            validCode |= user.get("userID").getAsString().equals(referenceCode);
        }
        if (!validCode) {
            return null;
        }
        JsonObject user = new JsonObject();
        user.addProperty("userID", ++lastUserId);
        user.addProperty("apiKey", UUID.randomUUID().toString());
        user.addProperty("mobile", mobile);
        user.addProperty("referenceUser", referenceCode);
        user.addProperty("phoneVerification", 0);
        user.addProperty("role_id", 5);
        user.addProperty("subscription", 0);
        user.addProperty("isInfoCompleted", 0);
        user.addProperty("isDummy", 0);
        user.addProperty("appInsKey", installKey);
        users.put(mobile, user);
        return user;
    }

    /**
     * The set of the category that this user has taken the fewest times, with that count. The
     * full sets are for subscribers only.
     */
    private JsonObject questions(int userId, int category, boolean demo) {
        JsonObject reply = new JsonObject();
        JsonObject user = byId(userId);
        JsonObject chosen = null;
        int chosenCount = 0;
        for (JsonElement element : data.getAsJsonArray("questionSets")) {
            JsonObject set = element.getAsJsonObject();
            int count = repetitions.getOrDefault(userId + "/" + set.get("id").getAsInt(), 0);
            if (set.get("category").getAsInt() == category && set.get("demo").getAsBoolean() == demo
                    && (chosen == null || count < chosenCount)) {
                chosen = set;
                chosenCount = count;
            }
        }
        String refusal = user == null ? "No such user exists"
                : !demo && user.get("subscription").getAsInt() == 0 ? "Subscribe to take more tests"
                : chosen == null ? "No questions in this category yet" : null;
        reply.addProperty("error", refusal != null);
        if (refusal != null) {
            reply.addProperty("message", refusal);
            return reply;
        }
        reply.add("questions", chosen.get("questions"));
        reply.addProperty("repetitionCount", chosenCount);
        reply.addProperty("questionSet", chosen.get("id").getAsInt());
        return reply;
    }

    private JsonObject setFlag(String apiKey, String flag) {
        JsonObject user = byApiKey(apiKey);
        if (user != null) {
            user.addProperty(flag, 1);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("error", user == null);
        return reply;
    }

    private static JsonObject userReply(JsonObject user) {
        JsonObject reply = new JsonObject();
        reply.addProperty("error", user == null);
        if (user != null) {
            JsonArray list = new JsonArray();
            list.add(user);
            reply.add("user", list);
        }
        return reply;
    }

    private static boolean isExecutive(JsonObject user) {
        int role = user.get("role_id").getAsInt();
        return role == 2 || role == 3 || role == 6;
    }

    private JsonObject byApiKey(String apiKey) {
        for (JsonObject user : users.values()) {
            if (user.get("apiKey").getAsString().equals(apiKey)) {
                return user;
            }
        }
        return null;
    }

    private JsonObject byId(int userId) {
        for (JsonObject user : users.values()) {
            if (user.get("userID").getAsInt() == userId) {
                return user;
            }
        }
        return null;
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Form fields or query parameters, decoded.
     */
    static Map<String, String> parse(String encoded) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : encoded.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    static void send(HttpExchange exchange, JsonObject reply) throws IOException {
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
