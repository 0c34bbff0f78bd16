/*
 * Stores items in a player's paged storage, kept as JSON in DataBase.player_map, and computes
 * per-item capacity from the loaded space config plus permission bonuses. addPageItem builds JSON
 * from the HZRingPage fields, refuses keys held on another page, limits how many item kinds a page
 * may hold and how many of one kind it may stack, then takes one item from the stack, writes the
 * JSON back to player_map and saves it on an async task. Config paths and message keys come from a
 * string table built in the static initializer, which reads the int index table, so that table is
 * filled first.
 */
package me.lorsalix.hzring.api;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import me.lorsalix.hzring.Main;
import me.lorsalix.hzring.data.DataBase;
import me.lorsalix.hzring.inventory.HZRingPage;
import me.lorsalix.hzring.unit.Config;
import me.lorsalix.lib.util.SimpleLogger;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class HZRingAPI {
    private static String[] strings;
    private static int[] intConstants;
    static {
        initIntConstants();
        initStrings();
    }

    /**
     * Checks run in order and each refusal sends a message and returns before the stack or
     * player_map is touched.
     */
    public static void addPageItem(HZRingPage hzring, String key, ItemStack itemStack) {
        Player player = hzring.player;
        String page = String.valueOf(hzring.page);
        JSONObject player_json = new JSONObject(hzring.player_json);
        JSONObject item_json = new JSONObject(hzring.item_json);
        JSONObject item_page = new JSONObject(hzring.item_page);
        JSONArray unlock_page = new JSONArray(hzring.unlock_page);
        // A key may live on only one page; the message names the page that already holds it.
        for (String str : item_json.keySet()) {
            if (str.equals(page))
                continue;
            JSONObject page_json = item_json.getJSONObject(str);
            if (isNotNull(page_json.get(key))) {
                SimpleLogger.sendDef(player, Config.getMessage(strings[intConstants[4]]), str);
                return;
            }
        }
        // A new kind is refused once the page's distinct keys reach unlock_page's size: with 2
        // unlocked entries and 2 keys present, a third key is refused.
        if (isNull(item_page.get(key))) {
            if (lessOrEqual(unlock_page.size(), item_page.size())) {
                SimpleLogger.sendDef(player, Config.getMessage(strings[intConstants[5]]));
                return;
            }
            item_page.put(key, intConstants[1]);
            item_json.put(page, item_page);
        } else {
            //当前物品已经拥有了1个
            int volume = getPlayerVolume(player, key);
            int key_number = item_page.getInteger(key);
            if (intConstants[0] < volume && volume <= key_number) {
                SimpleLogger.sendDef(player, Config.getMessage(strings[intConstants[6]]));
                return;
            }
            item_page.put(key, key_number + intConstants[1]);
            item_json.put(page, item_page);
        }
        // Exactly one item is consumed, and only after every check has passed.
        itemStack.setAmount(itemStack.getAmount() - intConstants[1]);
        player_json.put(strings[intConstants[7]], item_json);
        DataBase.player_map.put(player.getName(), player_json);
        // The async save looks the player up by name in player_map, so the put above must come
        // first.
        Bukkit.getScheduler().runTaskAsynchronously(Main.instance, () -> DataBase.save(player.getName()));
    }
    /**
     * Returns 0 if the item has no entry under the config section; otherwise it adds the item's
     * base int to each bonus in its list. Each list entry is split on a regex separator, and only
     * entries with exactly two parts count, as permission and amount. Example: base 10 plus one
     * held permission worth 5 gives 15. A non-numeric amount throws NumberFormatException.
     */
    public static int getPlayerVolume(Player player, String item) {
        int volume = intConstants[0];
        YamlConfiguration config = Config.space_config;
        ConfigurationSection section = config.getConfigurationSection(strings[intConstants[0]]);
        // The getKeys argument evaluates to false, so only direct child keys are matched.
        if (isZero(section.getKeys(intConstants[0] != 0).contains(item) ? 1 : 0)) return volume;
        ConfigurationSection item_section = section.getConfigurationSection(item);
        volume += item_section.getInt(strings[intConstants[1]]);
        for (String perm : item_section.getStringList(strings[intConstants[2]])) {
            String[] ls = perm.split(strings[intConstants[3]]);
            if (notEquals(ls.length, intConstants[2])) continue;
            String permission = ls[intConstants[0]];
            int i = Integer.parseInt(ls[intConstants[1]]);
            if (isZero(player.hasPermission(permission) ? 1 : 0)) continue;
            volume += i;
        }
        return volume;
    }
    /**
     * Opens an empty, holderless inventory with size slots and key as its title.
     */
    public static void Socket_Gui_Open(Player player, String key, int size) {
        player.openInventory(Bukkit.createInventory(null, size, key));
    }

    /**
     * Index table 0 to 8 that every other static method reads, so it must be filled before
     * initStrings().
     */
    private static void initIntConstants() {
        intConstants = new int[9];
        intConstants[0] = 0;
        intConstants[1] = 1;
        intConstants[2] = 2;
        intConstants[3] = 3;
        intConstants[4] = 4;
        intConstants[5] = 5;
        intConstants[6] = 6;
        intConstants[7] = 7;
        intConstants[8] = 8;
    }
    private static boolean notEquals(int a, int b) {
        return a != b;
    }
    private static boolean lessOrEqual(int a, int b) {
        return a <= b;
    }
    private static boolean greaterOrEqual(int a, int b) {
        return a >= b;
    }
    private static boolean isNonZero(int a) {
        return a != 0;
    }
    private static boolean isLessThan(int a, int b) {
        return a < b;
    }
    /**
     * Digests the key, uses the digest bytes as the secret key and decrypts the Base64-decoded
     * input in mode 2 (Cipher.DECRYPT_MODE). Any exception is printed and null is returned.
     */
    private static String decryptAes(String encryptedText, String key) {
        try {
            MessageDigest sha = MessageDigest.getInstance("");
            byte[] keyBytes = sha.digest(key.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[2], secretKeySpec);
            byte[] decryptedBytes = cipher.doFinal(Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8)));
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    private static boolean isNotNull(Object obj) {
        return obj != null;
    }
    /**
     * Fills eight table slots; a failed decode stores null in its slot.
     */
    private static void initStrings() {
        strings = new String[intConstants[8]];
        strings[intConstants[0]] = decryptDes("", "");
        strings[intConstants[1]] = decryptXor("", "");
        strings[intConstants[2]] = decryptDes("", "");
        strings[intConstants[3]] = decryptAes("", "");
        strings[intConstants[4]] = decryptXor("", "");
        strings[intConstants[5]] = decryptDes("", "");
        strings[intConstants[6]] = decryptDes("", "");
        strings[intConstants[7]] = decryptAes("", "");
    }
    private static String decryptXor(String encryptedText, String key) {
        encryptedText = new String(Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder decrypted = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = intConstants[0];
        for (char c : encryptedText.toCharArray()) {
            decrypted.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(decrypted);
    }
    /**
     * Like decryptAes, but the digest is cut to 8 bytes (intConstants[8]) to form a DES key.
     */
    private static String decryptDes(String encryptedText, String key) {
        try {
            byte[] keyBytes = Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[8]);
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[2], secretKeySpec);
            byte[] decryptedBytes = cipher.doFinal(Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8)));
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    private static boolean isZero(int a) {
        return a == 0;
    }
    private static boolean isNull(Object obj) {
        return obj == null;
    }
}
