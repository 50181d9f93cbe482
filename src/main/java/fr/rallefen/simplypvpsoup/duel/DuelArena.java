package fr.rallefen.simplypvpsoup.duel;

import org.bukkit.Location;

/**
 * Arène de duel : un nom et deux points d'apparition, un par joueur. A point left null has not
 * been set yet.
 */
public class DuelArena {

    private final String name;
    private Location spawn1;
    private Location spawn2;

    public DuelArena(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    public Location getSpawn1() { return spawn1; }
    public void setSpawn1(Location spawn1) { this.spawn1 = spawn1; }

    public Location getSpawn2() { return spawn2; }
    public void setSpawn2(Location spawn2) { this.spawn2 = spawn2; }

    /** Prête pour un duel quand les deux points sont posés. */
    public boolean isComplete() {
        return spawn1 != null && spawn2 != null;
    }
}
