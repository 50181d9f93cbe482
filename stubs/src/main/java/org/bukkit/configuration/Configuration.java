// Stand-in for the Bukkit server API (see README): a root configuration tree with defaults and options.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The root of a configuration tree: nested {@link LinkedHashMap}s with string keys, plus optional defaults. */
public class Configuration extends ConfigurationSection {
    /** The own tree. */
    protected final Map<String, Object> data = new LinkedHashMap<>();
    private Configuration defaults;
    private final Options options = new Options();

    public Configuration() {
        super();
    }

    /** Sets the configuration read when a path is missing from the own tree. */
    public Configuration setDefaults(Configuration defaults) {
        this.defaults = defaults;
        return this;
    }

    public Configuration getDefaults() {
        return defaults;
    }

    public Options options() {
        return options;
    }

    /** Options of a configuration. */
    public static class Options {
        private boolean copyDefaults;

        /** Whether defaults are listed by getKeys and written on save. */
        public Options copyDefaults(boolean value) {
            copyDefaults = value;
            return this;
        }

        public boolean copyDefaults() {
            return copyDefaults;
        }
    }

    /** The raw value at an absolute path of the own tree, else of the defaults; null when missing. */
    Object resolve(String absolutePath) {
        Object own = lookup(data, absolutePath);
        if (own != null || defaults == null) {
            return own;
        }
        return defaults.resolve(absolutePath);
    }

    /** Copies into the own tree every default value whose path is missing from it. */
    protected void mergeDefaults() {
        for (Configuration d = defaults; d != null; d = d.defaults) {
            merge(d.data, data);
        }
    }

    @SuppressWarnings("unchecked")
    private static void merge(Map<String, Object> from, Map<String, Object> into) {
        for (Map.Entry<String, Object> e : from.entrySet()) {
            Object mine = into.get(e.getKey());
            if (mine == null) {
                into.put(e.getKey(), copy(e.getValue()));
            } else if (mine instanceof Map && e.getValue() instanceof Map) {
                merge((Map<String, Object>) e.getValue(), (Map<String, Object>) mine);
            }
        }
    }

    /** The value at a dotted path of a tree ("" is the tree itself), or null. */
    static Object lookup(Map<String, Object> tree, String path) {
        if (path.isEmpty()) {
            return tree;
        }
        Object node = tree;
        for (String part : path.split("\\.", -1)) {
            if (!(node instanceof Map<?, ?> map)) {
                return null;
            }
            node = map.get(part);
        }
        return node;
    }

    /** A deep copy: maps become LinkedHashMaps with string keys, lists are copied, other values kept. */
    protected static Object copy(Object value) {
        if (value instanceof Map<?, ?> map) {
            Map<String, Object> out = new LinkedHashMap<>();
            map.forEach((k, v) -> out.put(String.valueOf(k), copy(v)));
            return out;
        }
        if (value instanceof List<?> list) {
            List<Object> out = new ArrayList<>(list.size());
            list.forEach(v -> out.add(copy(v)));
            return out;
        }
        return value;
    }
}
