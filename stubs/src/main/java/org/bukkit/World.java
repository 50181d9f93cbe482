// Stand-in for the Bukkit server API (see README): a world: a name, a spawn point and the mobs in it (no blocks).
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.entity.IronGolem;
import org.bukkit.entity.Player;

public class World {

    private final Server server;
    private final String name;
    private final Location spawn;
    private final List<Entity> mobs = new ArrayList<>();

    public World(Server server, String name, double x, double y, double z) {
        this.server = server;
        this.name = name;
        this.spawn = new Location(this, x, y, z);
    }

    public String getName() { return name; }

    public Server getServer() { return server; }

    public Location getSpawnLocation() { return spawn.clone(); }

    /** Only iron golems can be spawned here. */
    public <T extends Entity> T spawn(Location location, Class<T> type) {
        if (type != IronGolem.class) {
            throw new IllegalArgumentException("Cannot spawn " + type.getSimpleName());
        }
        IronGolem golem = new IronGolem(server.nextEntityId(), location);
        mobs.add(golem);
        return type.cast(golem);
    }

    /** The players in this world, then its mobs still in it. */
    public List<Entity> getEntities() {
        List<Entity> entities = new ArrayList<>();
        for (Player player : server.getOnlinePlayers()) {
            if (player.getWorld() == this) entities.add(player);
        }
        mobs.removeIf(mob -> !mob.isValid());
        entities.addAll(mobs);
        return entities;
    }
}
