package com.braravan.app.aptet.stubs;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the SMS gateway that sendReferenceRequest calls (ApiLinks.sms_url), which can't be
 * had here: a small HTTP server on this machine that takes a message for a number, keeps it for
 * that number and prints it, so that a run can read an OTP or a reference code.
 */
public class SmsGateway {
    private final HttpServer server;
    private final Map<String, List<String>> messages = new HashMap<>();

    /**
     * Starts the gateway on 127.0.0.1 at the given port (0 for any free one).
     */
    public SmsGateway(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/v1/send", this::handle);
        server.start();
    }

    /**
     * The URL to give ApiLinks.sms_url.
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v1/send";
    }

    /**
     * The messages sent to a number so far, oldest first.
     */
    public synchronized List<String> messages(String number) {
        return new ArrayList<>(messages.getOrDefault(number, new ArrayList<String>()));
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> fields = ApiServer.parse(query == null ? "" : query);
        String number = fields.get("numbers");
        String message = fields.get("message");
        boolean accepted = number != null && !number.isEmpty() && message != null && !message.isEmpty();
        if (accepted) {
            messages.computeIfAbsent(number, n -> new ArrayList<>()).add(message);
            System.out.println("SMS to " + number + " from " + fields.get("sender") + ": " + message);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("success", accepted ? 1 : 0);
        ApiServer.send(exchange, reply);
    }
}
