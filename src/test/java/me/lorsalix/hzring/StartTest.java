/*
 * Runs the plugin end to end on a StandInServer: start() adds a log handler to the Bukkit logger,
 * then loads the plugin from target/classes and enables it in a temporary plugins folder. The four
 * tests run in their @Order and share the server, the config file, the online players and the log
 * records, so each one depends on what the earlier ones left. Failures inside the plugin are not
 * thrown to the test; they are found as logged records whose stack trace holds a given class or
 * method.
 */
package me.lorsalix.hzring;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson2.JSONObject;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import me.lorsalix.hzring.data.DataBase;
import me.lorsalix.hzring.inventory.HZRingPage;
import me.lorsalix.hzring.listeners.PlayerListener;
import me.lorsalix.hzring.unit.Config;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.event.Event;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** The plugin as the stand-in server loads it: plugin.yml, the main class, onLoad, onEnable; onDisable last. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StartTest {
    @TempDir
    static Path plugins;
    static StandInServer server;
    static File config;
    /** What the server logs: a plugin's exceptions, with the thread that threw them. */
    static final List<LogRecord> records = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        // Added before the server loads so no record is missed; publish may run on any thread that
        // logs, hence the CopyOnWriteArrayList.
        Bukkit.getLogger().addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                records.add(record);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        server = new StandInServer(plugins.toFile());
        // Reads the main build's output, so the classes and plugin.yml must be compiled before
        // this test runs.
        server.load(new File("target/classes"));
        server.enable();
        config = plugins.resolve("HZRing/config.yml").toFile();
    }

    @Test
    @Order(1)
    void startRegistersTheListenerAndTheCommandAndSavesTheDefaultConfig() throws Exception {
        // Each of the three event types must have a PlayerListener among its registered listeners;
        // the event name labels a failure.
        for (Class<? extends Event> event : List.of(PlayerJoinEvent.class, PlayerQuitEvent.class, PlayerInteractEvent.class)) {
            assertTrue(Bukkit.getPluginManager().getRegisteredListeners(event).stream().anyMatch(PlayerListener.class::isInstance), event.getSimpleName());
        }
        assertTrue(config.isFile());
        // Deleting first shows that the reload writes the file again rather than finding the one
        // written at enable.
        assertTrue(config.delete());
        server.handle("hzring reload");
        assertTrue(config.isFile(), "/hzring reload runs CommandMain.reload, which saves the default config again");
    }

    @Test
    @Order(2)
    void reloadIsForOpsOnly() throws Exception {
        // Relies on the first test having left the config file in place.
        assertTrue(config.delete());
        // Alex is not an op, so his reload must leave the file missing; Steve joins as an op and
        // his reload must write it.
        server.handle("join Alex");
        server.handle("Alex: /hzring reload");
        assertFalse(config.exists());
        server.handle("join Steve op");
        server.handle("Steve: /hzring reload");
        assertTrue(config.isFile());
    }

    @Test
    @Order(3)
    void rightClickWithTheRingAndOpenBuildThePageOnTheServerThread() throws Exception {
        server.handle("join Steve");
        // A plain STONE with empty meta, so the STONE put in slot 0, which the main hand holds, is
        // similar to the ring.
        Config.space_ring = new ItemStack(Material.STONE);
        Bukkit.getPlayer("Steve").getInventory().setItem(0, new ItemStack(Material.STONE));
        for (String line : List.of("use Steve", "Steve: /hzring open")) {
            // Cleared for each line, so the assertion sees only the records that this line caused.
            records.clear();
            server.handle(line);
            // the page stops at its first hidden config key, but must get there on the thread that runs the server
            assertTrue(records.stream().anyMatch(record -> record.getThrown() != null && record.getLongThreadID() == Thread.currentThread().getId()
                    && Arrays.stream(record.getThrown().getStackTrace())
                    .anyMatch(frame -> frame.getClassName().equals(HZRingPage.class.getName()))), line);
        }
    }

    @Test
    @Order(4)
    void stopRunsOnDisableWhichSavesTheOnlinePlayers() throws Exception {
        // Steve must be online when the server stops for his data to be among the players saved.
        server.handle("join Steve");
        records.clear();
        // Gives Steve an entry keyed by his name, so the save has data to write.
        DataBase.player_map.put("Steve", new JSONObject());
        // Stopping runs onDisable; the assertion below looks for a saveOnlinePlayers frame in a
        // logged exception.
        server.stop();
        // with no database set up (the start stops at a hidden string first), saving Steve's data fails in DataBase.save
        assertTrue(records.stream().anyMatch(record -> record.getThrown() != null && Arrays.stream(record.getThrown().getStackTrace())
                .anyMatch(frame -> frame.getMethodName().equals("saveOnlinePlayers"))));
    }
}
