// Stand-in: the small Java agent that applies the mod's Mixins in place of the game's launcher.
package mixinagent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.objectweb.asm.ClassReader;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.ISyntheticClassInfo;
import org.spongepowered.asm.service.MixinService;

/** Boots Mixin, adds the mod's mixin configs and passes every class loaded through the Mixin transformer. */
public final class MixinAgent implements ClassFileTransformer {
    private static final Pattern CONFIG = Pattern.compile("config\\s*=\\s*\"([^\"]+)\".*");
    private static final int CONSTANT_CLASS = 7;

    private final IMixinTransformer transformer;
    private final Method defineClass;

    private MixinAgent(IMixinTransformer transformer, Method defineClass) {
        this.transformer = transformer;
        this.defineClass = defineClass;
    }

    public static void premain(String args, Instrumentation inst) {
        try {
            MixinBootstrap.init();
            for (String config : mixinConfigs()) {
                Mixins.addConfiguration(config);
            }
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
            IMixinTransformer transformer = ((AgentMixinService) MixinService.getService()).transformerFactory.createTransformer();

            // Classes copied out of mixins (anonymous classes) are defined by hand: open java.lang to reach defineClass.
            inst.redefineModule(Object.class.getModule(), Set.of(), Map.of(),
                    Map.of("java.lang", Set.of(MixinAgent.class.getModule())), Set.of(), Map.of());
            Method defineClass = ClassLoader.class.getDeclaredMethod("defineClass",
                    String.class, byte[].class, int.class, int.class, ProtectionDomain.class);
            defineClass.setAccessible(true);

            inst.addTransformer(new MixinAgent(transformer, defineClass));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /** The {@code config = "..."} entries of the {@code [[mixins]]} tables in every neoforge.mods.toml on the class path. */
    private static List<String> mixinConfigs() throws Exception {
        List<String> configs = new ArrayList<>();
        Enumeration<URL> tomls = ClassLoader.getSystemResources("META-INF/neoforge.mods.toml");
        while (tomls.hasMoreElements()) {
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(tomls.nextElement().openStream(), StandardCharsets.UTF_8))) {
                boolean inMixins = false;
                // Lines are matched one at a time rather than parsed as TOML. Only a config
                // written as config = "..." on one line inside a [[mixins]] table is found.
                // Single-quoted or split entries that FML's TOML parser would read are skipped.
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    line = line.trim();
                    if (line.startsWith("[")) {
                        inMixins = line.startsWith("[[mixins]]");
                    } else if (inMixins) {
                        Matcher matcher = CONFIG.matcher(line);
                        if (matcher.matches()) {
                            configs.add(matcher.group(1));
                        }
                    }
                }
            }
        }
        return configs;
    }

    @Override
    public byte[] transform(ClassLoader loader, String className, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
        if (loader == null || className == null) {
            return null;
        }
        try {
            String name = className.replace('/', '.');
            byte[] transformed = transformer.transformClassBytes(name, name, bytes);
            defineSyntheticClasses(loader, domain, transformed);
            return transformed;
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }

    /** Defines the synthetic classes that Mixin made for the class just transformed and that no class path holds. */
    private void defineSyntheticClasses(ClassLoader loader, ProtectionDomain domain, byte[] bytes) throws Exception {
        ClassReader reader = new ClassReader(bytes);
        char[] buffer = new char[reader.getMaxStringLength()];
        for (int i = 1; i < reader.getItemCount(); i++) {
            int offset = reader.getItem(i);
            if (offset == 0 || reader.readByte(offset - 1) != CONSTANT_CLASS) {
                continue;
            }
            ISyntheticClassInfo info = transformer.getExtensions().getSyntheticClassRegistry()
                    .findSyntheticClass(reader.readUTF8(offset, buffer));
            if (info != null && !info.isLoaded()) {
                byte[] synthetic = transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), info.getClassName());
                defineClass.invoke(loader, info.getClassName(), synthetic, 0, synthetic.length, domain);
            }
        }
    }
}
