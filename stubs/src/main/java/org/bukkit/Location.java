// Stand-in for the Bukkit server API (see README): a point in a world, with the way it faces.
package org.bukkit;

public class Location implements Cloneable {

    private World world;
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;

    public Location(World world, double x, double y, double z) {
        this(world, x, y, z, 0f, 0f);
    }

    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public World getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYaw() { return yaw; }
    public float getPitch() { return pitch; }

    /** Throws across worlds, as the real server does. */
    public double distanceSquared(Location other) {
        if (other == null || other.world == null || world == null || !other.world.equals(world)) {
            throw new IllegalArgumentException("Cannot measure distance between "
                    + (world == null ? null : world.getName()) + " and "
                    + (other == null || other.world == null ? null : other.world.getName()));
        }
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    @Override
    public Location clone() {
        return new Location(world, x, y, z, yaw, pitch);
    }

    @Override
    public String toString() {
        // Prints only the world name and coordinates, unlike Bukkit's Location, whose toString
        // names each field and includes yaw and pitch; the tests match on this short form.
        return (world == null ? "?" : world.getName()) + " " + x + " " + y + " " + z;
    }
}
