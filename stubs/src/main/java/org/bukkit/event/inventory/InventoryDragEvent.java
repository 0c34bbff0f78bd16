// Stand-in for the Bukkit API (the Minecraft server is a host program, not rebuilt here): only what HZRing calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryView;

public class InventoryDragEvent extends InventoryInteractEvent {
    public InventoryDragEvent(InventoryView view, Player whoClicked) {
        super(view, whoClicked);
    }
}
