// Stand-in for the Bukkit server API (see README): a potion effect given to an entity.
package org.bukkit.potion;

public class PotionEffect {

    private final PotionEffectType type;
    private final int amplifier;

    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles) {
        this.type = type;
        this.amplifier = amplifier;
    }

    /** Console form, e.g. SPEED 1 for an amplifier of 0. */
    @Override
    public String toString() {
        return type + " " + (amplifier + 1);
    }
}
