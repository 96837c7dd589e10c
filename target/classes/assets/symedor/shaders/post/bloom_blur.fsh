#version 330 core

uniform sampler2D DiffuseSampler;

layout(std140) uniform BloomData {
    vec4 Bloom; // output width, output height, 1 for horizontal or 0 for vertical, blur radius
};

in vec2 texCoord;
out vec4 fragColor;

void main() {
    const float weights[5] = float[](0.227027, 0.194595, 0.121622, 0.054054, 0.016216);
    vec2 texelStep = (Bloom.z > 0.5 ? vec2(1.0, 0.0) : vec2(0.0, 1.0)) * Bloom.w / Bloom.xy;
    vec3 sum = texture(DiffuseSampler, texCoord).rgb * weights[0];
    for (int i = 1; i < 5; i++) {
        sum += (texture(DiffuseSampler, texCoord + texelStep * float(i)).rgb
                + texture(DiffuseSampler, texCoord - texelStep * float(i)).rgb) * weights[i];
    }
    fragColor = vec4(sum, 1.0);
}
