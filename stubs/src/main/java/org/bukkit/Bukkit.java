// Stand-in for the Bukkit API (the Minecraft server is a host program, not rebuilt here): only what HZRing calls.
package org.bukkit;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static final Logger logger = Logger.getLogger("Server");
    private static final BukkitScheduler scheduler = new BukkitScheduler();
    private static final PluginManager pluginManager = new PluginManager();
    private static final Map<String, Player> players = new ConcurrentHashMap<>();

    private Bukkit() {
    }

    public static Logger getLogger() {
        return logger;
    }

    public static BukkitScheduler getScheduler() {
        return scheduler;
    }

    public static PluginManager getPluginManager() {
        return pluginManager;
    }

    public static Collection<Player> getOnlinePlayers() {
        return players.values();
    }

    /**
     * Only an exact name, in any case, is found here; Bukkit's getPlayer also matches an online
     * player by name prefix.
     */
    public static Player getPlayer(String name) {
        return players.get(name.toLowerCase());
    }

    /** Used by the stand-in host when a player joins or quits. */
    public static void setOnline(Player player, boolean online) {
        if (online) {
            players.put(player.getName().toLowerCase(), player);
        } else {
            players.remove(player.getName().toLowerCase());
        }
    }

    public static Inventory createInventory(InventoryHolder holder, int size, String title) {
        // The holder is ignored here; Bukkit's inventory keeps it for getHolder.
        return new Inventory(size, title);
    }
}
