/*
 * Holds the plugin's loaded settings as static fields: the main YAML, a second YAML with ring
 * data, and the ring item built from it. LoadConfig fills all three, writing the bundled second
 * file first when it is absent. Attribute and PlayerListener read these fields directly and see
 * null until LoadConfig has run. getMessage looks up text in the main YAML under a fixed prefix.
 */
package me.lorsalix.hzring.unit;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import me.lorsalix.hzring.Main;
import me.lorsalix.lib.util.item.MMItem;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

public class Config {
    /**
     * Item resolved by MMItem from a name in space_config; PlayerListener compares the held item's
     * meta against its meta.
     */
    public static ItemStack space_ring;
    public static YamlConfiguration space_config;
    public static YamlConfiguration config;
    private static int[] ints;
    private static String[] strs;

    static {
        Config.initInts();
        Config.initStrs();
    }

    private static String decryptAes(String txt, String key) {
        try {
            SecretKeySpec aessecretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher aesCipher = Cipher.getInstance("");
            aesCipher.init(ints[2], aessecretKeySpec);
            return new String(aesCipher.doFinal(Base64.getDecoder().decode(txt.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void LoadConfig() {
        // saveDefaultConfig writes the bundled config only if none exists, and reloadConfig
        // refreshes the plugin's own copy, while the next line loads a separate YamlConfiguration
        // from disk into Config.config.
        Main.instance.saveDefaultConfig();
        Main.instance.reloadConfig();
        Config.config = YamlConfiguration.loadConfiguration(new File(Main.instance.getDataFolder(), strs[ints[0]]));
        // strs[1] is concatenated onto the folder path rather than joined with File(parent,
        // child), so it must carry its own separator.
        File space_file = new File(Main.instance.getDataFolder() + strs[ints[1]]);
        // write the bundled default when the file is missing
        if (Config.isZero(space_file.exists() ? 1 : 0)) {
            // ints[0] is 0, so replace is false and an existing file is never overwritten.
            Main.instance.saveResource(strs[ints[2]], ints[0] != 0);
        }
        Config.space_config = YamlConfiguration.loadConfiguration(space_file);
        // Each call rereads the file, so space_ring is rebuilt from the current item name.
        Config.space_ring = MMItem.getItem(Config.space_config.getString(strs[ints[3]]));
    }

    private static boolean isZero(int n) {
        return n == 0;
    }

    private static void initInts() {
        // ints[6], which is 6, sizes strs and ints[7], which is 8, is the DES key length; the
        // static block runs initInts first because initStrs reads both.
        ints = new int[8];
        Config.ints[0] = 0;
        Config.ints[1] = 1;
        Config.ints[2] = 2;
        Config.ints[3] = 3;
        Config.ints[4] = 4;
        Config.ints[5] = 5;
        Config.ints[6] = 6;
        Config.ints[7] = 8;
    }

    private static void initStrs() {
        strs = new String[Config.ints[6]];
        Config.strs[Config.ints[0]] = Config.decryptDes("", "");
        Config.strs[Config.ints[1]] = Config.decryptDes("", "");
        Config.strs[Config.ints[2]] = Config.decryptDes("", "");
        Config.strs[Config.ints[3]] = Config.decryptDes("", "");
        Config.strs[Config.ints[4]] = Config.decryptAes("", "");
        Config.strs[Config.ints[5]] = Config.decryptDes("", "");
    }

    public static String getMessage(String message) {
        // The lookup key is strs[4] followed by the message path, and strs[5] is returned when
        // that key is missing.
        return config.getString(strs[ints[4]] + message, strs[ints[5]]);
    }

    private static String decryptDes(String txt, String key) {
        try {
            // The key is the first 8 bytes of the key text's digest and mode ints[2] is
            // decryption; any failure prints its stack trace and returns null.
            SecretKeySpec desSecretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), Config.ints[7]), "DES");
            Cipher desCipher = Cipher.getInstance("DES");
            desCipher.init(ints[2], desSecretKeySpec);
            return new String(desCipher.doFinal(Base64.getDecoder().decode(txt.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
