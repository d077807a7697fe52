// Stand-in for the host class com.mojang.serialization.JsonOps: the JSON data format (gson elements).
package com.mojang.serialization;

import com.google.gson.JsonElement;

/** JSON as gson {@link JsonElement}s. */
public final class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {
    }
}
