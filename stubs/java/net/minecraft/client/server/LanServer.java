// Stand-in for the host class net.minecraft.client.server.LanServer: a game announced on the LAN.
package net.minecraft.client.server;

/** The announced MOTD and the "ip:port" to join. */
public class LanServer {
    private final String motd;
    private final String address;

    public LanServer(String motd, String address) {
        this.motd = motd;
        this.address = address;
    }

    public String getMotd() {
        return motd;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public String toString() {
        return "LanServer{" + motd + " @ " + address + "}";
    }
}
