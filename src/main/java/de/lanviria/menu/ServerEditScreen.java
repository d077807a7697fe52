/*
 * Form screen that adds a server entry, rewrites an existing one, or connects to an address
 * directly, driven by a name field and an address field. The constructor seeds the field texts
 * (from the list slot in EDIT mode), layoutModal builds the edit boxes and buttons from those
 * texts, and the responders keep the texts current, so drawing, the Enter key and submit all read
 * the same values. submit strips the address and defaults a blank name. It then either saves the
 * list and reports the slot through finish, or starts a connection for direct connect.
 */
package de.lanviria.menu;

import java.util.function.IntConsumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.ServerList;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * The add / edit / direct-connect form, shown as a {@link ModalScreen} card with a name field
 * (except for direct connect) and an address field.
 */
final class ServerEditScreen extends ModalScreen {

    enum Mode { ADD, EDIT, DIRECT }

    private final Mode mode;
    private final ServerList list;
    /** For EDIT: the slot being rewritten. Unused otherwise. */
    private final int index;
    private final IntConsumer onDone; // receives the saved slot

    private EditBox nameBox;
    private EditBox ipBox;
    /**
     * The field contents are kept outside the boxes because layoutModal builds new boxes from
     * these strings each time it runs, and the responders copy every edit back.
     */
    private String nameText;
    private String ipText;

    private UiScreen.Btn okBtn;
    private UiScreen.Btn cancelBtn;

    ServerEditScreen(Screen parent, ServerList list, int index, Mode mode, IntConsumer onDone) {
        super(Component.literal("Server"), parent);
        this.list = list;
        this.index = index;
        this.mode = mode;
        this.onDone = onDone;
        if (mode == Mode.EDIT) {
            ServerData s = list.get(index);
            nameText = s.name == null ? "" : s.name;
            ipText = s.ip == null ? "" : s.ip;
        } else {
            nameText = "";
            ipText = "";
        }
    }

    @Override
    protected int cardWidth() {
        return 340;
    }

    @Override
    protected int cardHeight() {
        // The shorter card leaves out the name field row, which direct connect does not have.
        return mode == Mode.DIRECT ? 138 : 188;
    }

    @Override
    protected String heading() {
        return switch (mode) {
            case ADD -> T.t("server.add");
            case EDIT -> T.t("server.edit");
            case DIRECT -> T.t("direct");
        };
    }

    @Override
    protected void layoutModal() {
        int fx = card.x() + 20;
        int fw = card.w() - 40;
        int y = card.y() + 48;

        if (mode != Mode.DIRECT) {
            nameBox = new EditBox(font, fx, y + 11, fw, 20, Component.literal("Name"));
            nameBox.setMaxLength(64);
            nameBox.setHint(Component.literal("Minecraft Server"));
            nameBox.setValue(nameText);
            nameText = nameBox.getValue(); // a longer saved name is cut to what the box shows
            nameBox.setResponder(v -> nameText = v);
            addRenderableWidget(nameBox);
            y += 44;
        }

        ipBox = new EditBox(font, fx, y + 11, fw, 20, Component.literal(T.t("address")));
        ipBox.setMaxLength(128);
        ipBox.setHint(Component.literal(T.t("address.hint")));
        ipBox.setValue(ipText);
        ipText = ipBox.getValue();
        ipBox.setResponder(v -> ipText = v);
        addRenderableWidget(ipBox);
        // Focus goes to the name box only when it exists and is empty. ADD starts in the name
        // field, EDIT with a saved name starts in the address field, and DIRECT always starts in
        // the address field.
        EditBox focus = (nameBox != null && nameText.isEmpty()) ? nameBox : ipBox;
        setFocused(focus);
        focus.setFocused(true);

        // The buttons' top edge sits 44 px above the card bottom. With card x 0 and width 340, OK
        // lands at x 340-20-130 = 190, and Cancel at 190-8-90 = 92.
        int by = card.y() + card.h() - 24 - 20;
        int ow = 130;
        // The enabled check keeps OK disabled while the address is blank, the same rule keyPressed
        // and submit apply.
        okBtn = add(new UiScreen.Rect(card.x() + card.w() - 20 - ow, by, ow, 24),
                this::submit, null, () -> !ipText.isBlank());
        cancelBtn = add(new UiScreen.Rect(card.x() + card.w() - 20 - ow - 8 - 90, by, 90, 24),
                this::onClose, null);
    }

    @Override
    protected void drawModal(GuiGraphicsExtractor g, int mx, int my) {
        int fx = card.x() + 20;
        int y = card.y() + 48;
        if (mode != Mode.DIRECT) {
            text(g, "Name", fx, y, 0.9f, Ui.MUTED);
            y += 44;
        }
        text(g, T.t("address"), fx, y, 0.9f, Ui.MUTED);

        String ok = switch (mode) {
            case ADD -> T.t("add");
            case EDIT -> T.t("save");
            case DIRECT -> T.t("connect");
        };
        drawButton(g, okBtn, ok, PRIMARY);
        drawButton(g, cancelBtn, T.t("cancel"), SECONDARY);
    }

    @Override
    public boolean keyPressed(KeyEvent key) {
        // Enter is consumed even when the address is blank, so it never reaches super.keyPressed.
        if (key.key() == GLFW.GLFW_KEY_ENTER || key.key() == GLFW.GLFW_KEY_KP_ENTER) {
            if (!ipText.isBlank()) submit();
            return true;
        }
        return super.keyPressed(key);
    }

    private void submit() {
        String ip = ipText.strip();
        if (ip.isEmpty()) return;
        // A blank name falls back to the same text the name box shows as its hint.
        String name = nameText.isBlank() ? "Minecraft Server" : nameText.strip();
        switch (mode) {
            case ADD -> {
                list.add(new ServerData(name, ip, ServerData.Type.OTHER), false);
                list.save();
                // add appends, so the new entry is at size() - 1 once it is in the list.
                finish(list.size() - 1);
            }
            case EDIT -> {
                ServerData s = list.get(index);
                // EDIT changes the existing ServerData in place before saving, so the slot index
                // stays the same.
                s.name = name;
                s.ip = ip;
                list.save();
                finish(index);
            }
            case DIRECT -> {
                // Direct connect never touches the list or calls finish. This entry exists only to
                // carry the address into the connection, with this screen's parent handed to the
                // connect screen.
                ServerData s = new ServerData("Direct", ip, ServerData.Type.OTHER);
                ConnectScreen.startConnecting(parent, minecraft, ServerAddress.parseString(ip), s, false, null);
            }
        }
    }

    private void finish(int saved) {
        // onDone may be null. The screen closes either way.
        if (onDone != null) onDone.accept(saved);
        onClose();
    }
}
