// Stand-in for the host class net.minecraft.util.Mth: small math helpers.
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    /** The largest int not greater than {@code value}. */
    public static int floor(double value) {
        return (int) Math.floor(value);
    }
}
