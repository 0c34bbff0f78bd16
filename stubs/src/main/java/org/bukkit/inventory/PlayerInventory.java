// Stand-in for the Bukkit API (the Minecraft server is a host program, not rebuilt here): only what HZRing calls.
package org.bukkit.inventory;

import org.bukkit.Material;

/** A player's 36 slots; the main hand holds slot 0. */
public class PlayerInventory extends Inventory {
    public PlayerInventory() {
        super(36, "Inventory");
    }

    public ItemStack getItemInMainHand() {
        ItemStack item = getItem(0);
        return item == null ? new ItemStack(Material.AIR, 0) : item;
    }

    public boolean containsAtLeast(ItemStack item, int amount) {
        int found = 0;
        for (int slot = 0; slot < getSize(); slot++) {
            if (item.isSimilar(getItem(slot))) {
                found += getItem(slot).getAmount();
            }
        }
        return found >= amount;
    }

    /** Takes away as many of each item as its amount, from the first slots that hold it. */
    public void removeItem(ItemStack... items) {
        for (ItemStack item : items) {
            int left = item.getAmount();
            for (int slot = 0; slot < getSize() && left > 0; slot++) {
                ItemStack stack = getItem(slot);
                if (item.isSimilar(stack)) {
                    int taken = Math.min(left, stack.getAmount());
                    stack.setAmount(stack.getAmount() - taken);
                    left -= taken;
                    if (stack.getAmount() == 0) {
                        setItem(slot, null);
                    }
                }
            }
        }
    }
}
