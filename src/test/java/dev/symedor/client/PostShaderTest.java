/*
 * Lists the post shader directory and requires its file names to equal the keys of PASSES, then
 * runs glslangValidator on each fragment shader and parses its reflection text. For each pass it
 * checks that there is exactly one uniform block, with the expected name and byte size, that the
 * live samplers are exactly the expected set, and that every member the block declares is live.
 * The test needs a glslangValidator executable on the PATH and a working directory at the project
 * root, because DIR is relative.
 */
package dev.symedor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * Compiles every post shader with glslangValidator and checks its reflection against the pipeline
 * that loads it: the samplers the pass binds and the byte size its renderer writes.
 */
class PostShaderTest {
    private static final Path DIR = Path.of("src/main/resources/assets/symedor/shaders/post");
    /**
     * Compared with the type column of a reflection line to tell samplers from other uniforms.
     */
    private static final String SAMPLER_2D = "8b5e";
    /**
     * Group 1 is the name, 2 the type, 3 the size and 4 the optional member count; the lazy .*?
     * lets numMembers be captured when present, and lines are trimmed first, so indentation is
     * ignored.
     */
    private static final Pattern ENTRY = Pattern.compile(
            "^(\\w+): offset -?\\d+, type (\\w+), size (\\d+).*?(?:numMembers (\\d+))?$");

    /**
     * Expected block name, block size in bytes and the full set of sampler names for one shader.
     */
    private record Pass(String block, int size, Set<String> samplers) {
    }

    /**
     * Sizes follow the put calls: rim 4 vec4; coloured light 4 mat4, 3 vec4 and 2 x 64 vec4;
     * bloom 1 vec4; cartoon 15 vec4 and 2 mat4.
     */
    private static final Map<String, Pass> PASSES = Map.of(
            "rim_light", new Pass("RimData", 64,
                    Set.of("DiffuseSampler", "DepthSampler", "MaskDepthSampler", "BaseDepthSampler")),
            "colored_light", new Pass("ColoredLightData", 2352, Set.of("DiffuseSampler", "DepthSampler")),
            "bloom_extract", new Pass("BloomData", 16, Set.of("DiffuseSampler")),
            "bloom_blur", new Pass("BloomData", 16, Set.of("DiffuseSampler")),
            "bloom_copy", new Pass("BloomData", 16, Set.of("DiffuseSampler")),
            "bloom_composite", new Pass("BloomData", 16, Set.of("SceneSampler", "BloomSampler", "WideBloomSampler")),
            "cartoon", new Pass("CartoonData", 368, Set.of("SceneSampler", "DepthSampler")));

    @Test
    void everyPostShaderCompilesWithItsRendererLayout() throws Exception {
        try (Stream<Path> files = Files.list(DIR)) {
            // The .fsh suffix is stripped, so any extra file, of any extension, or a missing
            // shader fails here before anything is compiled.
            assertEquals(PASSES.keySet(), files.map(file -> file.getFileName().toString().replace(".fsh", ""))
                    .collect(Collectors.toSet()));
        }
        for (Map.Entry<String, Pass> entry : PASSES.entrySet()) {
            String name = entry.getKey();
            Pass pass = entry.getValue();
            // -S frag sets the stage for the .fsh files, -l links and -q prints reflection; stderr
            // is merged so a failure message carries all output.
            Process process = new ProcessBuilder("glslangValidator", "-S", "frag", "-l", "-q",
                    DIR.resolve(name + ".fsh").toString()).redirectErrorStream(true).start();
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            // The whole stream is read before waitFor, so the child can never block on a full
            // pipe; a nonzero exit fails with the output.
            assertEquals(0, process.waitFor(), name + ":\n" + output);

            // Reflection lists only live samplers and block members, so each count below also
            // proves use.
            String section = "";
            Set<String> samplers = new HashSet<>();
            int liveMembers = 0;
            Map<String, Integer> blockSizes = new HashMap<>();
            // -1 marks that no block was seen, and it can never equal liveMembers, which starts at
            // 0.
            int declaredMembers = -1;
            // A line ending in reflection: switches the section; entries count only under the
            // uniform and uniform block headers.
            for (String line : output.split("\\R")) {
                Matcher match = ENTRY.matcher(line.trim());
                if (line.endsWith("reflection:")) {
                    section = line;
                } else if (match.matches() && section.equals("Uniform reflection:")) {
                    // Any entry in the uniform section that is not a sampler is taken as a block
                    // member and counted.
                    if (match.group(2).equals(SAMPLER_2D)) samplers.add(match.group(1));
                    else liveMembers++;
                } else if (match.matches() && section.equals("Uniform block reflection:")) {
                    blockSizes.put(match.group(1), Integer.parseInt(match.group(3)));
                    // With several blocks, blockSizes holds all of them and fails the single-entry
                    // check, while declaredMembers keeps only the last count.
                    declaredMembers = Integer.parseInt(match.group(4));
                }
            }
            // Sizes are sums of std layout slots, e.g. coloured light 4 x 64 + 3 x 16 + 128 x 16 =
            // 2352 bytes, and cartoon 15 x 16 + 2 x 64 = 368.
            assertEquals(Map.of(pass.block(), pass.size()), blockSizes, name + ":\n" + output);
            assertEquals(pass.samplers(), samplers, name);
            assertEquals(declaredMembers, liveMembers, name + " declares a block member it never reads");
        }
    }
}
