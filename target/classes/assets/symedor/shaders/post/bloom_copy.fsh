#version 330 core

uniform sampler2D DiffuseSampler;

layout(std140) uniform BloomData {
    vec4 Bloom; // output width, output height; z and w belong to the blur and are unused
};

in vec2 texCoord;
out vec4 fragColor;

void main() {
    // Four linear taps half an output texel apart average the larger input under each texel.
    vec2 offset = 0.5 / Bloom.xy;
    fragColor = vec4(0.25 * (texture(DiffuseSampler, texCoord + vec2(-offset.x, -offset.y)).rgb
            + texture(DiffuseSampler, texCoord + vec2(offset.x, -offset.y)).rgb
            + texture(DiffuseSampler, texCoord + vec2(-offset.x, offset.y)).rgb
            + texture(DiffuseSampler, texCoord + vec2(offset.x, offset.y)).rgb), 1.0);
}
