/*
 * Common contract for the stats backends, MySQL and local YAML. PlayerDataManager calls init once
 * before using the other methods.
 */
package fr.rallefen.simplypvpsoup.data;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

public interface PlayerStatsStorage {

    void init() throws Exception;

    PlayerData load(UUID uuid, String name) throws Exception;

    void save(PlayerData data) throws Exception;

    void saveAll(Collection<PlayerData> data) throws Exception;

    List<PlayerData> topKills(int limit) throws Exception;

    void close();
}
