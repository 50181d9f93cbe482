// Stand-in for the Bukkit server API (see README): a view on a configuration tree at a path prefix.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A view on a root {@link Configuration} at a dotted path prefix ("" for the root itself).
 * Every lookup reads the root's own tree first, then the root's defaults at the same absolute path.
 */
public class ConfigurationSection {
    private final Configuration root;
    private final String prefix;

    /** Constructor for the root itself. */
    ConfigurationSection() {
        this.root = null;
        this.prefix = "";
    }

    ConfigurationSection(Configuration root, String prefix) {
        this.root = root;
        this.prefix = prefix;
    }

    private Configuration root() {
        return root == null ? (Configuration) this : root;
    }

    private String absolute(String path) {
        if (prefix.isEmpty()) {
            return path;
        }
        return path.isEmpty() ? prefix : prefix + "." + path;
    }

    private Object raw(String path) {
        return root().resolve(absolute(path));
    }

    /** Direct child keys in order (with {@code deep}, every descendant as a dotted path). */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        String abs = absolute("");
        collect(Configuration.lookup(root().data, abs), "", deep, keys);
        Configuration defaults = root().getDefaults();
        if (defaults != null && root().options().copyDefaults()) {
            collect(defaults.resolve(abs), "", deep, keys);
        }
        return keys;
    }

    private static void collect(Object node, String prefix, boolean deep, Set<String> out) {
        if (!(node instanceof Map<?, ?> map)) {
            return;
        }
        for (Map.Entry<?, ?> e : map.entrySet()) {
            String key = prefix + e.getKey();
            out.add(key);
            if (deep) {
                collect(e.getValue(), key + ".", true, out);
            }
        }
    }

    /** The value at a path: a section view for a map, null when missing. */
    public Object get(String path) {
        return get(path, null);
    }

    public Object get(String path, Object def) {
        Object value = raw(path);
        if (value instanceof Map) {
            return new ConfigurationSection(root(), absolute(path));
        }
        return value == null ? def : value;
    }

    public boolean contains(String path) {
        return raw(path) != null;
    }

    /**
     * Sets a value at a dotted path of the own tree, creating intermediate maps (a non-map in the
     * way is replaced). {@code null} removes the key; a Map is copied into nested maps with string keys.
     */
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] parts = absolute(path).split("\\.", -1);
        Map<String, Object> node = root().data;
        for (int i = 0; i < parts.length - 1; i++) {
            Object child = node.get(parts[i]);
            if (!(child instanceof Map)) {
                if (value == null) {
                    return;
                }
                child = new LinkedHashMap<String, Object>();
                node.put(parts[i], child);
            }
            node = (Map<String, Object>) child;
        }
        String last = parts[parts.length - 1];
        if (value == null) {
            node.remove(last);
        } else {
            node.put(last, Configuration.copy(value));
        }
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = raw(path);
        if (value == null || value instanceof Map || value instanceof Iterable) {
            return def;
        }
        return String.valueOf(value);
    }

    public int getInt(String path) {
        return getInt(path, 0);
    }

    public int getInt(String path, int def) {
        return raw(path) instanceof Number n ? n.intValue() : def;
    }

    public long getLong(String path) {
        return getLong(path, 0L);
    }

    public long getLong(String path, long def) {
        return raw(path) instanceof Number n ? n.longValue() : def;
    }

    public double getDouble(String path) {
        return getDouble(path, 0.0);
    }

    public double getDouble(String path, double def) {
        return raw(path) instanceof Number n ? n.doubleValue() : def;
    }

    public boolean getBoolean(String path) {
        return getBoolean(path, false);
    }

    public boolean getBoolean(String path, boolean def) {
        return raw(path) instanceof Boolean b ? b : def;
    }

    /** A section view when the value at the path (own or from the defaults) is a map, else null. */
    public ConfigurationSection getConfigurationSection(String path) {
        return raw(path) instanceof Map ? new ConfigurationSection(root(), absolute(path)) : null;
    }
}
