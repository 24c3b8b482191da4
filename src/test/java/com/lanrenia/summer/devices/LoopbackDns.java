/*
 * A daemon thread receives each UDP query into one 512-byte buffer, builds a reply with answer()
 * from the name-to-address map given to the constructor, and sends it back to the query's sender.
 * close() shuts the socket, which makes receive throw; the loop condition then ends the thread.
 */
package com.lanrenia.summer.devices;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A DNS server on 127.0.0.1:53 for the tests: an A record for each name it knows, NXDOMAIN for
 * the rest.
 */
class LoopbackDns implements AutoCloseable {
    private final DatagramSocket socket;

    LoopbackDns(final Map<String, String> records) throws Exception {
        socket = new DatagramSocket(53, InetAddress.getByName("127.0.0.1"));
        Thread server = new Thread(() -> {
            byte[] buffer = new byte[512];
            // Any failure, including the one caused by close, is swallowed here; the loop then
            // either serves the next query or stops once the socket is closed.
            while (!socket.isClosed()) {
                try {
                    DatagramPacket query = new DatagramPacket(buffer, buffer.length);
                    socket.receive(query);
                    byte[] reply = answer(buffer, records);
                    socket.send(new DatagramPacket(reply, reply.length, query.getSocketAddress()));
                } catch (Exception e) {
                    // closed
                }
            }
        });
        // As a daemon, the thread does not keep the JVM alive if a test never calls close.
        server.setDaemon(true);
        server.start();
    }

    /**
     * Reads the question name as length-prefixed labels starting at byte 12, just past the fixed
     * header. For example, 4 g a m e 4 t e s t 0 becomes "game.test". Every name byte is taken as
     * ASCII.
     */
    private static byte[] answer(byte[] query, Map<String, String> records) throws Exception {
        StringBuilder name = new StringBuilder();
        int pos = 12;
        while (query[pos] != 0) {
            name.append(name.length() == 0 ? "" : ".").append(new String(query, pos + 1, query[pos], StandardCharsets.US_ASCII));
            pos += query[pos] + 1;
        }
        // The 5 bytes are the zero terminator plus the 2-byte query type and the 2-byte class; pos
        // now ends the question, and the header and question are copied into the reply.
        pos += 5; // the name's end, type and class
        String ip = records.get(name.toString());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(query, 0, pos);
        byte[] reply = out.toByteArray();
        // 0x81 sets the response bit and keeps recursion desired. 0x80 sets recursion available
        // with result code 0, and 0x83 adds result code 3 (NXDOMAIN). Byte 7 is the low byte of
        // the answer count, and bytes 9 and 11 clear the low bytes of the authority and additional
        // counts.
        reply[2] = (byte) 0x81;
        reply[3] = (byte) (ip == null ? 0x83 : 0x80);
        reply[7] = (byte) (ip == null ? 0 : 1);
        reply[9] = reply[11] = 0;
        out.reset();
        out.write(reply);
        if (ip != null) {
            // The answer starts with 0xC0 0x0C, a pointer to the name at offset 12. It is followed
            // by type A, class IN, a TTL of 60 seconds and a data length of 4, then the four IPv4
            // bytes.
            out.write(new byte[] {(byte) 0xC0, 12, 0, 1, 0, 1, 0, 0, 0, 60, 0, 4});
            out.write(InetAddress.getByName(ip).getAddress());
        }
        return out.toByteArray();
    }

    @Override
    public void close() {
        socket.close();
    }
}
