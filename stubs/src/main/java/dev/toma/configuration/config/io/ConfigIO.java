// Stand-in for the Configuration library's ConfigIO: reads and writes a config's YAML file
// (config/<id>.yaml in the game folder) with SnakeYAML, field by field.
package dev.toma.configuration.config.io;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import dev.toma.configuration.config.ConfigHolder;
import dev.toma.configuration.config.Configurable;
import net.neoforged.fml.loading.FMLEnvironment;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public final class ConfigIO {
    private static final Logger LOGGER = LogManager.getLogger("Configuration");

    private ConfigIO() {
    }

    public static File getConfigFile(ConfigHolder<?> holder) {
        return FMLEnvironment.gameDir.resolve("config").resolve(holder.getConfigId() + ".yaml").toFile();
    }

    public static void readConfig(ConfigHolder<?> holder) {
        File file = getConfigFile(holder);
        if (!file.exists()) return;
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            Object data = new Yaml().load(reader);
            if (data instanceof Map<?, ?> map) read(holder.getConfigInstance(), map);
        } catch (Exception e) {
            LOGGER.error("Cannot read config file {}; keeping the values in memory", file, e);
        }
    }

    public static void writeConfig(ConfigHolder<?> holder) {
        File file = getConfigFile(holder);
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try {
            Files.createDirectories(file.toPath().getParent());
            try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
                new Yaml(options).dump(write(holder.getConfigInstance()), writer);
            }
        } catch (IOException e) {
            LOGGER.error("Cannot write config file {}", file, e);
        }
    }

    private static boolean isValue(Class<?> type) {
        return type.isPrimitive() || type == String.class || type == String[].class;
    }

    private static void read(Object target, Map<?, ?> map) throws IllegalAccessException {
        for (Field f : target.getClass().getFields()) {
            Object v = map.get(f.getName());
            if (v == null || !f.isAnnotationPresent(Configurable.class)) continue;
            Class<?> t = f.getType();
            if (!isValue(t)) {
                if (v instanceof Map<?, ?> group) read(f.get(target), group);
            } else if (t == boolean.class) {
                f.setBoolean(target, (Boolean) v);
            } else if (t == int.class) {
                f.setInt(target, ((Number) v).intValue());
            } else if (t == float.class) {
                f.setFloat(target, ((Number) v).floatValue());
            } else if (t == String[].class) {
                f.set(target, ((List<?>) v).stream().map(String::valueOf).toArray(String[]::new));
            } else {
                // Every other field type ends here as a string, enums and doubles included; the
                // library gives those types their own handling.
                f.set(target, String.valueOf(v));
            }
        }
    }

    private static Map<String, Object> write(Object source) {
        Map<String, Object> map = new LinkedHashMap<>();
        try {
            for (Field f : source.getClass().getFields()) {
                if (!f.isAnnotationPresent(Configurable.class)) continue;
                Object v = f.get(source);
                map.put(f.getName(), !isValue(f.getType()) ? write(v) : v instanceof String[] a ? Arrays.asList(a) : v);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return map;
    }
}
