/*
 * Saves a leaving player's data through DataBase.save on an async task scheduled as soon as the
 * quit event fires.
 */
package me.lorsalix.hzring.listeners;

import me.lorsalix.hzring.Main;
import me.lorsalix.hzring.data.DataBase;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerQuitListener implements Listener {
    @EventHandler
    public void PlayerQuitEvent(PlayerQuitEvent e) {
        Player p = e.getPlayer();
        // The name is taken now, so the save can run by name after the Player has left.
        String name = p.getName();
        Bukkit.getScheduler().runTaskAsynchronously(Main.instance, () -> {
            DataBase.save(name);
        });
    }
}
