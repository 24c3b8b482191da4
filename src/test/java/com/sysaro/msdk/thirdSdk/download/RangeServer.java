package com.sysaro.msdk.thirdSdk.download;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An HTTP server on 127.0.0.1 for the download tests, as Aria needs one: a Range request gets 206
 * with Content-Range, and every answer a "Content-Length". Files under /slow/ go out in timed pieces.
 * Paths with /late/ answer 300 ms late: Aria 3.8.16 starts a group of unknown size twice when the size
 * answers of two files come back at the same moment, and the two runs spoil each other's files.
 */
class RangeServer implements AutoCloseable {
    /**
     * Maps path to body. It is a concurrent map because tests add and remove entries while serving
     * threads read them.
     */
    final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    final Map<String, AtomicInteger> requests = new ConcurrentHashMap<String, AtomicInteger>();
    private final ServerSocket server;

    RangeServer() throws Exception {
        // Port 0 asks for any free port, with a backlog of 50 pending connections.
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> serve(socket)).start();
                } catch (Exception e) {
                    // closed
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getLocalPort() + path;
    }

    int requests(String path) {
        AtomicInteger count = requests.get(path);
        return count == null ? 0 : count.get();
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            // Element 0 of the request line is the method and element 1 is the path. Headers are
            // read up to the blank line, and only a Range value is kept, with the header name
            // matched in lower case.
            String[] request = in.readLine().split(" ");
            String range = null;
            for (String line = in.readLine(); !line.isEmpty(); line = in.readLine()) {
                if (line.toLowerCase().startsWith("range: bytes=")) {
                    range = line.substring("range: bytes=".length());
                }
            }
            // The count is taken before the /late/ delay and the 404 reply, so requests() counts
            // every attempt, including HEAD requests and ones for missing paths.
            requests.computeIfAbsent(request[1], path -> new AtomicInteger()).incrementAndGet();
            byte[] body = files.get(request[1]);
            if (request[1].contains("/late/")) {
                Thread.sleep(300);
            }
            OutputStream out = s.getOutputStream();
            if (body == null) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            int from = 0;
            int to = body.length - 1;
            String head = "200 OK\r\n";
            if (range != null) {
                // A limit of -1 keeps an empty trailing part, so "100-" gives ["100", ""] and runs
                // to the end. "0-4095" on a 10000-byte body gives Content-Range bytes
                // 0-4095/10000, and an end past the body is clamped to length minus 1.
                String[] bounds = range.split("-", -1);
                from = Integer.parseInt(bounds[0]);
                to = bounds[1].isEmpty() ? to : Math.min(to, Integer.parseInt(bounds[1]));
                head = "206 Partial Content\r\nContent-Range: bytes " + from + "-" + to + "/" + body.length + "\r\n";
            }
            // Content-Length is to - from + 1 even for HEAD, which then sends no body, so a size
            // request learns the length alone.
            out.write(("HTTP/1.1 " + head + "Content-Type: application/octet-stream\r\nAccept-Ranges: bytes\r\nContent-Length: "
                    + (to - from + 1) + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            // Writes 4096-byte chunks with a shorter last one; for example, 0 to 9999 goes out as
            // 4096, 4096 and 1808 bytes.
            for (int i = from; i <= to && !"HEAD".equals(request[0]); i += 4096) {
                out.write(body, i, Math.min(4096, to + 1 - i));
                if (request[1].startsWith("/slow/")) {
                    Thread.sleep(100);
                }
            }
            out.flush();
        } catch (Exception e) {
            // the client went away
        }
    }

    @Override
    public void close() throws Exception {
        server.close();
    }
}
