// Stand-in for the Configuration library's entry point: registering a config class creates its
// instance, reads its YAML file into it and writes the file back with every field.
package dev.toma.configuration;

import dev.toma.configuration.config.ConfigHolder;
import dev.toma.configuration.config.io.ConfigIO;

public final class Configuration {
    private Configuration() {
    }

    public static <T> ConfigHolder<T> registerConfig(Class<T> configClass) {
        ConfigHolder<T> holder = new ConfigHolder<>(configClass);
        ConfigIO.readConfig(holder);
        ConfigIO.writeConfig(holder);
        return holder;
    }
}
