/*
 * Reacts to three player events: on quit the player's data is saved, on join it is loaded, both
 * off the main thread and by player name through DataBase, and a click while holding the
 * configured ring item opens page 1 of HZRingPage on the main thread.
 */
package me.lorsalix.hzring.listeners;

import me.lorsalix.hzring.Main;
import me.lorsalix.hzring.data.DataBase;
import me.lorsalix.hzring.inventory.HZRingPage;
import me.lorsalix.hzring.unit.Config;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;

public class PlayerListener implements Listener {
    /**
     * Holds one value, 1, set in initInts and passed to HZRingPage as the page number.
     */
    private static int[] ints;

    static {
        PlayerListener.initInts();
    }

    private static boolean isZero(int n) {
        return n == 0;
    }

    private static boolean isNonZero(int n) {
        return n != 0;
    }

    @EventHandler
    public void PlayerQuitEvent(PlayerQuitEvent e) {
        Player p = e.getPlayer();
        // Only the name string is handed to the async task, and the save runs on a scheduler
        // thread, so it can finish after the quit event has returned.
        final String name = p.getName();
        Bukkit.getScheduler().runTaskAsynchronously(Main.instance, () ->
            DataBase.save(name)
        );
    }

    @EventHandler
    public void PlayerJoinEvent(PlayerJoinEvent e) {
        Player p = e.getPlayer();
        final String name = p.getName();
        // Loading runs asynchronously five ticks after the join event, not during it.
        Bukkit.getScheduler().runTaskLaterAsynchronously(Main.instance, () ->
            DataBase.select(name)
        , 5L);
    }

    @EventHandler
    public void PlayerInteractEvent(PlayerInteractEvent e) {
        final Player p = e.getPlayer();
        ItemStack item = e.getPlayer().getInventory().getItemInMainHand();
        // Goes on only when the main-hand item and Config.space_ring are both non-null and neither
        // is AIR; each isZero or !isNonZero call just negates a boolean turned into 1 or 0.
        if (PlayerListener.isNotNull(item) && PlayerListener.isNotNull(Config.space_ring) && PlayerListener.isZero(item.getType().equals(Material.AIR) ? 1 : 0) && !PlayerListener.isNonZero(Config.space_ring.getType().equals(Material.AIR) ? 1 : 0)) {
            // only the configured ring item opens the page
            if (PlayerListener.isZero(item.getItemMeta().equals(Config.space_ring.getItemMeta()) ? 1 : 0)) {
                return;
            }
            // Opening the inventory is queued as a main-thread task for a later tick, so the page
            // is built outside this event call.
            Bukkit.getScheduler().runTask(Main.instance, () -> {
                HZRingPage page = new HZRingPage(p, ints[0]);
                p.openInventory(page.inv);
            });
        }
    }

    private static void initInts() {
        ints = new int[1];
        PlayerListener.ints[0] = 1;
    }

    private static boolean isNotNull(Object obj) {
        return obj != null;
    }
}
