/*
 * Stand-in for the feedback endpoint that FeedbackDialogFragment posts to (the app's
 * feedback_endpoint_url setting points at http://localhost:8089/feedback). Run it with
 *   java stubs/feedback-server/FeedbackServer.java [port]
 * It prints each posted JSON body, appends it to feedback-received.jsonl and answers 200.
 */
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

public final class FeedbackServer {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/feedback", exchange -> {
            int status;
            if ("POST".equals(exchange.getRequestMethod())) {
                String body;
                try (InputStream in = exchange.getRequestBody()) {
                    body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                System.out.println(body);
                Files.write(Paths.get("feedback-received.jsonl"), (body + "\n").getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                status = 200;
            } else {
                status = 405;
            }
            exchange.sendResponseHeaders(status, -1);
            try (OutputStream ignored = exchange.getResponseBody()) {
                // empty answer
            }
        });
        server.start();
        System.out.println("Feedback server listening on http://localhost:" + port + "/feedback");
    }
}
