// Stand-in for the host class net.minecraft.client.multiplayer.resolver.ServerAddress: host and port of a typed address.
package net.minecraft.client.multiplayer.resolver;

/** "host", "host:port" or "[v6]:port"; the port defaults to 25565. */
public final class ServerAddress {
    private final String host;
    private final int port;

    private ServerAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public static ServerAddress parseString(String address) {
        String s = address.strip();
        int colon = s.lastIndexOf(':');
        boolean bracketed = s.startsWith("[");
        if (colon > 0 && (bracketed ? s.charAt(colon - 1) == ']' : s.indexOf(':') == colon)) {
            try {
                int port = Integer.parseInt(s.substring(colon + 1));
                if (port > 0 && port <= 65535) return new ServerAddress(unbracket(s.substring(0, colon)), port);
            } catch (NumberFormatException ignored) {
                // not a port: the whole text is the host
            }
        }
        return new ServerAddress(unbracket(s), 25565);
    }

    private static String unbracket(String host) {
        return host.startsWith("[") && host.endsWith("]") ? host.substring(1, host.length() - 1) : host;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
