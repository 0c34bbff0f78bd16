// Stand-in for the Bukkit API (the Minecraft server is a host program, not rebuilt here): only what HZRing calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerJoinEvent extends PlayerEvent {
    public PlayerJoinEvent(Player player) {
        super(player);
    }
}
