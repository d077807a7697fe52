// Stand-in for the host class net.minecraft.client.multiplayer.TransferState: state carried across a server transfer (unused here).
package net.minecraft.client.multiplayer;

/** Only passed through ConnectScreen.startConnecting; the mod passes null. */
public final class TransferState {
    private TransferState() {
    }
}
