/*
 * Loads a joining player's stored data through DataBase.select on an async task that starts 5
 * ticks after the join event.
 */
package me.lorsalix.hzring.listeners;

import me.lorsalix.hzring.Main;
import me.lorsalix.hzring.data.DataBase;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class PlayerJoinListener implements Listener {
    @EventHandler
    public void PlayerJoinEvent(PlayerJoinEvent e) {
        Player p = e.getPlayer();
        // Only the name is captured, so the delayed task works from a String rather than the
        // Player object.
        String name = p.getName();
        Bukkit.getScheduler().runTaskLaterAsynchronously(Main.instance, () -> {
            DataBase.select(name);
        }, 5L);
    }
}
