/*
 * Keeps player stats in a MySQL table reached over JDBC, with one row per player keyed by UUID.
 * The constructor builds the connection URL and credentials from the storage.mysql config section.
 * init loads the driver and creates the table if it is missing, and throws on any failure so the
 * caller can fall back to another storage. Each later call opens its own connection through
 * DriverManager and closes it when done, so no connection is shared between calls.
 */
package fr.rallefen.simplypvpsoup.data;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.Plugin;

public class MySQLStorage implements PlayerStatsStorage {

    private final Plugin plugin;
    private final String url;
    private final String user;
    private final String password;
    private final String table;

    public MySQLStorage(Plugin plugin) {
        this.plugin = plugin;
        ConfigurationSection section = plugin.getConfig().getConfigurationSection("storage.mysql");
        String host = section.getString("host", "localhost");
        int port = section.getInt("port", 3306);
        String database = section.getString("database", "simplypvpsoup");
        this.user = section.getString("user", "root");
        this.password = section.getString("password", "");
        this.table = section.getString("table", "simplypvpsoup_stats");
        this.url = "jdbc:mysql://" + host + ":" + port + "/" + database
                + "?useSSL=false&autoReconnect=true&characterEncoding=utf8";
    }

    /**
     * Tries the newer MySQL driver class name, then the older one. If neither is on the classpath,
     * the second ClassNotFoundException reaches init.
     */
    private void loadDriver() throws ClassNotFoundException {
        try {
            Class.forName("com.mysql.cj.jdbc.Driver");
        } catch (ClassNotFoundException e) {
            Class.forName("com.mysql.jdbc.Driver");
        }
    }

    @Override
    public void init() throws Exception {
        loadDriver();
        try (Connection connection = getConnection(); Statement statement = connection.createStatement()) {
            // The table is created only if it is absent, so an existing table keeps its rows and
            // its own columns. name holds at most 16 characters, and the numeric columns default
            // to 0.
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS `" + table + "` ("
                    + "uuid VARCHAR(36) NOT NULL PRIMARY KEY,"
                    + "name VARCHAR(16) NOT NULL,"
                    + "coins INT NOT NULL DEFAULT 0,"
                    + "kills INT NOT NULL DEFAULT 0,"
                    + "deaths INT NOT NULL DEFAULT 0,"
                    + "best_killstreak INT NOT NULL DEFAULT 0"
                    + ")");
        }
        plugin.getLogger().info("Connexion MySQL etablie (" + url + ").");
    }

    private Connection getConnection() throws SQLException {
        return DriverManager.getConnection(url, user, password);
    }

    @Override
    public PlayerData load(UUID uuid, String name) throws SQLException {
        PlayerData data = new PlayerData(uuid, name);
        String query = "SELECT coins, kills, deaths, best_killstreak FROM `" + table + "` WHERE uuid = ?";
        try (Connection connection = getConnection();
                PreparedStatement statement = connection.prepareStatement(query)) {
            statement.setString(1, uuid.toString());
            try (ResultSet result = statement.executeQuery()) {
                // No row means the player was never saved, so the returned object keeps only the
                // given UUID and name.
                if (result.next()) {
                    data.setCoins(result.getInt("coins"));
                    data.setKills(result.getInt("kills"));
                    data.setDeaths(result.getInt("deaths"));
                    data.setBestKillstreak(result.getInt("best_killstreak"));
                }
            }
        }
        return data;
    }

    @Override
    public void save(PlayerData data) throws SQLException {
        try (Connection connection = getConnection()) {
            saveWithConnection(connection, data);
        }
    }

    @Override
    public void saveAll(Collection<PlayerData> data) throws SQLException {
        // One connection serves the whole batch, but each player is still a separate statement.
        // The first SQLException ends the loop and reaches the caller.
        try (Connection connection = getConnection()) {
            for (PlayerData playerData : data) {
                saveWithConnection(connection, playerData);
            }
        }
    }

    /**
     * Insert-or-update on the uuid primary key: a new player gets a row, and an existing row has
     * every other column replaced. The values passed in must therefore already be full totals, not
     * session deltas.
     */
    private void saveWithConnection(Connection connection, PlayerData data) throws SQLException {
        String query = "INSERT INTO `" + table + "` (uuid, name, coins, kills, deaths, best_killstreak) "
                + "VALUES (?, ?, ?, ?, ?, ?) "
                + "ON DUPLICATE KEY UPDATE name = VALUES(name), coins = VALUES(coins), "
                + "kills = VALUES(kills), deaths = VALUES(deaths), best_killstreak = VALUES(best_killstreak)";
        try (PreparedStatement statement = connection.prepareStatement(query)) {
            statement.setString(1, data.getUuid().toString());
            statement.setString(2, data.getName());
            statement.setInt(3, data.getCoins());
            statement.setInt(4, data.getKills());
            statement.setInt(5, data.getDeaths());
            statement.setInt(6, data.getBestKillstreak());
            statement.executeUpdate();
        }
    }

    @Override
    public List<PlayerData> topKills(int limit) throws SQLException {
        List<PlayerData> topPlayers = new ArrayList<PlayerData>();
        String query = "SELECT uuid, name, coins, kills, deaths, best_killstreak FROM `" + table
                + "` ORDER BY kills DESC LIMIT ?";
        try (Connection connection = getConnection();
                PreparedStatement statement = connection.prepareStatement(query)) {
            // The limit is bound as a parameter and MySQL sorts and cuts the rows, so at most that
            // many rows come back, highest kills first.
            statement.setInt(1, limit);
            try (ResultSet result = statement.executeQuery()) {
                while (result.next()) {
                    // The stored uuid text is parsed back into a UUID, and the name comes from the
                    // row rather than from an online player.
                    PlayerData data = new PlayerData(UUID.fromString(result.getString("uuid")), result.getString("name"));
                    data.setCoins(result.getInt("coins"));
                    data.setKills(result.getInt("kills"));
                    data.setDeaths(result.getInt("deaths"));
                    data.setBestKillstreak(result.getInt("best_killstreak"));
                    topPlayers.add(data);
                }
            }
        }
        return topPlayers;
    }

    /**
     * Empty because each method closes its own connection.
     */
    @Override
    public void close() {
    }
}
