package com.calvotor.promoserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the cross-promotion server, on a loopback port of this machine. It answers the
 * metadata at /info from the folder's info.json, with each "{server}" replaced by its own address
 * so texture URLs point back at it, and any other /name with that file of the folder (404 when
 * there is none). The data (stubs/promo) is a metadata template and solid-colour PNG textures
 * stored uncompressed, every file over 1 KB as the promo download requires. start() also points
 * the promo code at it through the system property ptxpromo.metadata.url.
 */
public final class PromoServer {
    /** The promo data in this repo. */
    public static final File DATA = new File("stubs/promo");

    private final HttpServer server;
    private final File folder;

    private PromoServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::answer);
        server.start();
        System.setProperty("ptxpromo.metadata.url", address() + "/info");
    }

    /** Serves the folder on the given loopback port (0: any free one). */
    public static PromoServer start(File folder, int port) throws IOException {
        return new PromoServer(folder, port);
    }

    /** Serves stubs/promo on a free loopback port. */
    public static PromoServer start() throws IOException {
        return start(DATA, 0);
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(1);
        byte[] body = null;
        if (name.equals("info")) {
            File template = new File(folder, "info.json");
            if (template.isFile()) {
                String text = new String(Files.readAllBytes(template.toPath()), StandardCharsets.UTF_8);
                body = text.replace("{server}", address()).getBytes(StandardCharsets.UTF_8);
            }
        } else if (!name.isEmpty() && !name.contains("/") && !name.contains("..")) {
            File file = new File(folder, name);
            if (file.isFile())
                body = Files.readAllBytes(file.toPath());
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        }
        exchange.close();
    }
}
