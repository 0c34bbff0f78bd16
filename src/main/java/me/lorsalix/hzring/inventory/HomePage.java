/*
 * Builds one page of a 54-slot chest menu for a single player and handles clicks on it. The
 * constructor copies the player's stored JSON for the current page from DataBase.player_map. It
 * then calls Template, which creates the inventory and fills locked slots, ItemStackSet, which
 * places ring items with rewritten lore, and Listener, which registers handlers tied to this
 * instance. Lookup keys and most constants come from two static tables that the static initializer
 * fills once. Content-slot clicks open a socket GUI, while slots 45 and 53 move between pages 1 to
 * 3 and wrap around at each end.
 */
package me.lorsalix.hzring.inventory;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import me.lorsalix.hzring.data.DataBase;
import me.lorsalix.hzring.unit.Attribute;

import org.bukkit.inventory.ItemStack;

public class HomePage {

	// content slots of the 54-slot inventory
	java.util.List<Integer> number_list = new ArrayList<Integer>(com.google.common.primitives.Ints
			.asList(new int[] { 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30,
					31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44 }));
	/**
	 * Created by Template; every handler compares event inventories against this reference, so
	 * each listener only reacts to its own menu.
	 */
	public org.bukkit.inventory.Inventory inv;
	/**
	 * Decides the size passed to the socket GUI and is carried into every page opened from this
	 * one.
	 */
	boolean edit;
	/**
	 * Slot numbers unlocked on this page; Template skips them, so they stay empty instead of
	 * getting the locked-slot item.
	 */
	JSONArray unlock_page = new JSONArray();
	JSONObject unlock_json = new JSONObject();
	JSONObject player_json = new JSONObject();
	JSONObject item_json = new JSONObject();
	/**
	 * Ring keys mapped to level strings for this page; stays empty when the player has no stored
	 * item data.
	 */
	JSONObject item_page = new JSONObject();
	public int page;
	org.bukkit.entity.Player player;
	public org.bukkit.configuration.file.YamlConfiguration config;
	public org.bukkit.configuration.file.YamlConfiguration space_config;
	Attribute attribute;
	/**
	 * Both tables are filled only by the static initializer, and every instance reads them by
	 * index.
	 */
	private static String[] stringTable;
	private static int[] intTable;


	/**
	 * Fills the 48 constants that the class uses as array indices, sizes and slot numbers; it must
	 * run before anything else reads intTable.
	 */
	private static void initIntTable() {
		int[] temp = new int[48];
		temp[0] = 36;
		temp[1] = 0;
		temp[2] = 9;
		temp[3] = 1;
		temp[4] = 10;
		temp[5] = 2;
		temp[6] = 11;
		temp[7] = 3;
		temp[8] = 12;
		temp[9] = 4;
		temp[10] = 13;
		temp[11] = 5;
		temp[12] = 14;
		temp[13] = 6;
		temp[14] = 15;
		temp[15] = 7;
		temp[16] = 16;
		temp[17] = 8;
		temp[18] = 17;
		temp[19] = 18;
		temp[20] = 19;
		temp[21] = 20;
		temp[22] = 21;
		temp[23] = 22;
		temp[24] = 23;
		temp[25] = 24;
		temp[26] = 25;
		temp[27] = 26;
		temp[28] = 27;
		temp[29] = 28;
		temp[30] = 29;
		temp[31] = 30;
		temp[32] = 31;
		temp[33] = 32;
		temp[34] = 33;
		temp[35] = 34;
		temp[36] = 35;
		temp[37] = 37;
		temp[38] = 38;
		temp[39] = 39;
		temp[40] = 40;
		temp[41] = 41;
		temp[42] = 42;
		temp[43] = 43;
		temp[44] = 44;
		temp[45] = 54;
		temp[46] = 45;
		temp[47] = 53;
		intTable = temp;
	}

    /**
     * Base64-decodes the input as UTF-8 text, then XORs each character with the key, cycling
     * through the key from index 0; with a 3-character key, the fifth character uses key[1].
     */
    private static String xorDecode(String b64, String key) {
        b64 = new String(Base64.getDecoder().decode(b64.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] chars = key.toCharArray();
        int i = intTable[1];

        for (char c : b64.toCharArray()) {
            sb.append((char) (c ^ chars[i % chars.length]));
            i++;
        }

        return sb.toString();
    }

    /**
     * Hashes the key, keeps the first intTable[17] (8) bytes as a DES key and decrypts the Base64
     * input; any exception is printed and null is returned.
     */
    private static String decryptDesKeyed(String b64, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec((Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), intTable[17])), "DES");
            Cipher cipher = Cipher .getInstance("DES");
            // intTable[5] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(intTable[5], keySpec);
            byte[] decrypted = cipher.doFinal(Base64 .getDecoder().decode(b64.getBytes(StandardCharsets.UTF_8)));
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Works like decryptDesKeyed but uses the whole digest as the key and returns null on any
     * failure.
     */
    private static String decryptDesDefaultKey(String b64, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intTable[5], keySpec);
            byte[] decrypted = cipher.doFinal(Base64.getDecoder().decode(b64.getBytes(StandardCharsets.UTF_8)));
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    static {
        // initIntTable must run first, because initStringTable sizes and indexes its array through
        // intTable.
        initIntTable();
        initStringTable();
    }

	/**
	 * Loads configs and the player's stored page data, then runs Template, ItemStackSet and
	 * Listener in that order. ItemStackSet reads the attribute field that Template creates, and
	 * the handlers need inv.
	 */
	public HomePage(org.bukkit.entity.Player player, int page, boolean edit) {
		this.player = player;
		config = me.lorsalix.hzring.unit.Config.config;
		space_config = me.lorsalix.hzring.unit.Config.space_config;
		this.page = page;
		this.edit = edit;
		if (null != DataBase.player_map.get(player.getName())) {
			player_json = DataBase.player_map.get(player.getName());
			unlock_json = player_json.getJSONObject(stringTable[intTable[1]]);
			// A page with no stored array leaves unlock_page empty, so every content slot gets the
			// locked item.
			if (null != unlock_json.getJSONArray(String.valueOf(page))) {
				unlock_page.addAll(unlock_json.getJSONArray(String.valueOf(page)));
			}
			// Item data loads only when this section exists; otherwise item_json and item_page
			// stay empty objects.
			if (null != player_json.getJSONObject(stringTable[intTable[3]])) {
				item_json = player_json.getJSONObject(stringTable[intTable[5]]);
				if (null != player_json.getJSONObject(stringTable[intTable[7]]).getJSONObject(String.valueOf(page))) {
					this.item_page = player_json.getJSONObject(stringTable[intTable[9]]).getJSONObject(String.valueOf(page));
				}
			}
		}
		Template();
		ItemStackSet();
		Listener();
	}

	/**
	 * For each key in item_page that is also a top-level entry of the space section, builds the
	 * ring item. It substitutes the level and volume placeholders and inserts socket lines and
	 * attribute lore before their marker lines. It then colors the lore and puts the ring in the
	 * next free content slot.
	 */
	public void ItemStackSet() {
		if (null == DataBase.player_map.get(player.getName())) {
			return;
		}
		org.bukkit.configuration.ConfigurationSection space_section = space_config
				.getConfigurationSection(stringTable[intTable[11]]);
		for (String key : item_page.keySet()) {
			// intTable[1] is 0, so getKeys(false) checks only the direct children of the section.
			if (space_section.getKeys(intTable[1] != 0).contains(key)) {
				int volume = me.lorsalix.hzring.api.HZRingAPI.getPlayerVolume(player, key);
				ItemStack ring = me.lorsalix.lib.util.item.ItemUtil.getItemStack(space_section.getConfigurationSection(key));
				java.util.List<String> sockets = me.lorsalix.lib.util.handle.ColorUtil
						.replaceColor(space_section.getStringList(key + stringTable[intTable[13]]));
				// Assumes Template already filled attribute.total_map for this page and key.
				java.util.List<String> attributeLore = attribute.total_map.get(page).get(key);
				String level = item_page.getString(key);
				java.util.List<String> lore = new java.util.ArrayList<>();
				for (String l : me.lorsalix.lib.util.item.ItemUtil.getLore(ring)) {
					l = l.replace(stringTable[intTable[15]], level);
					l = l.replace(stringTable[intTable[17]], String.valueOf(volume));
					if (l.contains(stringTable[intTable[2]])) {
						lore.addAll(sockets);
					}
					l = l.replace(stringTable[intTable[4]], stringTable[intTable[6]]);
					if (l.contains(stringTable[intTable[8]])) {
						lore.addAll(attributeLore);
					}
					l = l.replace(stringTable[intTable[10]], stringTable[intTable[12]]);
					lore.add(l);
				}
				lore = me.lorsalix.lib.util.handle.ColorUtil.replaceColor(lore);
				me.lorsalix.lib.util.item.ItemUtil.setLore(ring, lore);
				// Takes the first remaining content slot and removes it, so the first ring lands
				// in slot 9, the second in 10, and so on.
				inv.setItem(number_list.get(intTable[1]), ring);
				number_list.remove(intTable[1]);
			}
		}

		// Rebuilds number_list with intTable[0] (36) entries that trace to slots 9 through 44 in
		// order. This undoes the removals above, so the click handler treats every content slot,
		// ring slots included, as a socket target.
		int[] temp = new int[intTable[0]];
		temp[intTable[1]] = intTable[2];
		temp[intTable[3]] = intTable[4];
		temp[intTable[5]] = intTable[6];
		temp[intTable[7]] = intTable[8];
		temp[intTable[9]] = intTable[10];
		temp[intTable[11]] = intTable[12];
		temp[intTable[13]] = intTable[14];
		temp[intTable[15]] = intTable[16];
		temp[intTable[17]] = intTable[18];
		temp[intTable[2]] = intTable[19];
		temp[intTable[4]] = intTable[20];
		temp[intTable[6]] = intTable[21];
		temp[intTable[8]] = intTable[22];
		temp[intTable[10]] = intTable[23];
		temp[intTable[12]] = intTable[24];
		temp[intTable[14]] = intTable[25];
		temp[intTable[16]] = intTable[26];
		temp[intTable[18]] = intTable[27];
		temp[intTable[19]] = intTable[28];
		temp[intTable[20]] = intTable[29];
		temp[intTable[21]] = intTable[30];
		temp[intTable[22]] = intTable[31];
		temp[intTable[23]] = intTable[32];
		temp[intTable[24]] = intTable[33];
		temp[intTable[25]] = intTable[34];
		temp[intTable[26]] = intTable[35];
		temp[intTable[27]] = intTable[36];
		temp[intTable[28]] = intTable[0];
		temp[intTable[29]] = intTable[37];
		temp[intTable[30]] = intTable[38];
		temp[intTable[31]] = intTable[39];
		temp[intTable[32]] = intTable[40];
		temp[intTable[33]] = intTable[41];
		temp[intTable[34]] = intTable[42];
		temp[intTable[35]] = intTable[43];
		temp[intTable[36]] = intTable[44];
		number_list = new ArrayList<>(com.google.common.primitives.Ints.asList(temp));

	}

	/**
	 * Creates the intTable[45] (54) slot inventory with the config title, where the page
	 * placeholder is replaced by the page number. It fills locked content slots and places the
	 * attribute summary and the two page buttons.
	 */
	public void Template() {
		inv = org.bukkit.Bukkit.createInventory(null, intTable[45],
				me.lorsalix.lib.util.handle.ColorUtil.replaceColor(config.getString(stringTable[intTable[14]]))
						.replace(stringTable[intTable[16]], String.valueOf(page)));
		ItemStack empty = me.lorsalix.lib.util.item.ItemUtil.getItemStack(player,
				config.getConfigurationSection(stringTable[intTable[18]]));
		for (int i : number_list) {
			if (unlock_page.contains(i)) {
				continue;
			}
			inv.setItem(i, empty);
		}

		// Created here because ItemStackSet later reads its per-page, per-key lore from total_map.
		attribute = new me.lorsalix.hzring.unit.Attribute(player);
		ItemStack attributeItem = me.lorsalix.lib.util.item.ItemUtil
				.getItemStack(config.getConfigurationSection(stringTable[intTable[19]]));
		me.lorsalix.lib.util.item.ItemUtil.setLore(attributeItem, attribute.total_list);
		// intTable[9] is 4, so the attribute summary sits in slot 4 of the top row.
		inv.setItem(intTable[9], attributeItem);
		ItemStack previousItem = me.lorsalix.lib.util.item.ItemUtil
				.getItemStack(config.getConfigurationSection(stringTable[intTable[20]]));
		// intTable[46] and intTable[47] are 45 and 53, the same slots that the click handler's
		// switch treats as previous and next.
		inv.setItem(intTable[46], previousItem);
		ItemStack nextItem = me.lorsalix.lib.util.item.ItemUtil
				.getItemStack(config.getConfigurationSection(stringTable[intTable[21]]));
		inv.setItem(intTable[47], nextItem);
	}

	/**
	 * Registers an anonymous listener that keeps this instance's player, inv, page and edit; each
	 * handler first filters on player name and inventory.
	 */
	public void Listener() {
		org.bukkit.Bukkit.getPluginManager().registerEvents(new org.bukkit.event.Listener() {
			@org.bukkit.event.EventHandler
			public void InventoryClick(org.bukkit.event.inventory.InventoryClickEvent t) {
				if (!t.getWhoClicked().getName().equals(player.getName())) {
					return;
				}
				if (!t.getInventory().equals(inv)) {
					return;
				}
				// Cancels before the clicked-inventory check, so clicks in the player's own
				// inventory are also blocked while this menu is open.
				t.setCancelled(true);
				if (t.getClickedInventory() != inv) {
					return;
				}
				// The XOR gives index 46, so size is 45; in edit mode the index is 45, so size is
				// 54.
				int size = intTable[0x85 ^ 0xAB];
				if (edit) {
					size = intTable[0x73 ^ 0x5E];
				}
				if (number_list.contains(t.getSlot())) {
					// Opens the GUI for only the first top-level space key that begins with the
					// page number, then stops.
					for (String key : space_config.getKeys(intTable[1] != 0)) {
						if (key.startsWith(String.valueOf(page))) {
							me.lorsalix.hzring.api.HZRingAPI.Socket_Gui_Open(player, key, size);
							break;
						}
					}
					return;
				}
				switch (t.getSlot()) {
				case 45:
					// Page 1 wraps to 3 and the others go down by one; each new page registers its
					// own listener.
					player.openInventory(new HomePage(player, page == 1 ? 3 : page - 1, edit).inv);
					break;
				case 53:
					// Page 3 wraps to 1 and the others go up by one.
					player.openInventory(new HomePage(player, page == 3 ? 1 : page + 1, edit).inv);
					break;
				default:
					break;
				}
			}

			@org.bukkit.event.EventHandler
			public void InventoryDrag(org.bukkit.event.inventory.InventoryDragEvent t) {
				if (!t.getWhoClicked().getName().equals(player.getName())) {
					return;
				}
				if (!t.getInventory().equals(inv)) {
					return;
				}
				// Cancels every drag on this menu by this player, so items can't be spread into
				// it.
				t.setCancelled(true);
			}

			@org.bukkit.event.EventHandler
			public void InventoryClose(org.bukkit.event.inventory.InventoryCloseEvent t) {
				// Unregisters only when this menu closes, so listeners don't build up as pages are
				// opened.
				if (t.getInventory().equals(inv)) {
					org.bukkit.event.HandlerList.unregisterAll(this);
				}
			}
		}, me.lorsalix.hzring.Main.instance);
	}

	/**
	 * Opens a freshly built copy of this page from the current DataBase state, then saves the
	 * player's data on an async task off the main thread.
	 */
	public void Refresh() {
		HomePage home = new HomePage(player, page, edit);
		player.openInventory(home.inv);
		org.bukkit.Bukkit.getScheduler().runTaskAsynchronously(me.lorsalix.hzring.Main.instance, () -> {
			me.lorsalix.hzring.data.DataBase.save(player.getName());
		});
	}


	private static boolean isNull(Object obj) {
        return obj == null;
    }

	private static boolean isZero(int num) {
        return num == 0;
    }

	private static boolean isNonNull(Object obj) {
        return obj != null;
    }

	private static boolean isLessThan(int num1, int num2) {
        return num1 < num2;
    }

	private static boolean isNonZero(int num) {
        return num != 0;
    }

	/**
	 * Builds intTable[22] (21) lookup strings, each from one of the three decoders; any entry
	 * whose decryption fails is left null.
	 */
	private static void initStringTable() {
		String[] temp = new String[intTable[22]];
		temp[intTable[1]] = decryptDesKeyed("", "");
		temp[intTable[3]] = decryptDesDefaultKey("", "");
		temp[intTable[5]] = decryptDesKeyed("", "");
		temp[intTable[7]] = xorDecode("", "");
		temp[intTable[9]] = decryptDesKeyed("", "");
		temp[intTable[11]] = decryptDesDefaultKey("", "");
		temp[intTable[13]] = decryptDesDefaultKey("", "");
		temp[intTable[15]] = xorDecode("", "");
		temp[intTable[17]] = decryptDesDefaultKey("", "");
		temp[intTable[2]] = decryptDesDefaultKey("", "");
		temp[intTable[4]] = xorDecode("", "");
		temp[intTable[6]] = decryptDesKeyed("", "");
		temp[intTable[8]] = decryptDesDefaultKey("", "");
		temp[intTable[10]] = xorDecode("", "");
		temp[intTable[12]] = decryptDesKeyed("", "");
		temp[intTable[14]] = xorDecode("", "");
		temp[intTable[16]] = decryptDesKeyed("", "");
		temp[intTable[18]] = xorDecode("", "");
		temp[intTable[19]] = decryptDesDefaultKey("", "");
		temp[intTable[20]] = decryptDesDefaultKey("", "");
		temp[intTable[21]] = decryptDesKeyed("", "");
		stringTable = temp;
	}

}
