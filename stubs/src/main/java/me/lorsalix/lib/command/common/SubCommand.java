// Small working replacement for the maker's library me.lorsalix.lib (not served by a registry), written from its callers.
package me.lorsalix.lib.command.common;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import me.lorsalix.lib.anntation.command.CommandPart;
import me.lorsalix.lib.util.SimpleLogger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** A command whose parts are its @CommandPart methods: "/cmd NAME ..." calls the part NAME. */
public abstract class SubCommand implements CommandExecutor {
    protected CommandSender sender;
    /** The sender when it is a player, else null. */
    protected Player player;
    /** All the arguments, the part's name first. */
    protected String[] args;

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        for (Method method : getClass().getMethods()) {
            CommandPart part = method.getAnnotation(CommandPart.class);
            if (part == null || args.length == 0 || !method.getName().equalsIgnoreCase(args[0])) {
                continue;
            }
            if (part.needAdmin() && !sender.isOp()) {
                SimpleLogger.sendDef(sender, "&cOnly ops may use /{0} {1}.", label, method.getName());
            } else if (!part.canConsole() && !(sender instanceof Player)) {
                SimpleLogger.sendDef(sender, "&cOnly players may use /{0} {1}.", label, method.getName());
            } else {
                this.sender = sender;
                this.player = sender instanceof Player ? (Player) sender : null;
                this.args = args;
                try {
                    method.invoke(this);
                } catch (InvocationTargetException e) {
                    throw new IllegalStateException("/" + label + " " + method.getName() + " failed", e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
            return true;
        }
        for (Method method : getClass().getMethods()) {
            CommandPart part = method.getAnnotation(CommandPart.class);
            if (part != null) {
                SimpleLogger.sendDef(sender, "&e/{0} {1} {2}&7 {3}", label, method.getName(), part.args(), part.describe());
            }
        }
        return true;
    }
}
