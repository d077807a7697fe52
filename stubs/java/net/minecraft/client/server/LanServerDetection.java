// Stand-in for the host class net.minecraft.client.server.LanServerDetection: collects LAN game announcements.
package net.minecraft.client.server;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/** Holder of {@link LanServerList}; receiving the multicast packets is the caller's job. */
public class LanServerDetection {
    private LanServerDetection() {
    }

    /** LAN games seen so far, one per address; safe to feed from any thread. */
    public static class LanServerList {
        private final List<LanServer> servers = new ArrayList<>();
        private boolean dirty;

        /**
         * Takes one announcement "[MOTD]text[/MOTD][AD]port[/AD]" from {@code sender}. Unparsable
         * payloads are ignored; a known address only changes when its MOTD does.
         */
        public synchronized void addServer(String payload, InetAddress sender) {
            String motd = between(payload, "[MOTD]", "[/MOTD]");
            String port = between(payload, "[AD]", "[/AD]");
            if (motd == null || port == null) return;
            port = port.strip();
            if (port.isEmpty() || !port.chars().allMatch(Character::isDigit)) return;
            LanServer fresh = new LanServer(motd, sender.getHostAddress() + ":" + port);
            for (int i = 0; i < servers.size(); i++) {
                if (servers.get(i).getAddress().equals(fresh.getAddress())) {
                    if (servers.get(i).getMotd().equals(motd)) return;
                    servers.set(i, fresh);
                    dirty = true;
                    return;
                }
            }
            servers.add(fresh);
            dirty = true;
        }

        /** A copy of all servers if anything changed since the last call, else null. */
        public synchronized List<LanServer> takeDirtyServers() {
            if (!dirty) return null;
            dirty = false;
            return new ArrayList<>(servers);
        }

        private static String between(String s, String open, String close) {
            int a = s.indexOf(open);
            int b = a < 0 ? -1 : s.indexOf(close, a + open.length());
            return b < 0 ? null : s.substring(a + open.length(), b);
        }
    }
}
