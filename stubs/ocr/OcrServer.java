/*
 * Each request body, whatever its path, is copied to a temp file that tesseract reads; its
 * non-blank lines are trimmed into the JSON answer, the file is deleted even on failure, and the
 * caller stops the returned server.
 */
package ocr;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for the OCR service, which can't be had here: an HTTP server on 127.0.0.1 that runs
 * Debian's tesseract-ocr (chi_sim and eng) on the posted image and answers its lines as
 * {"words_result":[{"words":line},...],"words_result_num":n}, or with HTTP 500 and
 * {"error_code":500,"error_msg":...} when the image can't be read.
 */
public class OcrServer {

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", OcrServer::recognise);
        server.start();
        return server;
    }

    private static void recognise(HttpExchange exchange) throws IOException {
        File image = File.createTempFile("ocr", ".img");
        JsonObject answer = new JsonObject();
        int status = 200;
        try {
            Files.copy(exchange.getRequestBody(), image.toPath(), StandardCopyOption.REPLACE_EXISTING);
            Process tesseract = new ProcessBuilder("tesseract", image.getPath(), "stdout", "-l", "chi_sim+eng")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String text = new String(tesseract.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (tesseract.waitFor() != 0) {
                throw new IOException("tesseract can't read the image");
            }
            JsonArray lines = new JsonArray();
            for (String line : text.split("\n")) {
                if (!line.isBlank()) {
                    JsonObject words = new JsonObject();
                    words.addProperty("words", line.trim());
                    lines.add(words);
                }
            }
            answer.add("words_result", lines);
            answer.addProperty("words_result_num", lines.size());
        } catch (IOException | InterruptedException e) {
            status = 500;
            answer.addProperty("error_code", status);
            answer.addProperty("error_msg", e.getMessage());
        } finally {
            image.delete();
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
