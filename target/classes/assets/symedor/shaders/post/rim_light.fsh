#version 330 core

uniform sampler2D DiffuseSampler;
uniform sampler2D DepthSampler;
uniform sampler2D MaskDepthSampler;
uniform sampler2D BaseDepthSampler;

// Filled by RimLightRenderer.fillUniforms, one vec4 per put.
layout(std140) uniform RimData {
    vec4 Screen;   // width, height, thickness in pixels, strength
    vec4 Range;    // depth threshold, max distance, near plane, far plane
    vec4 RimColor; // rim colour rgb, scene colour influence
    vec4 Pass;     // mode: 0 terrain, 1 entities, 2 first-person hand
};

in vec2 texCoord;
out vec4 fragColor;

float linearDepth(float depth) {
    float n = Range.z;
    float f = Range.w;
    return 2.0 * n * f / (f + n - (depth * 2.0 - 1.0) * (f - n));
}

// Depth of the layer being rimmed: the captured mask, or the live depth that holds the hand.
float layerDepth(vec2 uv) {
    return linearDepth(Pass.x > 1.5 ? texture(DepthSampler, uv).r : texture(MaskDepthSampler, uv).r);
}

void main() {
    vec4 scene = texture(DiffuseSampler, texCoord);
    fragColor = scene;
    float threshold = Range.x;
    float center = layerDepth(texCoord);
    if (center >= Range.w * 0.999 || center > Range.y) return;
    // Entities and the hand are only the pixels in front of the base (terrain) depth.
    if (Pass.x > 0.5 && center > linearDepth(texture(BaseDepthSampler, texCoord).r) - threshold) return;
    // Skip pixels covered by anything drawn after the capture.
    if (Pass.x < 1.5 && linearDepth(texture(DepthSampler, texCoord).r) < center - threshold) return;

    // The rim lies where a neighbour thickness pixels away is farther by more than the threshold.
    vec2 reach = Screen.z / Screen.xy;
    float gap = 0.0;
    for (int i = 0; i < 8; i++) {
        float angle = float(i) * 0.785398;
        gap = max(gap, layerDepth(texCoord + vec2(cos(angle), sin(angle)) * reach) - center);
    }
    float rim = smoothstep(threshold, threshold * 2.0, gap) * (1.0 - smoothstep(Range.y * 0.75, Range.y, center));
    vec3 color = mix(RimColor.rgb, scene.rgb, RimColor.a);
    fragColor = vec4(scene.rgb + color * rim * Screen.w, scene.a);
}
