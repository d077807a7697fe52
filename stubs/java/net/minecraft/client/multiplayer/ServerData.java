// Stand-in for the host class net.minecraft.client.multiplayer.ServerData: one server entry (name, address, icon).
package net.minecraft.client.multiplayer;

/** A server as the lists keep it; name and ip are edited in place. */
public class ServerData {
    public String name;
    public String ip;
    private final Type type;
    private byte[] iconBytes;

    public ServerData(String name, String ip, Type type) {
        this.name = name;
        this.ip = ip;
        this.type = type;
    }

    /** The server icon as PNG bytes, null when there is none. */
    public byte[] getIconBytes() {
        return iconBytes;
    }

    public void setIconBytes(byte[] png) {
        this.iconBytes = png;
    }

    @Override
    public String toString() {
        return "ServerData{" + name + " @ " + ip + ", " + type + "}";
    }

    /** Where the entry came from. */
    public enum Type {
        LAN,
        OTHER
    }
}
