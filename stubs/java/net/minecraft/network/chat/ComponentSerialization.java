// Stand-in for the host class net.minecraft.network.chat.ComponentSerialization: reads text components from JSON.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import net.minecraft.resources.Identifier;

/**
 * JSON text components: a string is a literal; an array is its first element with the rest appended;
 * an object has "text" or "translate" (+ "with"), optional "extra" children and the style keys
 * "color" (name or #rrggbb), "bold" and "font" ("italic", "underlined", "strikethrough" and
 * "obfuscated" are only checked to be booleans).
 */
public final class ComponentSerialization {
    public static final Codec<Component> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Component> parse(DynamicOps<T> ops, T input) {
            if (!(ops instanceof JsonOps) || !(input instanceof JsonElement json)) {
                return DataResult.error("Only JSON is supported");
            }
            try {
                return DataResult.success(decode(json));
            } catch (RuntimeException e) {
                return DataResult.error("Not a text component: " + e.getMessage());
            }
        }
    };

    private static final List<String> FLAGS_NOT_DRAWN = List.of("italic", "underlined", "strikethrough", "obfuscated");

    private ComponentSerialization() {
    }

    private static MutableComponent decode(JsonElement json) {
        if (json.isJsonPrimitive()) return Component.literal(json.getAsString());
        if (json.isJsonArray()) {
            JsonArray array = json.getAsJsonArray();
            if (array.isEmpty()) throw new IllegalArgumentException("empty array");
            MutableComponent first = decode(array.get(0));
            for (int i = 1; i < array.size(); i++) first.append(decode(array.get(i)));
            return first;
        }
        if (!json.isJsonObject()) throw new IllegalArgumentException("unexpected " + json);
        JsonObject o = json.getAsJsonObject();
        MutableComponent c;
        if (o.has("text")) {
            c = Component.literal(o.get("text").getAsString());
        } else if (o.has("translate")) {
            List<Object> args = new ArrayList<>();
            if (o.has("with")) {
                for (JsonElement arg : o.getAsJsonArray("with")) {
                    args.add(arg.isJsonPrimitive() ? arg.getAsString() : decode(arg));
                }
            }
            c = Component.translatable(o.get("translate").getAsString(), args.toArray());
        } else {
            c = Component.empty();
        }
        c.setStyle(style(o));
        if (o.has("extra")) {
            for (JsonElement child : o.getAsJsonArray("extra")) c.append(decode(child));
        }
        return c;
    }

    private static Style style(JsonObject o) {
        Style s = Style.EMPTY;
        if (o.has("color")) {
            TextColor color = TextColor.parseColor(o.get("color").getAsString());
            if (color == null) throw new IllegalArgumentException("bad color " + o.get("color"));
            s = s.withColor(color);
        }
        if (o.has("bold")) s = s.withBold(o.get("bold").getAsBoolean());
        // Not drawn by the stand-in; still read, so a value gson cannot read as a boolean fails as before.
        for (String flag : FLAGS_NOT_DRAWN) {
            if (o.has(flag)) o.get(flag).getAsBoolean();
        }
        if (o.has("font")) s = s.withFont(new FontDescription.Resource(Identifier.parse(o.get("font").getAsString())));
        return s;
    }
}
