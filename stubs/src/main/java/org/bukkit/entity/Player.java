// Stand-in for the Bukkit server API (see README): a connected player, played from the console.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.scoreboard.Scoreboard;

/**
 * A console-played player, unlike Bukkit's: messages are printed by the server, and setOnline and
 * respawnAt are extra hooks, not part of the Bukkit Player API.
 */
public class Player extends Entity implements CommandSender, ProjectileSource {

    private final Server server;
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Spigot spigot = new Spigot();
    private boolean online = true;
    private int heldSlot;
    private int foodLevel = 20;
    private int fireTicks;
    private GameMode gameMode = GameMode.SURVIVAL;
    private Scoreboard scoreboard;

    /** The same name always gets the same UUID. */
    public Player(Server server, int id, String name, Location location) {
        super(id, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), location, 20);
        this.server = server;
        this.name = name;
        this.scoreboard = server.getScoreboardManager().getMainScoreboard();
    }

    @Override
    public String getName() { return name; }

    @Override
    public void sendMessage(String message) {
        // Bukkit delivers this to the player's client; this stub prints it on the console,
        // prefixed by the bracketed name.
        server.print("[" + name + "] " + message);
    }

    public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }

    public PlayerInventory getInventory() { return inventory; }

    public void updateInventory() {
        // No client to send the inventory to.
    }

    /** The live stack of the held slot; an empty hand is AIR. */
    public ItemStack getItemInHand() {
        ItemStack item = inventory.getItem(heldSlot);
        return item == null ? new ItemStack(Material.AIR) : item;
    }

    public int getHeldSlot() { return heldSlot; }
    public void setHeldSlot(int slot) { this.heldSlot = slot; }

    public int getFoodLevel() { return foodLevel; }
    public void setFoodLevel(int foodLevel) { this.foodLevel = foodLevel; }

    public int getFireTicks() { return fireTicks; }
    public void setFireTicks(int ticks) { this.fireTicks = ticks; }

    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode mode) { this.gameMode = mode; }

    public Scoreboard getScoreboard() { return scoreboard; }
    public void setScoreboard(Scoreboard board) { this.scoreboard = board; }

    public Spigot spigot() { return spigot; }

    /** Back to life at the respawn location, with full health. */
    public void respawnAt(Location location) {
        revive();
        fireTicks = 0;
        teleport(location);
    }

    /** Chat components and the forced respawn. */
    public class Spigot {

        /** Prints the text, a clickable run as [text](/command). */
        public void sendMessage(BaseComponent... components) {
            // Bukkit sends the components to the client intact; here only TextComponent text and
            // click values survive, colours and hover text are lost, and any click action shows as
            // a link.
            StringBuilder line = new StringBuilder();
            String[] open = {null};
            for (BaseComponent component : components) {
                append(line, component, open);
            }
            if (open[0] != null) line.append("](").append(open[0]).append(')');
            Player.this.sendMessage(line.toString());
        }

        private void append(StringBuilder line, BaseComponent component, String[] open) {
            if (component instanceof TextComponent text && !text.getText().isEmpty()) {
                ClickEvent click = component.getClickEvent();
                String command = click == null ? null : click.getValue();
                if (open[0] != null && !open[0].equals(command)) {
                    line.append("](").append(open[0]).append(')');
                    open[0] = null;
                }
                if (command != null && open[0] == null) {
                    line.append('[');
                    open[0] = command;
                }
                line.append(text.getText());
            }
            if (component.getExtra() != null) {
                for (BaseComponent extra : component.getExtra()) {
                    append(line, extra, open);
                }
            }
        }

        public void respawn() {
            server.respawn(Player.this);
        }
    }
}
