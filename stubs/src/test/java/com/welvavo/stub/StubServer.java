/*
 * Test-only stand-in for the app's web services: a small HTTP server on 127.0.0.1 (free port) that
 * serves the update description, the connection check, the speed-test file and the apk download,
 * all with real bytes. pointAppConfigHere() sends AppConfig's addresses to it.
 */
package com.welvavo.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.welvavo.wifi.utils.AppConfig;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

    /** 512 KB, sent in 32 KB pieces 10 ms apart so a download takes measurable time. */
    public static final byte[] SPEED_BYTES = new byte[512 * 1024];
    public static final byte[] APK_BYTES = new byte[16 * 1024];

    static {
        new Random(1).nextBytes(SPEED_BYTES);
        new Random(2).nextBytes(APK_BYTES);
    }

    private volatile String updateJson =
            "{\"versionCode\":1,\"versionName\":\"1.0\",\"url\":\"\",\"description\":\"\",\"md5\":\"\"}";
    /** Sends bodies without a length (chunked), as some servers do. */
    public volatile boolean chunked;
    private HttpServer server;
    private ExecutorService executor;

    /** Body of /update.json; the default (versionCode 1) means no update. */
    public void setUpdateJson(String json) {
        updateJson = json;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/update.json", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                send(exchange, "application/json", updateJson.getBytes(StandardCharsets.UTF_8), 0);
            }
        });
        server.createContext("/generate_204", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(204, -1);
                exchange.close();
            }
        });
        server.createContext("/speed.jpg", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                send(exchange, "image/jpeg", SPEED_BYTES, 10);
            }
        });
        server.createContext("/app.apk", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                send(exchange, "application/vnd.android.package-archive", APK_BYTES, 0);
            }
        });
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + getPort() + path;
    }

    public void pointAppConfigHere() {
        AppConfig.updateUrl = url("/update.json");
        AppConfig.connectCheckUrl = url("/generate_204");
        AppConfig.speedTestUrl = url("/speed.jpg");
    }

    private void send(HttpExchange exchange, String contentType, byte[] body, int pauseMs) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, chunked ? 0 : body.length);
        OutputStream out = exchange.getResponseBody();
        try {
            int piece = 32 * 1024;
            for (int offset = 0; offset < body.length; offset += piece) {
                out.write(body, offset, Math.min(piece, body.length - offset));
                out.flush();
                if (pauseMs > 0) {
                    Thread.sleep(pauseMs);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            out.close();
        }
    }
}
