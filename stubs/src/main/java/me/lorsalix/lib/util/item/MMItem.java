// Plain stand-in: MythicMobs, the item plugin that this looks items up in, is another host program and is not on the
// stand-in server, so it knows no item.
package me.lorsalix.lib.util.item;

import org.bukkit.inventory.ItemStack;

public class MMItem {
    /** The MythicMobs item with this id, or null when there is none. */
    public static ItemStack getItem(String id) {
        return null;
    }
}
