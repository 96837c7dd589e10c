#version 330 core

uniform sampler2D DiffuseSampler;

layout(std140) uniform BloomData {
    vec4 Bloom; // output width, output height, threshold, 0
};

in vec2 texCoord;
out vec4 fragColor;

void main() {
    vec3 color = texture(DiffuseSampler, texCoord).rgb;
    float brightness = max(color.r, max(color.g, color.b));
    fragColor = vec4(color * max(brightness - Bloom.z, 0.0) / max(brightness, 1.0e-4), 1.0);
}
