/*
 * Builds, for one player, the display lines of every attribute on their rings. Attribute templates
 * come from space_config, ring levels come from the player's JSON record in DataBase.player_map,
 * and each template's number is multiplied by its level. The constructor does all the work in one
 * pass, filling attribute_map, then total_map per ring, then total_list with equal lines summed
 * across rings. It copies Config.config and Config.space_config when constructed, so
 * Config.LoadConfig must have run first. The static block fills ints before strs, because strs is
 * sized by ints[8] and every decoder reads ints.
 */
package me.lorsalix.hzring.unit;

import com.alibaba.fastjson2.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import me.lorsalix.hzring.api.HZRingAPI;
import me.lorsalix.hzring.data.DataBase;
import me.lorsalix.lib.util.handle.ColorUtil;
import me.lorsalix.lib.util.handle.StringUtil;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class Attribute {
    private static int[] ints;
    private static String[] strs;
    /**
     * Attribute name to its colour-translated template lines, as read from space_config.
     */
    public Map<String, List<String>> attribute_map = new HashMap<String, List<String>>();
    /**
     * Ring number, the JSON key parsed by Integer.valueOf, to that ring's attributes with values
     * already scaled by level.
     */
    public Map<Integer, Map<String, List<String>>> total_map = new HashMap<Integer, Map<String, List<String>>>();
    /**
     * Final lines, one per distinct line shape; their order follows HashMap iteration and is not
     * fixed.
     */
    public List<String> total_list = new ArrayList<String>();
    public Player player;
    public YamlConfiguration config;
    public YamlConfiguration space_config;

    static {
        Attribute.initInts();
        Attribute.initStrs();
    }

    public Attribute(Player p) {
        this.player = p;
        this.config = Config.config;
        this.space_config = Config.space_config;
        ConfigurationSection space_section = this.space_config.getConfigurationSection(strs[ints[0]]);
        NumberFormat numberFormat = NumberFormat.getInstance();
        // ints[0] is 0, so grouping is off and getKeys reads only direct children; for example,
        // 1234.5 formats as "1234.5", with no separators.
        numberFormat.setGroupingUsed(ints[0] != 0);
        for (String str : space_section.getKeys(ints[0] != 0)) {
            List<String> list = ColorUtil.replaceColor(space_section.getStringList(str + strs[ints[1]]));
            this.attribute_map.put(str, list);
        }
        // A player with no loaded record, or with a record that lacks the key checked next, is
        // left with an empty total_map and total_list.
        if ((DataBase.player_map.containsKey(p.getName()) ? 1 : 0) == ints[0]) {
            return;
        }
        JSONObject player_object = DataBase.player_map.get(p.getName());
        if ((player_object.containsKey(strs[ints[2]]) ? 1 : 0) == ints[0]) {
            return;
        }
        JSONObject rings_object = player_object.getJSONObject(strs[ints[3]]);
        for (String ring_name : rings_object.keySet()) {
            int level;
            JSONObject ring_object = rings_object.getJSONObject(ring_name);
            Map<String, List<String>> ring_map = new HashMap<String, List<String>>();
            for (String attribute_name : ring_object.keySet()) {
                level = ring_object.getInteger(attribute_name);
                int max = HZRingAPI.getPlayerVolume(p, attribute_name);
                // The level is capped by the player's volume for that attribute: a stored 7 with a
                // maximum of 5 scales by 5.
                if (level > max) {
                    level = max;
                }
                List<String> attribute_each_list = new ArrayList<String>();
                // Attributes missing from attribute_map keep an empty list, so the ring still gets
                // an entry, but one with no lines.
                if ((this.attribute_map.containsKey(attribute_name) ? 1 : 0) != ints[0]) {
                    attribute_each_list = this.attribute_map.get(attribute_name);
                }
                ArrayList<String> new_attribute_list = new ArrayList<String>();
                for (String attribute_str : attribute_each_list) {
                    double d = Double.parseDouble(StringUtil.getNumber(attribute_str));
                    // The extracted number is swapped for number times level, and replace swaps
                    // every copy of that text in the line; if getNumber yields "2" and the level
                    // is 3, the product 6.0 formats as "6".
                    attribute_str = attribute_str.replace(StringUtil.getNumber(attribute_str), numberFormat.format(d * level));
                    new_attribute_list.add(attribute_str);
                }
                ring_map.put(attribute_name, new_attribute_list);
            }
            this.total_map.put(Integer.valueOf(ring_name), ring_map);
        }
        // sum the values of identical attribute lines over all rings
        Map<String, Double> map = new HashMap<String, Double>();
        for (Map<String, List<String>> ring_map : this.total_map.values()) {
            for (List<String> attribute_list : ring_map.values()) {
                for (String attribute_str : attribute_list) {
                    // The key is the line with its number swapped for strs[4], so lines that
                    // differ only in value share a key; two rings giving 6 and 4 on the same line
                    // sum to 10.0.
                    String attribute_name = attribute_str.replace(StringUtil.getNumber(attribute_str), strs[ints[4]]);
                    double attribute_level = Double.parseDouble(StringUtil.getNumber(attribute_str));
                    if ((map.containsKey(attribute_name) ? 1 : 0) != ints[0]) {
                        map.put(attribute_name, map.get(attribute_name) + attribute_level);
                        continue;
                    }
                    map.put(attribute_name, attribute_level);
                }
            }
        }
        // 0 writes the raw sum, 1 writes it through the number format
        int format_type = this.config.getInt(strs[ints[5]]);
        for (String key : map.keySet()) {
            double v = map.get(key);
            // A sum of 10.0 becomes "10.0" through String.valueOf and "10" through numberFormat; a
            // format_type other than 0 or 1 adds no lines at all.
            if (format_type == ints[0]) {
                this.total_list.add(key.replace(strs[ints[6]], String.valueOf(v)));
            }
            if (format_type == ints[1]) {
                this.total_list.add(key.replace(strs[ints[7]], numberFormat.format(v)));
            }
        }
    }

    private static void initInts() {
        // Each slot holds its own index, and the values serve as array indices, as 0/1 comparison
        // constants, as Cipher mode 2 and as the DES key length 8.
        ints = new int[9];
        Attribute.ints[0] = 0;
        Attribute.ints[1] = 1;
        Attribute.ints[2] = 2;
        Attribute.ints[3] = 3;
        Attribute.ints[4] = 4;
        Attribute.ints[5] = 5;
        Attribute.ints[6] = 6;
        Attribute.ints[7] = 7;
        Attribute.ints[8] = 8;
    }

    private static void initStrs() {
        // Eight slots, indices 0 to 7, are each filled by one decoder call; a failed AES or DES
        // decode leaves null in its slot.
        strs = new String[Attribute.ints[8]];
        Attribute.strs[Attribute.ints[0]] = Attribute.decryptAes("", "");
        Attribute.strs[Attribute.ints[1]] = Attribute.decodeXor("", "");
        Attribute.strs[Attribute.ints[2]] = Attribute.decodeXor("", "");
        Attribute.strs[Attribute.ints[3]] = Attribute.decryptAes("", "");
        Attribute.strs[Attribute.ints[4]] = Attribute.decryptDes("", "");
        Attribute.strs[Attribute.ints[5]] = Attribute.decodeXor("", "");
        Attribute.strs[Attribute.ints[6]] = Attribute.decodeXor("", "");
        Attribute.strs[Attribute.ints[7]] = Attribute.decryptAes("", "");
    }

    private static String decryptAes(String txt, String key) {
        try {
            // The key bytes are a digest of the key text, and mode ints[2] is Cipher.DECRYPT_MODE,
            // applied to the Base64-decoded text.
            SecretKeySpec aessecretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher aesCipher = Cipher.getInstance("");
            aesCipher.init(ints[2], aessecretKeySpec);
            return new String(aesCipher.doFinal(Base64.getDecoder().decode(txt.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            // Any failure is printed and yields null instead of being thrown.
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(String txt, String key) {
        try {
            // The digest is cut to its first 8 bytes, the key length DES takes.
            SecretKeySpec desSecretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), Attribute.ints[8]), "DES");
            Cipher desCipher = Cipher.getInstance("DES");
            desCipher.init(ints[2], desSecretKeySpec);
            return new String(desCipher.doFinal(Base64.getDecoder().decode(txt.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String decodeXor(String txt, String key) {
        txt = new String(Base64.getDecoder().decode(txt.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder decrypted = new StringBuilder();
        char[] key_chars = key.toCharArray();
        int key_index = ints[0];
        for (char c : txt.toCharArray()) {
            // The key repeats cyclically: with a 3-character key, the fourth character is XORed
            // with key character 0.
            decrypted.append((char)(c ^ key_chars[key_index % key_chars.length]));
            ++key_index;
        }
        return String.valueOf(decrypted);
    }
}
