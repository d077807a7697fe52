// Stand-in for the host class com.mojang.blaze3d.pipeline.RenderPipeline: names how a draw is rendered (unused by Java2D).
package com.mojang.blaze3d.pipeline;

/** A named render pipeline; the Java2D extractor draws every pipeline the same way. */
public record RenderPipeline(String name) {
}
