#version 330 core

uniform sampler2D SceneSampler;
uniform sampler2D DepthSampler;

// Filled by CartoonPostRenderer.render in this order. Switches are 1 for on and 0 for off.
layout(std140) uniform CartoonData {
    vec4 Frame;               // width, height, game time, daylight
    vec4 Posterize;           // rain, thunder, posterization levels, posterization strength
    vec4 CartoonA;            // posterization, green saturation amount, sky outlines, water rims
    vec4 CartoonB;            // leaf rims, chromatic edges, night emissive, weather palette
    vec4 Sunlight;            // rgb, strength
    vec4 Moonlight;           // rgb, strength
    vec4 Lighting;            // celestial lighting, sky exposure, has sky light, cartoon enabled
    mat4 InverseProjection;
    mat4 InverseViewRotation;
    vec4 Exposure;            // adaptive exposure, auto-exposure strength, wetness
    vec4 Atmosphere;          // god rays, water, weather, environment reaction strengths
    vec4 SunScreen;           // sun u, v, visibility, cloud shadow strength
    vec4 Weather;             // game time, smoothed rain, smoothed thunder, after rain
    vec4 SkyColor;            // rgb
    vec4 FogColor;            // rgb, w: 1 when clip depth is 0..1, 0 when -1..1
    vec4 Grading;             // saturation, vibrance, temperature, brightness
    vec4 Shadows;             // shadow lift
};

in vec2 texCoord;
out vec4 fragColor;

const vec3 LUMA = vec3(0.2126, 0.7152, 0.0722);

float depthAt(vec2 uv) {
    return texture(DepthSampler, uv).r;
}

// Camera-relative world position seen at uv.
vec3 positionAt(vec2 uv) {
    float depth = depthAt(uv);
    float z = FogColor.w > 0.5 ? depth : depth * 2.0 - 1.0;
    vec4 view = InverseProjection * vec4(uv * 2.0 - 1.0, z, 1.0);
    return (InverseViewRotation * vec4(view.xyz / view.w, 0.0)).xyz;
}

vec3 withSaturation(vec3 color, float amount) {
    return mix(vec3(dot(color, LUMA)), color, amount);
}

float greenness(vec3 c) {
    return smoothstep(0.02, 0.12, c.g - max(c.r, c.b));
}

float waterness(vec3 c) {
    return smoothstep(0.04, 0.15, c.b - max(c.r, c.g));
}

// Value noise that repeats every 256 cells, so the drift below can wrap without a seam.
float hash(vec2 cell) {
    return fract(sin(dot(mod(cell, 256.0), vec2(127.1, 311.7))) * 43758.5453);
}

float noise(vec2 p) {
    vec2 i = floor(p);
    vec2 f = smoothstep(0.0, 1.0, fract(p));
    return mix(mix(hash(i), hash(i + vec2(1.0, 0.0)), f.x), mix(hash(i + vec2(0.0, 1.0)), hash(i + 1.0), f.x), f.y);
}

void main() {
    vec2 texel = 1.0 / Frame.xy;
    vec4 scene = texture(SceneSampler, texCoord);
    vec3 c = scene.rgb;
    bool sky = depthAt(texCoord) >= 1.0;
    vec3 position = positionAt(texCoord);
    float dist = length(position);
    float daylight = Frame.w;
    float night = 1.0 - daylight;

    // Four neighbours: depth silhouettes (a neighbour much farther), colour edges, sky, water.
    vec2 offsets[4] = vec2[](vec2(texel.x, 0.0), vec2(-texel.x, 0.0), vec2(0.0, texel.y), vec2(0.0, -texel.y));
    float silhouette = 0.0, colorEdge = 0.0, skyBorder = 0.0, waterNeighbour = 1.0;
    for (int i = 0; i < 4; i++) {
        vec3 n = texture(SceneSampler, texCoord + offsets[i]).rgb;
        silhouette = max(silhouette, smoothstep(0.08, 0.25, (length(positionAt(texCoord + offsets[i])) - dist) / max(dist, 0.05)));
        colorEdge = max(colorEdge, abs(dot(n - c, LUMA)));
        skyBorder = max(skyBorder, depthAt(texCoord + offsets[i]) >= 1.0 ? 1.0 : 0.0);
        waterNeighbour = min(waterNeighbour, waterness(n));
    }
    float water = sky ? 0.0 : waterness(c);
    float leaf = sky ? 0.0 : greenness(c);

    // Cartoon switches.
    if (CartoonB.y > 0.5) {
        float glass = smoothstep(0.05, 0.25, min(c.g, c.b) - c.r) * smoothstep(0.05, 0.2, colorEdge);
        vec2 shift = texel * 1.5;
        c = mix(c, vec3(texture(SceneSampler, texCoord + shift).r, c.g, texture(SceneSampler, texCoord - shift).b), glass);
    }
    c = withSaturation(c, 1.0 + CartoonA.y * leaf);
    if (CartoonA.z > 0.5) c *= 1.0 - 0.35 * (sky ? smoothstep(0.06, 0.2, colorEdge) : skyBorder * silhouette);
    if (CartoonA.w > 0.5) {
        float shimmer = 0.8 + 0.2 * sin(6.2832 * fract(Frame.z / 40.0) + (texCoord.x + texCoord.y) * 40.0);
        c = mix(c, vec3(0.9, 0.97, 1.0), water * (1.0 - waterNeighbour) * 0.5 * shimmer);
    }
    if (CartoonB.x > 0.5) c += Sunlight.rgb * leaf * silhouette * daylight * 0.35;
    if (CartoonB.z > 0.5) c += c * smoothstep(0.7, 1.0, max(c.r, max(c.g, c.b))) * night * 0.35;
    if (CartoonB.w > 0.5) {
        c = mix(c, withSaturation(c, 0.75) * vec3(0.92, 0.97, 1.06), Posterize.x * 0.6);
        c *= 1.0 - 0.15 * Posterize.y;
    }
    if (CartoonA.x > 0.5) c = mix(c, floor(c * Posterize.z + 0.5) / Posterize.z, Posterize.w);

    // Sun by day and moon by night, scaled by how open the sky is above the player.
    if (Lighting.x > 0.5 && !sky) {
        vec3 celestial = mix(Moonlight.rgb * Moonlight.w, Sunlight.rgb * Sunlight.w, daylight);
        c *= 1.0 + celestial * Lighting.y * Lighting.z * 0.5;
    }
    c *= mix(1.0, Exposure.x, Exposure.y);

    // God rays: sky pixels gathered along the line toward the projected sun.
    if (Atmosphere.x > 0.0 && SunScreen.z > 0.0) {
        vec2 toSun = (SunScreen.xy - texCoord) / 16.0;
        float rays = 0.0;
        for (int i = 1; i <= 16; i++) {
            rays += depthAt(texCoord + toSun * float(i)) >= 1.0 ? 1.0 - float(i) / 17.0 : 0.0;
        }
        c += Sunlight.rgb * rays / 8.0 * SunScreen.z * Atmosphere.x * Lighting.z * 0.25;
    }
    // Water reflects more sky at grazing angles.
    c = mix(c, SkyColor.rgb, water * pow(max(1.0 - abs(position.y) / max(dist, 1.0e-4), 0.0), 4.0) * Atmosphere.y * 0.5);
    // Smoothed rain hazes the distance toward the fog colour; thunder darkens.
    float storm = max(Weather.y, Weather.z);
    c = mix(c, FogColor.rgb, (sky ? 1.0 : 1.0 - exp(-dist * 0.015)) * storm * Atmosphere.z * 0.6);
    c *= 1.0 - 0.2 * Weather.z * Atmosphere.z;
    // Wet surfaces darken and deepen; after rain the world looks fresher.
    if (!sky) {
        c = withSaturation(c * (1.0 - 0.18 * Exposure.z * Atmosphere.w), 1.0 + 0.15 * Exposure.z * Atmosphere.w);
        c = withSaturation(c, 1.0 + 0.2 * Weather.w * Atmosphere.w) * (1.0 + 0.05 * Weather.w * Atmosphere.w);
    }
    // Drifting cloud shadows on the ground around the camera.
    if (!sky && SunScreen.w > 0.0) {
        float cloud = smoothstep(0.45, 0.7, noise(position.xz * 0.02 + vec2(mod(Weather.x * 0.0008, 256.0), 0.0)));
        c *= 1.0 - cloud * SunScreen.w * daylight * Lighting.z;
    }

    // Colour grading and shadow lift belong to the cartoon master switch.
    if (Lighting.w > 0.5) {
        float chroma = max(c.r, max(c.g, c.b)) - min(c.r, min(c.g, c.b));
        c = withSaturation(c, Grading.x + Grading.y * (1.0 - clamp(chroma, 0.0, 1.0)));
        c *= vec3(1.0 + 0.1 * Grading.z, 1.0, 1.0 - 0.1 * Grading.z) * Grading.w;
        c = Shadows.x + c * (1.0 - Shadows.x);
    }
    fragColor = vec4(max(c, 0.0), scene.a);
}
