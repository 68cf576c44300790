// Stand-in for the Configuration library's ConfigHolder: a registered config's id and instance.
package dev.toma.configuration.config;

public class ConfigHolder<T> {
    private final String configId;
    private final T instance;

    public ConfigHolder(Class<T> configClass) {
        this.configId = configClass.getAnnotation(Config.class).id();
        try {
            this.instance = configClass.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create config " + configClass, e);
        }
    }

    public String getConfigId() {
        return configId;
    }

    public T getConfigInstance() {
        return instance;
    }
}
