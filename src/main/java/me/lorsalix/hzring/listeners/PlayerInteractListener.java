/*
 * Opens the first HomePage inventory page when a player interacts while holding the item
 * configured in the space config. The config value at a path decoded at class load is resolved to
 * an ItemStack through MMItem, and the held item must match it by item meta.
 */
package me.lorsalix.hzring.listeners;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import me.lorsalix.hzring.inventory.HomePage;
import me.lorsalix.hzring.unit.Config;
import me.lorsalix.lib.util.item.MMItem;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

public class PlayerInteractListener implements Listener {
    private static int[] constants;
    private static String[] strings;

    static {
        // initConstants must run first, because initStrings sizes and indexes its array with
        // constants.
        initConstants();
        initStrings();
    }

    @EventHandler
    public void PlayerInteractEvent(PlayerInteractEvent e) {
        Player p = e.getPlayer();
        YamlConfiguration space_config = Config.space_config;
        ItemStack item = e.getPlayer().getInventory().getItemInMainHand();
        // The target is rebuilt from Config.space_config on every event, so a replaced config
        // object is picked up on the next interaction.
        ItemStack target = MMItem.getItem(space_config.getString(strings[constants[0]]));
        // Both stacks must be non-null and not air before their metas are compared; the && order
        // means getItemMeta is only reached for real items.
        if (isNotNull(item) && isNotNull(target) && isZero(item.getType().equals(Material.AIR) ? 1 : 0)
                && !isNonZero(target.getType().equals(Material.AIR) ? 1 : 0) &&
                isNonZero(item.getItemMeta().equals(target.getItemMeta()) ? 1 : 0)) {
            // constants[1] is 1, so the inventory always opens on page 1.
            HomePage space = new HomePage(p, constants[1], constants[0] != 0);
            p.openInventory(space.inv);
        }
    }

    private static String xorDecode(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int k = constants[0];
        char[] cs = encoded.toCharArray();
        int length = cs.length;
        int i = constants[0];
        while (isLess(i, length)) {
            char c = cs[i];
            // Key chars repeat: with a 2-char key, input char 5 is XORed with key char 1.
            sb.append((char) (c ^ keyChars[k % keyChars.length]));
            "".length();
            k++;
            i++;
            "".length();
            if ((0x5e ^ 0x5a) < 0) {
                return null;
            }
        }
        return String.valueOf(sb);
    }

    private static boolean isNonZero(int a) {
        return a != 0;
    }

    private static void initStrings() {
        strings = new String[constants[1]];
        strings[constants[0]] = xorDecode("", "");
    }

    private static boolean isZero(int a) {
        return a == 0;
    }

    private static boolean isLess(int a, int b) {
        return a < b;
    }

    private static boolean isNotNull(Object x) {
        return x != null;
    }

    private static void initConstants() {
        constants = new int[2];
        constants[0] = (0xac ^ 0xbf) & ~(0x59 ^ 0x4a);
        constants[1] = " ".length();
    }
}
