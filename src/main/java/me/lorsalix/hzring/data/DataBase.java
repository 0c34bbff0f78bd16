/*
 * Stores one JSON document per player in a table named after the plugin, on either a pooled MySQL
 * source or a local SQLite file. setup must run first: it picks the backend, creates the table,
 * loads every online player into player_map and starts a timed async save. SQL fragments come from
 * a static table decoded when the class loads and are joined around the table name. Player names
 * and JSON are passed as bound parameters. On a database error, methods log a warning where they
 * have one and rethrow it wrapped in RuntimeException.
 */
package me.lorsalix.hzring.data;

import cn.hutool.db.Db;
import cn.hutool.db.Entity;

import com.alibaba.fastjson2.JSONObject;
import com.alibaba.fastjson2.JSONWriter;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import me.lorsalix.hzring.Main;
import me.lorsalix.hzring.unit.Config;
import me.lorsalix.lib.SimpleLib;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.sqlite.SQLiteConfig;
import org.sqlite.SQLiteDataSource;

public class DataBase {
    private static int[] constants;
    private static String[] sqlStrings;
    /**
     * Base64-decodes the input, then XORs each char with the key repeated cyclically from index
     * constants[0]; constants must already be filled.
     */
    private static String xorDecode(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);

        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = constants[0];

        for (char c : encoded.toCharArray()) {
            result.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }

        return String.valueOf(result);
    }
    /**
     * Uses the whole digest of keyStr as the cipher key and decrypts the Base64 data. On any
     * failure it prints the stack trace and returns null.
     */
    private static String digestDecrypt(String encData, String keyStr) {
        try {
            SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(keyStr.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(constants[2], key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encData.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Arrays.copyOf trims the digest, or pads it with zeros, to constants[8] bytes before building
     * the DES key. Failure yields null, as in the other decoders.
     */
    private static String desDecrypt(String encData, String keyString) {
        try {
            SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(keyString.getBytes(StandardCharsets.UTF_8)), constants[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(constants[2], key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encData.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * initStrings takes its array size from constants[23] and its slot indexes from entries 0 to
     * 22, so this must run before it.
     */
    private static void initConstants() {
        constants = new int[24];
        constants[0] = (0x28 ^ 0xd) & ~(0x34 ^ 0x11);
        constants[1] = " ".length();
        constants[2] = "  ".length();
        constants[3] = "   ".length();
        constants[4] = 0x9e ^ 0xae ^ (0x2d ^ 0x19);
        constants[5] = 0x8a ^ 0x8f;
        constants[6] = 0xb8 ^ 0xbe;
        constants[7] = 0x7c ^ 0x21 ^ (0x71 ^ 0x2b);
        constants[8] = 0x6b ^ 0x71 ^ (0x7d ^ 0x6f);
        constants[9] = 0x34 ^ 0x3d;
        constants[10] = 0x81 ^ 0xae ^ (0x4e ^ 0x6b);
        constants[11] = 0x7d ^ 0x20 ^ (0xc8 ^ 0x9e);
        constants[12] = 57 + 70 - 98 + 141 ^ 111 + 83 - 66 + 38;
        constants[13] = 0x5c ^ 0x51;
        constants[14] = 0x56 ^ 0x58;
        constants[15] = 0x10 ^ 0x1f;
        constants[16] = 41 + 6 - -77 + 25 ^ 28 + 94 - 67 + 78;
        constants[17] = 0x1f ^ 0xe;
        constants[18] = 102 + 88 - 67 + 19 ^ 22 + 38 - 33 + 129;
        constants[19] = 0x9a ^ 0x93 ^ (0x2a ^ 0x30);
        constants[20] = 0x6d ^ 0x79;
        constants[21] = 0x1c ^ 0x2b ^ (0x31 ^ 0x13);
        constants[22] = 0x72 ^ 0x31 ^ (0xc6 ^ 0x93);
        constants[23] = 139 + 79 - 179 + 123 ^ 104 + 74 - 21 + 24;
    }
    /**
     * Each slot holds a SQL fragment, a column or config key, or a log message. A slot is null if
     * its decoder failed.
     */
    private static void initStrings() {
        sqlStrings = new String[constants[23]];
        sqlStrings[constants[0]] = xorDecode("", "");
        sqlStrings[constants[1]] = xorDecode("", "");
        sqlStrings[constants[2]] = digestDecrypt("", "");
        sqlStrings[constants[3]] = desDecrypt("", "");
        sqlStrings[constants[4]] = desDecrypt("", "");
        sqlStrings[constants[5]] = digestDecrypt("", "");
        sqlStrings[constants[6]] = xorDecode("", "");
        sqlStrings[constants[7]] = desDecrypt("", "");
        sqlStrings[constants[8]] = digestDecrypt("", "");
        sqlStrings[constants[9]] = digestDecrypt("", "");
        sqlStrings[constants[10]] = xorDecode("", "");
        sqlStrings[constants[11]] = digestDecrypt("", "");
        sqlStrings[constants[12]] = xorDecode("", "");
        sqlStrings[constants[13]] = digestDecrypt("", "");
        sqlStrings[constants[14]] = desDecrypt("", "");
        sqlStrings[constants[15]] = xorDecode("", "");
        sqlStrings[constants[16]] = desDecrypt("", "");
        sqlStrings[constants[17]] = digestDecrypt("", "");
        sqlStrings[constants[18]] = digestDecrypt("", "");
        sqlStrings[constants[19]] = desDecrypt("", "");
        sqlStrings[constants[20]] = digestDecrypt("", "");
        sqlStrings[constants[21]] = xorDecode("", "");
        sqlStrings[constants[22]] = xorDecode("", "");
    }
    static {
        initConstants();
        initStrings();
    }
    /**
     * Read at class load, so Main.instance has to be assigned before any DataBase member is
     * touched.
     */
    public static JavaPlugin plugin = Main.instance;
    public static String table = plugin.getName().toLowerCase();
    /**
     * Only a starting value; setup can switch it on from config but never off.
     */
    public static boolean mysql_enable = constants[0] != 0;
    /**
     * Taken only by save, so timer-driven writes and direct calls to save never overlap.
     */
    public static Lock lock = new ReentrantLock();
    /**
     * Synchronized because the async save task reads this map while other threads write it.
     */
    public static Map<String,JSONObject> player_map = Collections.synchronizedMap(new HashMap<>());
    public static Db db;

    /**
     * Runs on the async timer; save skips players whose data was never loaded.
     */
    public static void saveOnlinePlayers(){

        for (Player pl : Bukkit.getOnlinePlayers()){

            save(pl.getName());
        }
    }
    public static void setup() {

        // The config flag can turn MySQL on but never off.
        if (Config.config.getBoolean(sqlStrings[constants[0]])) mysql_enable = true;

        db = mysql_enable ? Db.use(SimpleLib.getConnectionPoolHandler().dataSource) : createSQLite();

        try {

            // Table creation. The second statement runs only on MySQL; a failure aborts setup with
            // a RuntimeException.
            db.execute(sqlStrings[constants[3]] + table + sqlStrings[constants[4]], new Object[]{});
            if(mysql_enable) db.execute(sqlStrings[constants[5]] + table + sqlStrings[constants[6]], new Object[]{});
        }catch (SQLException e){

            throw new RuntimeException(e);
        }

        selectOnlinePlayers();
        // The first run is 1200 ticks after setup and then every 1200 ticks, which is 60 seconds
        // at 20 ticks per second.
        Bukkit.getScheduler().runTaskTimerAsynchronously(Main.instance,DataBase::saveOnlinePlayers,1200L,1200L);
    }
    public static boolean exist(String name){
        try {
            // True when the lookup by name returns at least one row.
            return 0 != db.query(sqlStrings[constants[19]] + table + sqlStrings[constants[20]], new Object[]{name}).size();
        }catch (SQLException e){

            Main.instance.getLogger().warning(sqlStrings[constants[21]]);
            throw new RuntimeException(e);
        }
    }
    /**
     * Players absent from player_map are skipped, so nothing is written for them.
     */
    public static void save(String name){
        if (!player_map.containsKey(name)) return;

        // The JSON text is built before the lock is taken, so the lock covers only the database
        // write.
        String data = player_map.get(name).toJSONString(new JSONWriter.Feature[constants[0]]);
        lock.lock();
        try {
            db.execute(sqlStrings[constants[7]] + table + sqlStrings[constants[8]], new Object[]{name,data});
        }catch (SQLException e){

            Main.instance.getLogger().warning(sqlStrings[constants[9]]);
            throw new RuntimeException(e);
        }finally {
            lock.unlock();
        }

    }
    public static void selectOnlinePlayers(){

        for (Player pl : Bukkit.getOnlinePlayers()){

            select(pl.getName());
        }
    }
    /**
     * With no row the map is left as it was. Otherwise the first row's column is parsed and
     * replaces any existing entry for the name.
     */
    public static void select(String name){
        try {
            List<Entity> list = db.query(sqlStrings[constants[10]] + table + sqlStrings[constants[11]], name);
            if (0 ==list.size()) return;

            String data = list.get(constants[0]).getStr(sqlStrings[constants[12]]);
            player_map.put(name, JSONObject.parseObject(data));
        }catch (SQLException e){

            Main.instance.getLogger().warning(sqlStrings[constants[13]]);
            throw new RuntimeException(e);
        }
    }

    public static void delete(String name){
        try {
            // Removes only the database row; player_map is not changed.
            db.execute(sqlStrings[constants[14]] + table + sqlStrings[constants[15]], new Object[]{name});
        }catch (SQLException e){

            Main.instance.getLogger().warning(sqlStrings[constants[16]]);
            throw new RuntimeException(e);
        }
    }


    public static List<Entity> selectAll(){
        try {
            // Returns every row of the table, unfiltered.
            return db.query(sqlStrings[constants[22]] + table, new Object[]{});
        }catch (SQLException e){

            throw new RuntimeException(e);
        }
    }
    /**
     * Shared cache and recursive triggers are both switched on. The URL is a prefix, the plugin
     * data folder path and a suffix joined in that order.
     */
    private static Db createSQLite(){
        SQLiteConfig config = new SQLiteConfig();

        config.setSharedCache(constants[1] != 0);
        config.enableRecursiveTriggers(constants[1] != 0);
        SQLiteDataSource sds = new SQLiteDataSource(config);

        sds.setUrl(sqlStrings[constants[1]] + plugin.getDataFolder() + sqlStrings[constants[2]]);
        return Db.use(sds);
    }
    public static List<String> keys(){
        try {
            // Takes one column from each row, in the order the query returns them; an empty table
            // gives an empty list.
            List<Entity> list = db.query(sqlStrings[constants[17]] + table, new Object[]{});
            List<String> listKeys = new ArrayList<>();

            for (Entity entity : list){

                listKeys.add(entity.getStr(sqlStrings[constants[18]]));
            }
            return listKeys;
        }catch (SQLException e){

            throw new RuntimeException(e);
        }
    }
}
