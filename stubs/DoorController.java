/*
 * Plain stand-in for the door controller, a device beside the door; not the real controller.
 * Start it with: java stubs/DoorController.java PORT [SECONDS]
 * It listens on PORT (0 picks a free one), prints each line it receives, and answers a line
 * "open ..." with "opened" and, SECONDS later (3 by default), with "closed".
 */

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class DoorController {

    public static void main(String[] args) throws IOException {
        long closeAfterMillis = (args.length > 1 ? Long.parseLong(args[1]) : 3) * 1000;
        try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]))) {
            System.out.println("listening on port " + server.getLocalPort());
            while (true) {
                Socket client = server.accept();
                new Thread(() -> serve(client, closeAfterMillis)).start();
            }
        }
    }

    private static void serve(Socket client, long closeAfterMillis) {
        try (client;
             BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
             PrintWriter writer = new PrintWriter(new OutputStreamWriter(client.getOutputStream(), StandardCharsets.UTF_8), true)) {
            String line;
            while ((line = reader.readLine()) != null) {
                System.out.println(line);
                if (line.startsWith("open ")) {
                    writer.println("opened");
                    Thread.sleep(closeAfterMillis);
                    writer.println("closed");
                }
            }
        } catch (IOException | InterruptedException e) {
            System.out.println("connection ended: " + e);
        }
    }
}
