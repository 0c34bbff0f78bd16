// Small working replacement for the maker's library me.lorsalix.lib (not served by a registry), written from its callers.
package me.lorsalix.lib.util.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import me.lorsalix.lib.util.handle.ColorUtil;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemUtil {
    /** An item from a section with material (STONE when absent), name and lore. */
    public static ItemStack getItemStack(ConfigurationSection section) {
        return getItemStack(section, UnaryOperator.identity());
    }

    /** The same, with %player% in the name and lore replaced by the player's name. */
    public static ItemStack getItemStack(Player player, ConfigurationSection section) {
        return getItemStack(section, text -> text.replace("%player%", player.getName()));
    }

    private static ItemStack getItemStack(ConfigurationSection section, UnaryOperator<String> placeholders) {
        ItemStack item = new ItemStack(Material.valueOf(section.getString("material", "STONE").toUpperCase()));
        ItemMeta meta = item.getItemMeta();
        String name = section.getString("name");
        if (name != null) {
            meta.setDisplayName(ColorUtil.replaceColor(placeholders.apply(name)));
        }
        List<String> lore = new ArrayList<>();
        for (String line : section.getStringList("lore")) {
            lore.add(placeholders.apply(line));
        }
        meta.setLore(ColorUtil.replaceColor(lore));
        item.setItemMeta(meta);
        return item;
    }

    public static List<String> getLore(ItemStack item) {
        return item.getItemMeta().getLore();
    }

    public static void setLore(ItemStack item, List<String> lore) {
        ItemMeta meta = item.getItemMeta();
        meta.setLore(lore);
        item.setItemMeta(meta);
    }
}
