#version 330 core

uniform sampler2D SceneSampler;
uniform sampler2D BloomSampler;
uniform sampler2D WideBloomSampler;

layout(std140) uniform BloomData {
    vec4 Bloom; // output width, output height, strength, 0
};

in vec2 texCoord;
out vec4 fragColor;

void main() {
    vec4 scene = texture(SceneSampler, texCoord);
    vec3 bloom = texture(BloomSampler, texCoord).rgb + texture(WideBloomSampler, texCoord).rgb;
    fragColor = vec4(scene.rgb + bloom * Bloom.z, scene.a);
}
