// Stand-in for the Bukkit API (the Minecraft server is a host program, not rebuilt here): only what HZRing calls.
package org.bukkit.command;

/** A command named in a plugin's plugin.yml. */
public class PluginCommand extends Command {
    private CommandExecutor executor;

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    /** Used by the stand-in host: runs the executor, or says that the plugin set none. */
    public void execute(CommandSender sender, String label, String[] args) {
        if (executor == null) {
            sender.sendMessage("/" + label + " has no executor.");
            return;
        }
        executor.onCommand(sender, this, label, args);
    }
}
