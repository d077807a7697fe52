/*
 * Holds the current palette as mutable static colour ints that drawing code reads directly. apply
 * fills the eleven surface colours from a design name, then six accent colours, four of them
 * blended from the accent and other colours. sync reapplies only when the configured names differ
 * from the last applied pair. The static initialiser makes the fields usable before any
 * configuration is read.
 */
package de.lanviria.menu;

/** Design system. Runtime swappable via {@link #apply}: accent colour + background design. */
final class Ui
{
    // design
    static int BG, SIDE, BAR, LINE, CARD, CARD_LINE, CARD_HI, WINDOW, INSET, BOX, TRACK;
    static int ACCENT, ACCENT_HI, ACCENT_DIM, ACCENT_TEXT, SEL, SEL_HI;

    /** Fixed meaning, not theme-characteristic. */
    static final int DANGER = -1750963, DANGER_HI = -1023126, TEXT = -855307, MUTED = -7434599,
        SOFT = -4933418, GREEN = -12601008, DISABLED = -11184802, HOVER = 385875967;

    static final int SIDEBAR_W = 160, BAR_H = 28;

    private static String appliedAccent = "";
    private static String appliedDesign = "";

    static { apply("blue", "dark"); }

    private Ui() {}

    /** Apply the configured colours (no-op if unchanged). */
    static void sync()
    {
        String a = RootAppConfig.accent(), d = RootAppConfig.design();
        // The raw names are remembered, so an unknown name that falls to a default branch still
        // matches next time and does not trigger a new apply on every call.
        if (!a.equals(appliedAccent) || !d.equals(appliedDesign)) apply(a, d);
    }

    static void apply(String accent, String design)
    {
        appliedAccent = accent; appliedDesign = design;
        switch (design)
        {
            case "graphite" -> set(-15395301, -15000542, -15132129, -14013645, -14671574,
                    -13618628, -12960696, -15066335, -15461094, -14144973, -13618628);
            case "black"    -> set(-16777216, -16448250, -16579836, -15395558, -15987698,
                    -15000799, -14737626, -16514043, -16777216, -15658732, -15000799);
            default         -> set(-16053490, -15658732, -15724525, -14737626, -15263973,
                    -14342867, -14079693, -15724525, -15987697, -14737627, -14277075);
        }
        // Must run after the design switch: accent() blends with TRACK and CARD, so the reverse
        // order would derive those blends from the previous design.
        switch (accent)
        {
            case "green"  -> accent(-14507925, -12731001);
            case "violet" -> accent(-7643914,  -5796870);
            case "orange" -> accent(-1017301,  -27056);
            case "pink"   -> accent(-1552244,  -756824);
            case "red"    -> accent(-1750963,  -1023126);
            default       -> accent(-12882187, -10778881);   // blue
        }
    }

    private static void set(int bg, int side, int bar, int line, int card, int cardLine,
                            int cardHi, int window, int inset, int box, int track)
    {
        BG = bg; SIDE = side; BAR = bar; LINE = line; CARD = card; CARD_LINE = cardLine;
        CARD_HI = cardHi; WINDOW = window; INSET = inset; BOX = box; TRACK = track;
    }

    private static void accent(int accent, int hi)
    {
        ACCENT = accent; ACCENT_HI = hi; ACCENT_DIM = mix(TRACK, accent, 0.45f);
        ACCENT_TEXT = mix(0xFFFFFF, accent, 0.15f); SEL = mix(CARD, accent, 0.17f);
        SEL_HI = mix(CARD, accent, 0.28f);
    }

    /** Linear blend of two colours; {@code 1} = all {@code b}. */
    static int mix(int a, int b, float t)
    {
        // Each channel is interpolated separately and rounded; the alpha bytes of both inputs are
        // ignored and the result is forced opaque. Example: red 255 in a, 0 in b, t 0.15 gives
        // round(216.75) = 217.
        int r = Math.round(((a >> 16) & 0xFF) * (1 - t) + ((b >> 16) & 0xFF) * t);
        int g = Math.round(((a >> 8) & 0xFF) * (1 - t) + ((b >> 8) & 0xFF) * t);
        int bl = Math.round((a & 0xFF) * (1 - t) + (b & 0xFF) * t);
        return 0xFF000000 | (r << 16) | (g << 8) | bl;
    }

    /** Accent base colour. */
    static int accent() { return ACCENT; }

    /** Sidebar background colour. */
    static int cardDark() { return SIDE; }
}
