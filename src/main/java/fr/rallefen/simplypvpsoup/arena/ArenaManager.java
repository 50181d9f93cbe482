/*
 * Tracks arena membership by player UUID in a concurrent set. Entering or leaving twice has no
 * extra effect, and isInArena returns false for a null player.
 */
package fr.rallefen.simplypvpsoup.arena;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

/**
 * Gère les joueurs actuellement dans une arène.
 */
public class ArenaManager {

    private final Set<UUID> inArena = ConcurrentHashMap.newKeySet();
    
    public void enter(Player player) {
        inArena.add(player.getUniqueId());
    }

    public void leave(Player player) {
        inArena.remove(player.getUniqueId());
    }

    public boolean isInArena(Player player) {
        return player != null && inArena.contains(player.getUniqueId());
    }

    public void clear() {
        inArena.clear();
    }
}
