// The stand-in server (the Minecraft server is a host program, not rebuilt here): loads each plugin jar in plugins/
// by its plugin.yml, calls onLoad and onEnable, then reads console lines until "stop" or the end of input:
//   join NAME [op] | quit NAME | use NAME (right-click with the main-hand item) | NAME: /COMMAND ARGS | COMMAND ARGS | stop
// It prints what players are sent, logs what a plugin throws and goes on, and after each line runs the tasks for its main
// thread and waits for the one-shot tasks.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer {
    private static final Logger logger = Bukkit.getLogger();

    private final File pluginsFolder;
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public boolean isOp() {
            return true;
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public void sendMessage(String message) {
            System.out.println("[CONSOLE] " + message);
        }
    };

    public StandInServer(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
        StandInServer server = new StandInServer(new File("plugins"));
        File[] jars = server.pluginsFolder.listFiles((folder, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            try {
                server.load(jar);
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Could not load " + jar, e);
            }
        }
        server.enable();
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        for (String line = console.readLine(); line != null && !line.trim().equals("stop"); line = console.readLine()) {
            server.handle(line.trim());
        }
        server.stop();
    }

    /** Loads a plugin jar, or a folder laid out like one, by its plugin.yml: name, main and commands. */
    public JavaPlugin load(File file) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[]{file.toURI().toURL()}, getClass().getClassLoader());
        URL descriptionFile = loader.findResource("plugin.yml");
        if (descriptionFile == null) {
            throw new IllegalArgumentException(file + " holds no plugin.yml");
        }
        ConfigurationSection description;
        try (InputStream in = descriptionFile.openStream()) {
            description = new ConfigurationSection(new Yaml().<Map<?, ?>>load(in));
        }
        String name = description.getString("name");
        logger.info("Loading " + name);
        Map<String, PluginCommand> pluginCommands = new HashMap<>();
        ConfigurationSection commandSection = description.getConfigurationSection("commands");
        if (commandSection != null) {
            for (String command : commandSection.getKeys(false)) {
                // Only the keys under commands count here; unlike Bukkit, which also registers
                // each command's aliases from plugin.yml, this stub ignores aliases and the other
                // command settings.
                pluginCommands.put(command.toLowerCase(), new PluginCommand());
            }
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getString("main")).getDeclaredConstructor().newInstance();
        plugin.initialize(name, new File(pluginsFolder, name), pluginCommands);
        // A command name that an earlier plugin declared is overwritten here, so the last loaded
        // plugin gets it; Bukkit keeps the first and gives the later one only its plugin-name
        // prefix.
        commands.putAll(pluginCommands);
        plugins.add(plugin);
        return plugin;
    }

    /** Calls onLoad of every plugin, then onEnable. */
    public void enable() {
        for (JavaPlugin plugin : plugins) {
            run("loading " + plugin.getName(), plugin::onLoad);
        }
        for (JavaPlugin plugin : plugins) {
            logger.info("Enabling " + plugin.getName());
            run("enabling " + plugin.getName(), plugin::onEnable);
        }
    }

    /** Calls onDisable of every plugin. */
    public void stop() {
        // Plugins are disabled in load order and keep their listeners and scheduled tasks; Bukkit
        // disables them in reverse order, cancels each one's tasks and unregisters its listeners.
        for (JavaPlugin plugin : plugins) {
            logger.info("Disabling " + plugin.getName());
            run("disabling " + plugin.getName(), plugin::onDisable);
        }
    }

    /** Handles one console line, then runs the main thread's tasks and waits for the one-shot tasks that it started. */
    public void handle(String line) throws InterruptedException {
        String[] words = line.split("\\s+");
        String name = words.length > 1 ? words[1] : "";
        int colon = line.indexOf(": /");
        try {
            switch (words[0]) {
                case "join" -> {
                    if (name.isEmpty()) {
                        throw new IllegalArgumentException("Usage: join NAME [op]");
                    }
                    Player player = new Player(name, words.length > 2 && words[2].equals("op"));
                    Bukkit.setOnline(player, true);
                    logger.info(name + " joined the game");
                    Bukkit.getPluginManager().callEvent(new PlayerJoinEvent(player));
                }
                case "quit" -> {
                    Player player = online(name);
                    Bukkit.getPluginManager().callEvent(new PlayerQuitEvent(player));
                    Bukkit.setOnline(player, false);
                    logger.info(name + " left the game");
                }
                case "use" -> Bukkit.getPluginManager().callEvent(new PlayerInteractEvent(online(name)));
                default -> {
                    if (colon > 0) {
                        dispatch(online(line.substring(0, colon)), line.substring(colon + 3));
                    } else if (!line.isEmpty()) {
                        dispatch(console, line);
                    }
                }
            }
        } catch (IllegalArgumentException e) {
            logger.warning(e.getMessage());
        }
        Bukkit.getScheduler().awaitTasks();
    }

    private static Player online(String name) {
        Player player = Bukkit.getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException("No player named " + name + " is online");
        }
        return player;
    }

    private void dispatch(CommandSender sender, String commandLine) {
        // Splitting on runs of whitespace drops empty arguments, whereas Bukkit splits on single
        // spaces, so two spaces in a row give it an empty argument.
        String[] words = commandLine.split("\\s+");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command: /" + words[0]);
            return;
        }
        logger.info(sender.getName() + " issued server command: /" + commandLine);
        run("running /" + commandLine, () -> command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length)));
    }

    private static void run(String what, Runnable action) {
        try {
            action.run();
        } catch (RuntimeException | Error e) {
            logger.log(Level.SEVERE, "Error while " + what, e);
        }
    }
}
