// Stand-in for the Bukkit server API (see README): a value a plug-in attaches to an entity, kept in memory only.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public class FixedMetadataValue {

    private final Object value;

    public FixedMetadataValue(Plugin owningPlugin, Object value) {
        this.value = value;
    }

    public Object value() { return value; }
}
