// Stand-in for Fabric Loader's mixin bootstrap, not its real code: a java agent that applies the
// mixin configs named in fabric.mod.json with the real Mixin library, written for SymeDor's mixins.
package net.fabricmc.loader.impl;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.List;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Premain: boots Mixin on {@link AgentMixinService}, adds every mixin config of every
 * fabric.mod.json and transforms each class the system loader defines. A class that fails to
 * transform is loaded unmixed by the JVM, so the failure is recorded here and rethrown by
 * {@link #checkFailure()}, which the launcher and the client driver call.
 */
public final class MixinAgent {
    private static final List<Config> CONFIGS = new ArrayList<>();
    private static volatile boolean active;
    private static volatile MixinApplyFailure failure;

    private MixinAgent() {
    }

    public static void premain(String args, Instrumentation instrumentation) throws Exception {
        // Without this Mixin picks its LaunchWrapper service and the JVM aborts.
        System.setProperty("mixin.service", AgentMixinService.class.getName());
        MixinBootstrap.init();
        for (ModJson mod : ModJson.discover()) {
            for (String config : mod.mixinConfigs()) {
                Mixins.addConfiguration(config);
            }
        }
        // Kept here: Mixin drains its own list once it selects the configs.
        CONFIGS.addAll(Mixins.getConfigs());
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        // The phase setter is package-private; until DEFAULT, nothing applies and nothing is reported.
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        IMixinTransformer transformer = AgentMixinService.transformerFactory().createTransformer();
        instrumentation.addTransformer(new Transformer(transformer));
        active = true;
    }

    /** True once premain has installed the transformer. */
    public static boolean isActive() {
        return active;
    }

    /** Ends the run with the recorded mixin failure, as a required mixin that fails stops the game. */
    public static void checkFailure() {
        MixinApplyFailure recorded = failure;
        if (recorded != null) {
            throw recorded;
        }
    }

    /**
     * Loads (without initialising) every class the configs target, so a mixin that cannot apply
     * fails at startup rather than whenever its target happens to load; then checks for failure.
     */
    public static void loadTargets() {
        for (Config config : CONFIGS) {
            for (String target : config.getConfig().getTargets()) {
                try {
                    Class.forName(target.replace('/', '.'), false, ClassLoader.getSystemClassLoader());
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException("Mixin target " + target + " not found", e);
                }
            }
        }
        checkFailure();
    }

    private static void record(String className, Throwable error) {
        if (failure == null) {
            failure = new MixinApplyFailure("Mixin transformation of " + className + " failed", error);
        }
        System.err.println("[MixinAgent] Mixin transformation of " + className + " failed:");
        error.printStackTrace();
    }

    /** Thrown by {@link #checkFailure()}; an Error so nothing on the way catches it as routine. */
    public static final class MixinApplyFailure extends Error {
        MixinApplyFailure(String message, Throwable cause) {
            super(message + ": " + cause, cause);
        }
    }

    private record Transformer(IMixinTransformer mixin) implements ClassFileTransformer {
        @Override
        public byte[] transform(ClassLoader loader, String className, Class<?> redefined,
                                ProtectionDomain domain, byte[] bytes) {
            if (loader == null || redefined != null || className == null || skipped(className)) {
                return null;
            }
            String name = className.replace('/', '.');
            try {
                byte[] result = this.mixin.transformClassBytes(name, name, bytes);
                return result == bytes ? null : result;
            } catch (Throwable error) {
                record(name, error);
                return null;
            }
        }

        // The agent's own machinery, which must load before and while mixins apply.
        private static boolean skipped(String className) {
            return className.startsWith("java/") || className.startsWith("jdk/")
                    || className.startsWith("sun/") || className.startsWith("org/spongepowered/")
                    || className.startsWith("org/objectweb/asm/") || className.startsWith("com/google/gson/")
                    || className.startsWith("net/fabricmc/loader/impl/");
        }
    }
}
