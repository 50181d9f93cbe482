package fr.rallefen.simplypvpsoup.data;

import java.util.UUID;

/**
 * Stats of one player, held in memory by PlayerDataManager and written by the storages. The
 * current killstreak is not stored; only the best one is.
 */
public class PlayerData {

    private final UUID uuid;
    private final String name;
    private int coins;
    private int kills;
    private int deaths;
    private int killstreak;
    private int bestKillstreak;
    /**
     * False until the stored values have been merged in, see PlayerDataManager.loadPlayer.
     */
    private boolean loaded;

    public PlayerData(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }

    public UUID getUuid() { return uuid; }
    public String getName() { return name; }

    public int getCoins() { return coins; }
    public void setCoins(int coins) { this.coins = coins; }
    public void addCoins(int amount) { this.coins += amount; }

    public int getKills() { return kills; }
    public void setKills(int kills) { this.kills = kills; }

    public int getDeaths() { return deaths; }
    public void setDeaths(int deaths) { this.deaths = deaths; }

    public int getKillstreak() { return killstreak; }

    /**
     * A current streak above the best one raises the best too.
     */
    public void setKillstreak(int killstreak) {
        this.killstreak = killstreak;
        if (killstreak > bestKillstreak) {
            bestKillstreak = killstreak;
        }
    }

    public int getBestKillstreak() { return bestKillstreak; }
    public void setBestKillstreak(int bestKillstreak) { this.bestKillstreak = bestKillstreak; }

    public boolean isLoaded() { return loaded; }
    public void setLoaded(boolean loaded) { this.loaded = loaded; }
}
