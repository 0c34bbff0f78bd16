/*
 * Adds one unit of an item type to a player's stored inventory page, using the page, player and
 * JSON state held by a HomePage. At class load, a table of constants is filled first, and then a
 * string table is decoded through the XOR and cipher helpers using those constants. addItem reads
 * those strings as message keys and as a JSON key. It checks the other pages for the type, then
 * checks the page's room or the per-type volume, updates the count and takes one unit from the
 * held stack. Finally it puts the player JSON into DataBase.player_map and saves it on an async
 * task.
 */
package me.lorsalix.hzring.inventory;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import me.lorsalix.hzring.Main;
import me.lorsalix.hzring.api.HZRingAPI;
import me.lorsalix.hzring.data.DataBase;
import me.lorsalix.hzring.unit.Config;
import me.lorsalix.lib.util.SimpleLogger;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class Manage {
    private static int[] constants;
    /**
     * Texts decoded once at class load: entries 0 to 2 are message keys passed to
     * Config.getMessage in addItem, and entry 3 is the key under which the item JSON is written
     * back into the player JSON.
     */
    private static String[] decodedStrings;

    static {
        // Must run before initStrings, which sizes and indexes its array with constants; in the
        // other order the class would fail to load with a NullPointerException.
        initConstants();
        initStrings();
    }

    private static boolean isLess(int a, int b) {
        return a < b;
    }

    /**
     * Entries 1 to 3 come from the cipher helpers, which print the error and return null instead
     * of throwing, so those slots can hold null.
     */
    private static void initStrings() {
        decodedStrings = new String[constants[4]];
        decodedStrings[constants[0]] = xorDecode("", "");
        decodedStrings[constants[1]] = decryptAlgorithm("", "");
        decodedStrings[constants[2]] = decryptAlgorithm("", "");
        decodedStrings[constants[3]] = decryptDes("", "");
    }

    private static boolean isNonZero(int a) {
        return a != 0;
    }

    private static void initConstants() {
        constants = new int[6];
        constants[0] = (0xb7 ^ 0xc6 ^ (0xd5 ^ 0xc7)) & (0x2d ^ 0x6f ^ (0x47 ^ 0x66) ^ -" ".length());
        constants[1] = " ".length();
        constants[2] = "  ".length();
        constants[3] = "   ".length();
        constants[4] = 0x82 ^ 0x92 ^ (0x67 ^ 0x73);
        constants[5] = 0x3d ^ 0x35;
    }

    private static boolean isPositive(int a) {
        return a > 0;
    }

    private static boolean isLessOrEqual(int a, int b) {
        return a <= b;
    }

    private static boolean isGreaterOrEqual(int a, int b) {
        return a >= b;
    }

    private static String xorDecode(String encoded, String key) {
        // The input is Base64 text; the decoded bytes are read as UTF-8 before each char is XORed
        // with the key.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int k = constants[0];
        char[] cs = encoded.toCharArray();
        int length = cs.length;
        int i = constants[0];
        while (isLess(i, length)) {
            char c = cs[i];
            // The key repeats cyclically: with a 3-char key, input char 4 is XORed with key char 1
            // (4 % 3).
            sb.append((char) (c ^ keyChars[k % keyChars.length]));
            "".length();
            k++;
            i++;
            "".length();
            if ("  ".length() == "   ".length()) {
                return null;
            }
        }
        return String.valueOf(sb);
    }

    /**
     * Each refusal sends the player a message and returns before any count, stack or stored data
     * changes, so a rejected call leaves everything as it was.
     */
    public static void addItem(HomePage homePage, String type, ItemStack item) {
        Player player = homePage.player;
        String page = String.valueOf(homePage.page);
        JSONObject playerJson = new JSONObject(homePage.player_json);
        JSONObject itemJson = new JSONObject(homePage.item_json);
        JSONObject itemPage = new JSONObject(homePage.item_page);
        JSONArray unlockPage = new JSONArray(homePage.unlock_page);
        //避免重复放入
        Iterator<String> it = itemJson.keySet().iterator();
        while (isNonZero(it.hasNext() ? 1 : 0)) {
            String npage = it.next();
            // The current page is skipped here; its own entry for type is handled further down as
            // an increment, not as a duplicate.
            if (isNonZero(npage.equals(page) ? 1 : 0)) {
                if (((0xbb ^ 0xa8) & ~(0x5b ^ 0x48)) == "   ".length()) {
                    return;
                }
                continue;
            }
            JSONObject page_json = itemJson.getJSONObject(npage);
            //如果在其它页存在此物品不允许放入
            if (isNotNull(page_json.get(type))) {
                // The message is given the number of the page that already holds this type.
                SimpleLogger.sendDef(player, Config.getMessage(decodedStrings[constants[0]]), npage);
                return;
            }
            if ("  ".length() != "  ".length()) {
                return;
            }
        }
        // A type new to this page needs a new entry, so the page must still have room: with 3
        // entries in unlockPage and 3 types already on the page, 3 <= 3 refuses; with 2 types it
        // is accepted and the count starts at 1.
        if (isNull(itemPage.get(type))) {
            if (isLessOrEqual(unlockPage.size(), itemPage.size())) {
                SimpleLogger.sendDef(player, Config.getMessage(decodedStrings[constants[1]]));
                return;
            }
            itemPage.put(type, constants[1]);
            itemJson.put(page, itemPage);
            if (" ".length() == 0) {
                return;
            }
        } else {
            // A volume of zero or less puts no cap on the count; with a volume of 5, a count of 5
            // is refused and a count of 4 becomes 5.
            int vol = HZRingAPI.getPlayerVolume(player, type);
            int cv = itemPage.getInteger(type);
            if (isPositive(vol) && isGreaterOrEqual(cv, vol)) {
                SimpleLogger.sendDef(player, Config.getMessage(decodedStrings[constants[2]]));
                return;
            }
            itemPage.put(type, cv + constants[1]);
            itemJson.put(page, itemPage);
        }
        // One unit leaves the stack in hand, matching the single unit added to the count above.
        item.setAmount(item.getAmount() - constants[1]);
        playerJson.put(decodedStrings[constants[3]], itemJson);
        // The map is updated on the calling thread, before the async task runs, so the save reads
        // the new player JSON.
        DataBase.player_map.put(player.getName(), playerJson);
        Bukkit.getScheduler().runTaskAsynchronously(Main.instance, () -> {
            DataBase.save(player.getName());
        });
    }

    private static boolean isNull(Object x) {
        return x == null;
    }

    /**
     * Hashes key, keeps the first constants[5] bytes of the digest as the DES key, Base64-decodes
     * encrypted, decrypts it and reads the result as UTF-8; on any exception it prints the stack
     * trace and returns null.
     */
    private static String decryptDes(String encrypted, String key) {
        try {
            //生成key
            SecretKeySpec secretKey = new SecretKeySpec(
                    Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[5]), "DES");
            Cipher ec = Cipher.getInstance("DES");
            // constants[2] is 2, the value of Cipher.DECRYPT_MODE.
            ec.init(constants[2], secretKey);
            return new String(ec.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static boolean isNotNull(Object x) {
        return x != null;
    }

    /**
     * Same steps as decryptDes, except that the whole digest is used as the key without
     * truncation.
     */
    private static String decryptAlgorithm(String encrypted, String key) {
        try {
            //生成key
            SecretKeySpec secretKey = new SecretKeySpec(
                    MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher ec = Cipher.getInstance("");
            ec.init(constants[2], secretKey);
            return new String(ec.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
