// Stand-in for the Bukkit API: a section of keys and values, in which a path such as color.r
// reads and writes nested sections. Its root's path separator, '.' unless set, splits the path.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final ConfigurationSection root;

    protected ConfigurationSection() {
        root = this;
    }

    private ConfigurationSection(ConfigurationSection root) {
        this.root = root;
    }

    protected char pathSeparator() {
        return '.';
    }

    /** A copy of this section's own keys, so that callers may remove keys while they walk it. */
    public Set<String> getKeys(boolean deep) {
        return new LinkedHashSet<>(values.keySet());
    }

    public Object get(String path) {
        ConfigurationSection parent = parentOf(path, false);
        return parent == null ? null : parent.values.get(lastPart(path));
    }

    /** A null value removes the key. */
    public void set(String path, Object value) {
        ConfigurationSection parent = parentOf(path, value != null);
        if (value == null) {
            if (parent != null) {
                parent.values.remove(lastPart(path));
            }
        } else {
            parent.values.put(lastPart(path), value);
        }
    }

    public ConfigurationSection createSection(String path) {
        ConfigurationSection section = new ConfigurationSection(root);
        set(path, section);
        return section;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null ? def : value.toString();
    }

    public double getDouble(String path) {
        return getDouble(path, 0);
    }

    public double getDouble(String path, double def) {
        return get(path) instanceof Number number ? number.doubleValue() : def;
    }

    public int getInt(String path) {
        return get(path) instanceof Number number ? number.intValue() : 0;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean bool ? bool : def;
    }

    /** Nested sections as nested maps, the shape a YAML document holds. */
    protected Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        values.forEach((key, value) ->
                map.put(key, value instanceof ConfigurationSection section ? section.toMap() : value));
        return map;
    }

    /** Takes the keys of a YAML document's map as paths, its nested maps as sections. */
    protected void load(Map<?, ?> map) {
        map.forEach((key, value) -> {
            if (value instanceof Map<?, ?> child) {
                createSection(String.valueOf(key)).load(child);
            } else {
                set(String.valueOf(key), value);
            }
        });
    }

    /** The section that holds the last part of a path; null when it does not exist. */
    private ConfigurationSection parentOf(String path, boolean create) {
        int separatorAt = path.indexOf(root.pathSeparator());
        if (separatorAt < 0) {
            return this;
        }
        String head = path.substring(0, separatorAt);
        if (!(values.get(head) instanceof ConfigurationSection)) {
            if (!create) {
                return null;
            }
            values.put(head, new ConfigurationSection(root));
        }
        return ((ConfigurationSection) values.get(head)).parentOf(path.substring(separatorAt + 1), create);
    }

    private String lastPart(String path) {
        return path.substring(path.lastIndexOf(root.pathSeparator()) + 1);
    }
}
