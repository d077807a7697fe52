// Stand-in for the host class com.mojang.blaze3d.platform.cursor.CursorTypes: the cursor shapes screens request.
package com.mojang.blaze3d.platform.cursor;

public final class CursorTypes {
    public static final CursorType POINTING_HAND = new CursorType("pointing_hand");

    private CursorTypes() {
    }
}
