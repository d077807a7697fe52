package de.lanviria.menu;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.PlayerFaceExtractor;
import net.minecraft.client.gui.components.toasts.AdvancementToast;
import net.minecraft.client.gui.components.toasts.FriendToast;
import net.minecraft.client.gui.components.toasts.RecipeToast;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.gui.components.toasts.TutorialToast;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ResolvableProfile;

import org.joml.Matrix3x2fStack;

/**
 * Restyled toast that wraps a vanilla toast and redraws its content in its own card.
 *
 * <p>The content of the wrapped toast (advancements, system messages, recipe unlocks, tutorial
 * progress, friend messages) is read from its private fields by reflection. The wrapped toast keeps
 * receiving {@code update()} and {@code onFinishedRendering()}, and {@link #click(double, double)}
 * can dismiss a toast early. Toast types that cannot be reproduced are drawn by the vanilla toast
 * itself below the header.
 *
 * <p>Every toast created is recorded into {@link NotificationHistory}.
 */
final class RootToast implements Toast {

    // ----- geometry -----------------------------------------------------------------

    static final int W = 184;
    static final int MARGIN = 8;
    static final int HEADER_H = 28;
    static final int PAD = 8;
    static final int AVATAR = 26;

    // ----- registry (the click test and the upward stack both need their siblings) ---

    private static final List<RootToast> LIVE = new CopyOnWriteArrayList<>();

    // ----- state ---------------------------------------------------------------------

    private Toast src;
    private final Minecraft mc = Minecraft.getInstance();
    private boolean closed;      // the user dismissed us: stop following the vanilla toast
    private boolean ended;       // the wrapped toast wants to hide
    private boolean shown;

    // presented content, also recorded in the history
    private String title = "", subtitle = "", message = "";

    // what the avatar shows, one of these:
    private ItemStack icon = ItemStack.EMPTY;                 // advancement: item icon
    private ResolvableProfile face;                           // friend message: player face
    private TutorialToast.Icons tutorialIcon;                 // tutorial: vanilla's own icon

    // content we could not reproduce, drawn by the vanilla toast itself instead of dropped
    private boolean fallback;

    private List<String> messageLines = List.of();
    private int width = W, height;

    private float curX, curY;

    RootToast(Toast src) {
        this.src = src;
        // extract must run before layout, which wraps the extracted message. The toast joins LIVE
        // only after both, so tryUpdate and click never see a half-built card.
        extract();
        layout();
        LIVE.add(this);
        NotificationHistory.add(title, message);
    }

    // ---------------------------------------------------------------------------------
    // join an equivalent system toast instead of stacking a duplicate
    // ---------------------------------------------------------------------------------

    /**
     * Lets an equivalent system toast update a visible one in place rather than appear a second
     * time. Returns {@code true} when it was absorbed.
     */
    static boolean tryUpdate(Toast incoming) {
        if (!(incoming instanceof SystemToast)) return false;
        RootToast target = null;
        for (RootToast r : LIVE) {
            // Only live, still-visible system toasts can absorb an incoming one, and the first
            // match in registry (stacking) order wins.
            if (r.src instanceof SystemToast && !r.ended && !r.closed && r.sameKind(incoming)) {
                target = r;
                break;
            }
        }
        if (target == null) return false;
        // The card is re-pointed at the new toast, and content and height are recomputed in place.
        // The history is not written again, because only the constructor records.
        target.src = incoming;
        target.ended = false;
        target.extract();
        target.layout();
        return true;
    }

    private boolean sameKind(Toast other) {
        Object a = src.getToken(), b = other.getToken();
        // A real token that is equal on both sides is enough. NO_TOKEN is excluded so that
        // token-less toasts do not all count as the same kind.
        if (a != null && a != Toast.NO_TOKEN && a.equals(b)) return true;
        // Builds "titles|messages" for both toasts. When both are empty the string is just "|", so
        // the length > 1 check below stops two blank toasts from matching. Masking turns
        // "Downloading 42%" and "Downloading 57%" into the same "Downloading #".
        String ta = join(lines(src, "titleLines"), " ") + "|" + join(lines(src, "messageLines"), " ");
        String tb = join(lines(other, "titleLines"), " ") + "|" + join(lines(other, "messageLines"), " ");
        // compare with numbers, percentages and paths masked, so updates of the same notice match
        return ta.length() > 1 && ta.replaceAll("[0-9%./]+", "#").equals(tb.replaceAll("[0-9%./]+", "#"));
    }

    @SuppressWarnings("unchecked")
    private static List<FormattedCharSequence> lines(Toast t, String field) {
        try {
            Field f = t.getClass().getDeclaredField(field);
            f.setAccessible(true);
            return (List<FormattedCharSequence>) f.get(t);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // A missing field reads as no lines, so such a toast can only match by token.
            return List.of();
        }
    }

    // ---------------------------------------------------------------------------------
    // extraction — every piece of presented content, by vanilla field name
    // ---------------------------------------------------------------------------------

    private void extract() {
        try {
            if (src instanceof SystemToast) {
                title = join(field(src, "titleLines"), " ");
                message = join(field(src, "messageLines"), " ");
                subtitle = T.t("toast.now");
            } else if (src instanceof AdvancementToast) {
                AdvancementHolder adv = field(src, "advancement");
                icon = field(src, "iconItem");
                // Without display info, title, message and subtitle keep their defaults.
                DisplayInfo d = adv.value().display().orElse(null);
                if (d != null) {
                    title = d.getTitle().getString();
                    message = d.getDescription().getString();
                    subtitle = Component.translatable("advancements.toast." + d.getType().getSerializedName()).getString();
                }
            } else if (src instanceof RecipeToast) {
                title = Component.translatable("recipe.toast.title").getString();
                subtitle = T.t("toast.now");
                message = Component.translatable("recipe.toast.description").getString();
                // icon resolved live while drawing: these rotate through the recipes
            } else if (src instanceof TutorialToast) {
                List<FormattedCharSequence> ls = field(src, "lines");
                tutorialIcon = field(src, "icon");
                // The first line becomes the title and the remaining lines are joined into the
                // message. An empty list leaves both blank.
                title = ls.isEmpty() ? "" : text(ls.get(0));
                message = ls.size() > 1 ? join(ls.subList(1, ls.size()), " ") : "";
                subtitle = "Tutorial";
            } else if (src instanceof FriendToast) {
                List<FormattedCharSequence> ls = field(src, "messageLines");
                face = field(src, "skinProfile");
                title = ls.isEmpty() ? "" : text(ls.get(0));
                message = ls.size() > 1 ? join(ls.subList(1, ls.size()), " ") : "";
                subtitle = T.t("friends");
            } else {
                fallback = true;             // unknown toast type: never silently dropped
            }
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            fallback = true;
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T field(Object o, String name) throws ReflectiveOperationException {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    private static String text(FormattedCharSequence s) {
        StringBuilder b = new StringBuilder();
        // Styles are discarded and only code points are kept. Returning true keeps the visit going
        // to the end.
        s.accept((i, style, cp) -> {
            b.appendCodePoint(cp);
            return true;
        });
        return b.toString();
    }

    private static String join(List<FormattedCharSequence> lines, String sep) {
        List<String> out = new ArrayList<>();
        for (FormattedCharSequence s : lines) out.add(text(s).strip());
        return String.join(sep, out).strip();
    }

    // ---------------------------------------------------------------------------------
    // layout
    // ---------------------------------------------------------------------------------

    private void layout() {
        if (fallback) {
            // At least W wide, and wide enough for the vanilla toast plus PAD on both sides.
            width = Math.max(W, src.width() + 2 * PAD);
            height = HEADER_H + src.height() + PAD + 4;
            return;
        }
        // text width inside the message box
        messageLines = wrap(mc.font, message, 144, 4);

        // 6 px top inset plus the avatar. msg is a 6 px gap, 12 px box padding, then 10 px per
        // line minus 1. With two lines that is 6+12+20-1 = 37, so height = 28+(32+37+6)+8 = 111.
        // These figures must match extractRenderState.
        int body = 6 + AVATAR;
        int msg = messageLines.isEmpty() ? 0 : 6 + 12 + messageLines.size() * 10 - 1;
        int bar = hasProgress() ? 6 + 4 : 0;
        height = HEADER_H + (body + msg + bar + 6) + PAD;
    }

    private boolean hasProgress() {
        return src instanceof TutorialToast t && tutorialProgressable(t);
    }

    private boolean tutorialProgressable(TutorialToast t) {
        try {
            return field(t, "progressable");
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    private float progress() {
        try {
            return field(src, "smoothedProgress");
        } catch (ReflectiveOperationException e) {
            return 0f;
        }
    }

    private static List<String> wrap(Font font, String s, int width, int maxLines) {
        List<String> out = new ArrayList<>();
        // A blank or null message gives no lines, so no message box is drawn.
        if (s == null || s.isBlank()) return out;
        StringBuilder line = new StringBuilder();
        for (String w : s.strip().split("\\s+")) {
            String trial = line.isEmpty() ? w : line + " " + w;
            // The first word of a line is always taken even if it is too wide, so the loop never
            // stalls. Over-wide words are cut below.
            if (font.width(trial) <= width || line.isEmpty()) line = new StringBuilder(trial);
            else {
                out.add(line.toString());
                line = new StringBuilder(w);
            }
        }
        if (!line.isEmpty()) out.add(line.toString());
        // Lines past maxLines are dropped. The last kept line is shortened to leave room for "…".
        if (out.size() > maxLines) {
            out = new ArrayList<>(out.subList(0, maxLines));
            int last = maxLines - 1;
            out.set(last, font.plainSubstrByWidth(out.get(last), Math.max(0, width - font.width("…"))) + "…");
        }
        // a single word wider than the line is the one case wrapping cannot save
        for (int i = 0; i < out.size(); i++) {
            if (font.width(out.get(i)) > width) {
                String cut = font.plainSubstrByWidth(out.get(i), Math.max(0, width - font.width("…")));
                out.set(i, cut + "…");
            }
        }
        return out;
    }

    // ---------------------------------------------------------------------------------
    // vanilla-toast contract: the actual vanilla toast is kept running underneath
    // ---------------------------------------------------------------------------------

    @Override
    public Visibility getWantedVisibility() {
        // A dismissed card hides at once. Otherwise it follows the wrapped toast's timing.
        return closed ? Visibility.HIDE : src.getWantedVisibility();
    }

    @Override
    public void update(ToastManager tm, long now) {
        src.update(tm, now);
        // ended is latched here and is only cleared by tryUpdate.
        if (src.getWantedVisibility() == Visibility.HIDE) ended = true;
    }

    @Override
    public SoundEvent getSoundEvent() {
        return src.getSoundEvent();
    }

    @Override
    public Object getToken() {
        return src.getToken();
    }

    @Override
    public void onFinishedRendering() {
        src.onFinishedRendering();
        // Leaving LIVE stops this card from counting in stacking and click tests. The
        // copy-on-write list lets those loops keep iterating meanwhile.
        LIVE.remove(this);
        if (gfx != null) {
            gfx.release();
            // Cleared so that a later render would build a fresh Gfx.
            gfx = null;
        }
    }

    @Override
    public int width() {
        return width;
    }

    @Override
    public int height() {
        return height;
    }

    public float xPos(int screenWidth, float visibility) {
        // visibility slides the card in from the right. At 1 with a screen width of 427 and width
        // 184, curX = 427-192 = 235. curX is kept for the click hit test.
        curX = screenWidth - (width + MARGIN) * visibility;
        return curX;
    }

    public float yPos(int slot) {
        // The slot argument is ignored. The card stacks above every earlier card in LIVE that has
        // been shown, with a 6 px gap each. Cards not yet shown take no space.
        this.shown = true;                  // registry order == draw order == on-screen stacking order
        float above = 0;
        for (RootToast r : LIVE) {
            if (r == this) break;
            if (r.shown) above += r.height + 6;
        }
        // Anchored to the bottom edge, so the stack grows upward.
        curY = mc.getWindow().getGuiScaledHeight() - MARGIN - height - above;
        return curY;
    }

    /** Reserves two toast slots. */
    public int occcupiedSlotCount() {
        return 2;
    }

    // ---------------------------------------------------------------------------------
    // click-to-dismiss
    // ---------------------------------------------------------------------------------

    /** @return whether a toast consumed the click (so the menu doesn't also see it). */
    static boolean click(double mx, double my) {
        for (RootToast r : LIVE) {
            // A 16x16 hit area around the 12x12 close glyph drawn at width-MARGIN-13, MARGIN+1.
            // Both offsets must move together. The first card hit consumes the click; a card not
            // shown yet has no position and takes none.
            double cx = r.curX + r.width - MARGIN - 14, cy = r.curY + MARGIN - 2;
            if (r.shown && !r.closed && mx >= cx && mx < cx + 16 && my >= cy && my < cy + 16) {
                r.closed = true;
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------------------------
    // render
    // ---------------------------------------------------------------------------------

    private Gfx gfx;

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, Font font, long now) {
        // Created lazily, and recreated after onFinishedRendering releases it.
        if (gfx == null) gfx = new Gfx();

        // one card for the whole pop-up; everything else sits on it
        gfx.blit(g, gfx.roundRect(width, height, 10, Ui.WINDOW, Ui.CARD_LINE),
                0, 0, width, height);
        gfx.blit(g, gfx.roundRect(14, 14, 4, Ui.ACCENT, 0), MARGIN, MARGIN, 14, 14);
        text(g, font, "M", MARGIN + 4, MARGIN + 3, 0.9f, 0xFFFFFFFF);
        text(g, font, "MINECRAFT", MARGIN + 14 + 6, MARGIN + 3, 0.95f, Ui.TEXT);

        // close button, hit-tested in click()
        int cx = width - MARGIN - 13, cy = MARGIN + 1;
        gfx.blit(g, gfx.glyph("close", 12, Ui.MUTED), cx, cy, 12, 12);

        if (fallback) {
            // draw the vanilla toast's own content below the header
            Matrix3x2fStack m = g.pose();
            m.pushMatrix();
            m.translate(MARGIN, HEADER_H);
            src.extractRenderState(g, font, now);
            m.popMatrix();
            return;
        }

        int bx = MARGIN, by = HEADER_H, bw = width - 2 * MARGIN, bh = height - HEADER_H - PAD;
        gfx.blit(g, gfx.roundRect(bw, bh, 8, Ui.CARD, Ui.CARD_LINE), bx, by, bw, bh);

        int ax = bx + 6, ay = by + 6;
        drawAvatar(g, ax, ay);

        // 26 px are left free at the right of the title column.
        int tx = ax + AVATAR + 8, tw = bw - AVATAR - 8 - 26;
        text(g, font, fit(font, title, tw, 1.0f), tx, ay + 4, 1.0f, Ui.TEXT);
        // fit measures unscaled text, so a 0.8 scale allows tw/0.8 px, for example 100 → 125.
        text(g, font, fit(font, subtitle, tw, 0.8f), tx, ay + 16, 0.8f, Ui.MUTED);

        int contentY = ay + AVATAR + 6;
        if (!messageLines.isEmpty()) {
            int mh = 12 + messageLines.size() * 10 - 1;
            gfx.blit(g, gfx.roundRect(bw - 12, mh, 6, Ui.BOX, 0), bx + 6, contentY, bw - 12, mh);
            for (int i = 0; i < messageLines.size(); i++) {
                text(g, font, messageLines.get(i), bx + 12, contentY + 6 + i * 10, 1.0f, Ui.SOFT);
            }
            contentY += mh + 6;
        }
        if (hasProgress()) {
            int pw = bw - 12;
            gfx.blit(g, gfx.roundRect(pw, 4, 2, Ui.TRACK, 0), bx + 6, contentY, pw, 4);
            // Progress is clamped to 0..1 and the fill never drops below 4 px, so the rounded bar
            // stays visible. With pw 156 and progress 0.5, the fill is 78.
            int fill = Math.max(4, (int) (pw * Math.max(0, Math.min(1, progress()))));
            gfx.blit(g, gfx.roundRect(fill, 4, 2, Ui.ACCENT, 0), bx + 6, contentY, fill, 4);
        }
    }

    private void drawAvatar(GuiGraphicsExtractor g, int x, int y) {
        if (face != null) {
            PlayerFaceExtractor.extractRenderState(g, face, x, y, AVATAR);
            return;
        }
        gfx.blit(g, gfx.roundRect(AVATAR, AVATAR, 6, Ui.INSET, Ui.CARD_LINE), x, y, AVATAR, AVATAR);

        // Recipe icons are looked up every frame because the wrapped toast cycles through them.
        if (src instanceof RecipeToast) {
            ItemStack s = currentRecipeItem();
            // A 16 px item centred in the 26 px avatar gives an inset of 5.
            if (!s.isEmpty()) g.item(s, x + 5, y + 5);
        } else if (!icon.isEmpty()) {
            g.item(icon, x + 5, y + 5);
        } else if (tutorialIcon != null) {
            tutorialIcon.extractRenderState(g, x + 3, y + 3);
        } else {
            // A 10 px placeholder centred in 26 px gives an inset of 8.
            gfx.blit(g, gfx.roundRect(10, 10, 3, Ui.ACCENT, 0), x + 8, y + 8, 10, 10);
        }
    }

    /**
     * The recipe toast rotates through its recipes; resolve the item the wrapped vanilla toast
     * shows <em>now</em>.
     */
    private ItemStack currentRecipeItem() {
        try {
            List<?> items = field(src, "recipeItems");
            int idx = field(src, "displayedRecipeIndex");
            // Checked first because floorMod by zero would throw.
            if (items.isEmpty()) return ItemStack.EMPTY;
            // floorMod keeps any counter value inside the list bounds.
            Object pair = items.get(Math.floorMod(idx, items.size()));
            Field f = pair.getClass().getDeclaredField("unlockedItem");
            f.setAccessible(true);
            return (ItemStack) f.get(pair);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return ItemStack.EMPTY;
        }
    }

    private static void text(GuiGraphicsExtractor g, Font font, String s, int x, int y, float scale, int color) {
        Matrix3x2fStack m = g.pose();
        m.pushMatrix();
        m.translate(x, y);
        m.scale(scale, scale);
        g.text(font, s, 0, 0, color, false);
        m.popMatrix();
    }

    private static String fit(Font font, String s, int maxW, float scale) {
        int scaled = (int) (maxW / scale);
        if (font.width(s) <= scaled) return s;
        return font.plainSubstrByWidth(s, Math.max(0, scaled - font.width("…"))) + "…";
    }
}
