/* Stand-in of the Bukkit API (stubs/): only what the plug-in and matt-framework use. */
package org.bukkit.configuration.file;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** Top-level keys of a YAML file; a key that is missing or null is looked up in the defaults. */
public class FileConfiguration {
    private final Map<String, Object> values = new HashMap<>();
    private final FileConfiguration defaults;

    public FileConfiguration(InputStream stream, FileConfiguration defaults) {
        this.defaults = defaults;
        if (stream != null) {
            Map<String, Object> loaded = new Yaml().load(new InputStreamReader(stream, StandardCharsets.UTF_8));
            if (loaded != null) {
                values.putAll(loaded);
            }
        }
    }

    public Object get(String path) {
        Object value = values.get(path);
        return value == null && defaults != null ? defaults.get(path) : value;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String path) {
        Object value = get(path);
        return value instanceof Boolean && (Boolean) value;
    }

    public int getInt(String path) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }
}
