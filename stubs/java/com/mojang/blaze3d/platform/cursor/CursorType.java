// Stand-in for the host class com.mojang.blaze3d.platform.cursor.CursorType: a mouse cursor shape a frame can request.
package com.mojang.blaze3d.platform.cursor;

/** A named cursor shape. */
public record CursorType(String name) {
}
