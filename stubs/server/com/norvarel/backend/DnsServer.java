// Stands in for an HTTP-DNS server: answers every A query on UDP 127.0.0.1:53 with 127.0.0.1, so
// DnsResolver's configured servers can point at this machine.
package com.norvarel.backend;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Arrays;

public class DnsServer implements AutoCloseable {

    private final DatagramSocket socket;

    public DnsServer() throws IOException {
        socket = new DatagramSocket(53, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this::serve, "dns-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    private void serve() {
        byte[] buffer = new byte[512];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                byte[] answer = answer(Arrays.copyOf(packet.getData(), packet.getLength()));
                socket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
            } catch (SocketException closed) {
                return;
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * The query with the response flag set and, for an A question, one answer: 127.0.0.1.
     */
    private static byte[] answer(byte[] query) {
        int end = 12;
        while (query[end] != 0) {
            end += (query[end] & 0xff) + 1;
        }
        end += 5; // zero byte, type, class
        boolean typeA = query[end - 4] == 0 && query[end - 3] == 1;
        byte[] out = Arrays.copyOf(query, end + (typeA ? 16 : 0));
        // Fixed flags: the query's recursion-desired bit is not copied back, and the reply is
        // NOERROR for every name, unlike a real DNS server.
        out[2] = (byte) 0x81;
        out[3] = (byte) 0x80;
        out[6] = 0;
        out[7] = (byte) (typeA ? 1 : 0);
        out[8] = out[9] = out[10] = out[11] = 0;
        if (typeA) {
            byte[] record = {(byte) 0xc0, 12, 0, 1, 0, 1, 0, 0, 0, 60, 0, 4, 127, 0, 0, 1};
            System.arraycopy(record, 0, out, end, record.length);
        }
        return out;
    }

    @Override
    public void close() {
        socket.close();
    }
}
