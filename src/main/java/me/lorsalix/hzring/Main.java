/*
 * Bootstraps the plugin: a static initializer fills a small int table and a string table, init()
 * publishes the instance, registers the player listener and the hzring command, loads config and
 * starts database setup on an async task, and onDisable() saves online players. Static setup runs
 * before init(), and init() fills the static instance field.
 */
package me.lorsalix.hzring;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import me.lorsalix.hzring.command.CommandMain;
import me.lorsalix.hzring.data.DataBase;
import me.lorsalix.hzring.listeners.PlayerListener;
import me.lorsalix.hzring.unit.Config;
import me.lorsalix.lib.BasePlugin;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public final class Main extends BasePlugin {
    /**
     * Assigned in init(), so it stays null until then; other classes read it to schedule Bukkit
     * tasks against this plugin.
     */
    public static JavaPlugin instance;

    private static int[] intConstants;
    private static String[] strings;
    static {
        initIntConstants();
        initStrings();
    }

    @Override
    public void init() {
        instance = this;
        Bukkit.getPluginManager().registerEvents(new PlayerListener(), this);
        getCommand("hzring").setExecutor(new CommandMain());
        Config.LoadConfig();
        // Setup runs off the main thread, so listener or command code may execute before
        // DataBase.setup() has finished.
        Bukkit.getScheduler().runTaskAsynchronously(this, setupDataBaseTask(this));
    }

    @Override
    public void onDisable() {
        // Runs synchronously during shutdown, so the save finishes before the plugin is unloaded.
        DataBase.saveOnlinePlayers();
    }

    private void setupDataBase() {
        DataBase.setup();
    }

    // Wraps setupDataBase() as a Runnable
    private static Runnable setupDataBaseTask(Main main) {
        return () -> main.setupDataBase();
    }

    /**
     * Must run before initStrings(), which reads indices 0 and 1; the static block keeps that
     * order.
     */
    private static void initIntConstants() {
        intConstants = new int[2];
        intConstants[0] = 0;
        intConstants[1] = 1;
    }
    private static void initStrings() {
        strings = new String[intConstants[1]];
        strings[intConstants[0]] = decryptString("", "");
    }
    private static boolean isLessThan(int a, int b) {
        return a < b;
    }
    /**
     * Base64-decodes the input as UTF-8, then XORs each char with the key char at keyIndex modulo
     * key length, cycling the key: with a 3-char key, chars 0 to 4 use key chars 0, 1, 2, 0, 1.
     */
    private static String decryptString(String encryptedText, String key) {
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
}
