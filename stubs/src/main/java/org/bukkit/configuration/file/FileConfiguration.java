// Stand-in for the Minecraft server API: only what GemPlugin, its tests and the start call.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** A YAML file's values, with another file's as defaults; a dotted path reaches a nested key. */
public class FileConfiguration {
    private final Map<String, Object> values;
    private final Map<String, Object> defaults;

    private FileConfiguration(Map<String, Object> values, Map<String, Object> defaults) {
        this.values = values;
        this.defaults = defaults;
    }

    /** Reads the file (none gives no values) and the defaults (null gives none). */
    public static FileConfiguration load(File file, InputStream defaults) throws IOException {
        Map<String, Object> values = null;
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                values = new Yaml().load(in);
            }
        }
        Map<String, Object> defaultValues = defaults == null ? null : new Yaml().<Map<String, Object>>load(defaults);
        return new FileConfiguration(values == null ? new HashMap<>() : values,
                defaultValues == null ? new HashMap<>() : defaultValues);
    }

    public Object get(String path, Object def) {
        Object value = find(values, path);
        if (value == null) value = find(defaults, path);
        return value == null ? def : value;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path, def) instanceof Boolean value ? value : def;
    }

    public double getDouble(String path, double def) {
        return get(path, def) instanceof Number value ? value.doubleValue() : def;
    }

    @SuppressWarnings("unchecked")
    private static Object find(Map<String, Object> section, String path) {
        Object value = section;
        for (String part : path.split("\\.")) {
            if (!(value instanceof Map)) return null;
            value = ((Map<String, Object>) value).get(part);
        }
        return value;
    }
}
