// Stand-in for the Bukkit server API (see README): an iron golem; it has no AI, only the target the plug-in or the console gives it.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

public class IronGolem extends Entity {

    private Entity target;

    public IronGolem(int id, Location location) {
        super(id, UUID.randomUUID(), location, 100);
    }

    public void setPlayerCreated(boolean playerCreated) {
        // Without AI, whether players built it changes nothing.
    }

    public Entity getTarget() { return target; }
    public void setTarget(Entity target) { this.target = target; }
}
