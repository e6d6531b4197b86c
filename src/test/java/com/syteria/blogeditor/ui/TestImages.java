/*
 * Supplies real image files and a local HTTP server for picture tests. write paints an RGB image,
 * saves it with ImageIO and can then stamp an EXIF orientation into it, so decoders have to rotate
 * it. Server looks up each request path in a concurrent map that tests may fill after the server
 * has started. A path can therefore answer 404 at first and succeed later.
 */
package com.syteria.blogeditor.ui;

import android.media.ExifInterface;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/** Test helper: real image files, and an HTTP server on 127.0.0.1 that serves them. */
public class TestImages {

    public static File write(File file, int width, int height, String format, int exifOrientation) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Paints the left half one colour and the right half another, split at width / 2.
                image.setRGB(x, y, x < width / 2 ? 0xCC2222 : 0x2222CC);
            }
        }
        ImageIO.write(image, format, file);
        // Orientation 0 writes no tag. Otherwise ExifInterface rewrites the saved file in place
        // with the new attribute.
        if (exifOrientation != 0) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientation));
            exif.saveAttributes();
        }
        return file;
    }

    /** Serves the files put into files by path; any other path answers 404. */
    public static class Server implements AutoCloseable {
        /**
         * A concurrent map, because the server's thread reads it while the test thread adds
         * entries.
         */
        public final Map<String, File> files = new ConcurrentHashMap<String, File>();
        private final HttpServer server;

        public Server() throws IOException {
            // Port 0 lets the system pick a free port, which url reads back from the bound
            // address. A backlog of 0 means the system default.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                File file = files.get(exchange.getRequestURI().getPath());
                if (file == null) {
                    // A length of -1 sends no response body.
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    byte[] body = Files.readAllBytes(file.toPath());
                    exchange.sendResponseHeaders(200, body.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                }
                exchange.close();
            });
            server.start();
        }

        /**
         * Prefixes the path with the loopback host and the port the server was bound to.
         */
        public String url(String path) {
            return "http://127.0.0.1:" + server.getAddress().getPort() + path;
        }

        @Override
        public void close() {
            // A delay of 0 stops the server without waiting for open exchanges.
            server.stop(0);
        }
    }
}
