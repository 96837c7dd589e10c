#version 330 core

uniform sampler2D DiffuseSampler;
uniform sampler2D DepthSampler;

// Filled by ColoredLightRenderer.fillUniforms in this order.
layout(std140) uniform ColoredLightData {
    mat4 InverseProjection;
    mat4 InverseViewRotation;
    mat4 Projection;
    mat4 ViewRotation;
    vec4 Output;              // output width, output height, light count, render mode
    vec4 Settings;            // strength, scan radius
    vec4 DepthRange;          // x: 1 when clip depth is 0..1, 0 when -1..1
    vec4 LightPositions[64];  // camera-relative xyz, radius
    vec4 LightColors[64];     // rgb, intensity
};

in vec2 texCoord;
out vec4 fragColor;

// Camera-relative world position of the surface seen at uv.
vec3 positionAt(vec2 uv) {
    float depth = texture(DepthSampler, uv).r;
    float z = DepthRange.x > 0.5 ? depth : depth * 2.0 - 1.0;
    vec4 view = InverseProjection * vec4(uv * 2.0 - 1.0, z, 1.0);
    return (InverseViewRotation * vec4(view.xyz / view.w, 0.0)).xyz;
}

// True when the light's sphere lies wholly outside a side plane of the view frustum, so it can
// light no visible pixel.
bool outsideView(vec4 light, mat4 planes) {
    for (int axis = 0; axis < 2; axis++) {
        for (int side = -1; side <= 1; side += 2) {
            vec4 plane = planes[3] + float(side) * planes[axis];
            if (dot(plane, vec4(light.xyz, 1.0)) < -light.w * length(plane.xyz)) return true;
        }
    }
    return false;
}

void main() {
    vec4 scene = texture(DiffuseSampler, texCoord);
    bool maskMode = Output.w > 0.5;
    fragColor = maskMode ? vec4(0.0, 0.0, 0.0, 1.0) : scene;
    if (texture(DepthSampler, texCoord).r >= 1.0) return;

    vec3 position = positionAt(texCoord);
    vec2 texel = 1.0 / Output.xy;
    vec3 normal = normalize(cross(positionAt(texCoord + vec2(texel.x, 0.0)) - position,
            positionAt(texCoord + vec2(0.0, texel.y)) - position));
    if (dot(normal, position) > 0.0) normal = -normal;

    // Rows of the clip transform give the frustum planes (camera-relative, so rotation only).
    mat4 planes = transpose(Projection * ViewRotation);
    vec3 light = vec3(0.0);
    for (int i = 0; i < min(int(Output.z), 64); i++) {
        vec4 source = LightPositions[i];
        if (source.w <= 0.0 || outsideView(source, planes)) continue;
        vec3 toLight = source.xyz - position;
        float dist = length(toLight);
        float falloff = clamp(1.0 - dist / source.w, 0.0, 1.0);
        float facing = max(dot(normal, toLight / max(dist, 1.0e-4)), 0.0);
        // Lights fade out near the edge of the scan radius instead of popping.
        float scanFade = 1.0 - smoothstep(Settings.y * 0.85, Settings.y, length(source.xyz));
        light += LightColors[i].rgb * LightColors[i].w * falloff * falloff * facing * scanFade;
    }
    light *= Settings.x;
    fragColor = maskMode ? vec4(light, 1.0) : vec4(scene.rgb * (1.0 + light), scene.a);
}
