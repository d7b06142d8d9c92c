/*
 * Answers proxied HTTP requests from local files picked by the request's host and path; start()
 * binds one ephemeral loopback port and repeat calls do nothing.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

/**
 * Stand-in for the web servers that the playlists name (example.com hosts, which can't be had
 * here): an HTTP proxy on this machine that answers every request from the files under
 * stubs/host/www/HOST/PATH, or 404. start() points the JVM's http.proxyHost and http.proxyPort at
 * it; stop() takes them back.
 */
final class StandInServer {
    private static HttpServer server;

    static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        final File root = new File("stubs/host/www").getAbsoluteFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> answer(exchange, root));
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    private static void answer(HttpExchange exchange, File root) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host").replaceAll(":.*", "");
        File file = new File(new File(root, host), uri.getPath());
        if (!file.isFile() || !file.getCanonicalPath().startsWith(root.getCanonicalPath())) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String name = file.getName();
        // The type goes by the file extension alone, so any other file, even text, is sent as
        // audio/wav.
        String type = name.endsWith(".pls") ? "audio/x-scpls" : name.endsWith(".m3u") ? "audio/x-mpegurl" : name.endsWith(".html") ? "text/html" : "audio/wav";
        byte[] body = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
