// Stand-in for the Bukkit API (the Minecraft server is a host program, not rebuilt here): only what HZRing calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** A right-click with the item in the main hand. */
public class PlayerInteractEvent extends PlayerEvent {
    public PlayerInteractEvent(Player player) {
        super(player);
    }
}
