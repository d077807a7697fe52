/*
 * Background daemon thread that joins a multicast group and passes each received datagram, decoded
 * as UTF-8 text, to the shared LAN server list together with the sender's address. run owns the
 * socket for its whole life through try-with-resources and publishes it so that shutdown, called
 * from another thread, can close it. Between datagrams the receive times out every five seconds,
 * which gives the loop a chance to see an interrupt.
 */
package de.lanviria.menu;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import net.minecraft.client.server.LanServerDetection;

/** Listens on the LAN multicast group for Minecraft open-to-LAN servers. */
final class LanScanner extends Thread {
    private final LanServerDetection.LanServerList list;
    /**
     * Volatile so that shutdown sees the socket stored by the scanner thread. It is null until run
     * has opened it; shutdown then only interrupts, and the loop stops at its next check.
     */
    private volatile MulticastSocket socket;

    LanScanner(LanServerDetection.LanServerList list) {
        super("RootApp LAN scanner");
        this.list = list;
        // Must be set before start; a daemon thread does not keep the JVM alive.
        setDaemon(true);
    }

    @Override
    public void run() {
        try (MulticastSocket ms = new MulticastSocket(4445)) {
            this.socket = ms;
            ms.setSoTimeout(5000);
            // With no joined interface the thread ends at once, and the try block closes the
            // socket.
            if (!joinAll(ms, InetAddress.getByName("224.0.2.60"))) return;
            // Datagrams longer than 1024 bytes are cut to the buffer size.
            byte[] buf = new byte[1024];
            while (!isInterrupted()) {
                // A fresh packet on each pass resets its length to the whole buffer, because
                // receive shrinks it to the last datagram. The shared array is safe to reuse
                // because the String built below copies the bytes.
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                try {
                    ms.receive(packet);
                } catch (SocketTimeoutException ignored) {
                    // A timeout is not an error; it only returns control to the interrupt check.
                    continue;
                }
                list.addServer(new String(
                        packet.getData(), packet.getOffset(), packet.getLength(), StandardCharsets.UTF_8
                ), packet.getAddress());
            }
        } catch (IOException ignored) {}
    }

    /**
     * Joins the group on every multicast-capable IPv4 interface; falls back to the
     * default interface when none of them could be joined.
     */
    private static boolean joinAll(MulticastSocket ms, InetAddress group) {
        boolean ok = false;
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback() || !nif.supportsMulticast()) continue;
                boolean hasIpv4 = nif.getInterfaceAddresses().stream()
                        .anyMatch(a -> a.getAddress() instanceof Inet4Address);
                if (!hasIpv4) continue;
                try {
                    // Joining one interface is enough to set ok. A failure on any other interface
                    // is ignored.
                    ms.joinGroup(new InetSocketAddress(group, 0), nif);
                    ok = true;
                } catch (IOException ignored) {}
            }
        } catch (IOException ignored) {}
        if (!ok) {
            try {
                ms.joinGroup(group);
                ok = true;
            } catch (IOException ignored) {}
        }
        return ok;
    }

    void shutdown() {
        interrupt();
        MulticastSocket ms = socket;
        // Closing makes a blocked receive throw an IOException, which run swallows, so the thread
        // ends without waiting for the timeout.
        if (ms != null) ms.close();
    }
}
