package com.galderex.hide.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stands in for the app's server (the host in ProjectService), which can't be had. It answers the
 * two addresses ProjectService calls, on 127.0.0.1 only:
 * <ul>
 * <li>GET api/MandatoryUpdate.json: the file MandatoryUpdate.json of its folder, read at each
 * request (the fields CheckForUpdates reads: currentVersion, isMandatoryUpdate, message, url,
 * osVersion); 404 when the file is missing.</li>
 * <li>POST api/Feedback.php: the body (the JSON of name, email and comment) is appended as one line
 * to Feedback.txt in its folder and kept in memory.</li>
 * </ul>
 * Start: {@code java stubs/server/com/galderex/hide/server/StandInServer.java 8080} from the project
 * folder (port 0 takes a free port; a second argument names another folder than stubs/server),
 * then run the app with the system property hide.server=http://127.0.0.1:8080 (ApiClient).
 */
public class StandInServer {

    private final HttpServer server;
    private final File folder;
    private final List<String> feedback = Collections.synchronizedList(new ArrayList<String>());
    private int requests;

    public StandInServer(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/MandatoryUpdate.json", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(StandInServer.this.folder, "MandatoryUpdate.json");
                if (!"GET".equals(exchange.getRequestMethod()) || !file.isFile()) {
                    answer(exchange, 404, "");
                } else {
                    answer(exchange, 200, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                }
            }
        });
        server.createContext("/api/Feedback.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (!"POST".equals(exchange.getRequestMethod())) {
                    answer(exchange, 404, "");
                    return;
                }
                String body = read(exchange.getRequestBody()).replace('\n', ' ');
                synchronized (StandInServer.this) {
                    FileOutputStream out = new FileOutputStream(new File(StandInServer.this.folder, "Feedback.txt"), true);
                    out.write((body + "\n").getBytes(StandardCharsets.UTF_8));
                    out.close();
                }
                feedback.add(body);
                answer(exchange, 200, "{\"status\":\"ok\"}");
            }
        });
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, 404, "");
            }
        });
        server.start();
    }

    /** The port it listens on (the free one taken when 0 was asked). */
    public int getPort() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:port", the value for the hide.server property. */
    public String getAddress() {
        return "http://127.0.0.1:" + getPort();
    }

    /** The feedback bodies received so far, oldest first. */
    public List<String> getFeedback() {
        synchronized (feedback) {
            return new ArrayList<>(feedback);
        }
    }

    /** Requests answered so far, any address. */
    public synchronized int getRequests() {
        return requests;
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
        synchronized (this) {
            requests++;
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File folder = new File(args.length > 1 ? args[1] : "stubs/server");
        StandInServer standIn = new StandInServer(port, folder);
        System.out.println("Stand-in server on " + standIn.getAddress() + ", files in " + folder.getAbsolutePath());
        System.out.println("Run the app with -D" + "hide.server=" + standIn.getAddress());
    }
}
