// Small working replacement for the maker's library me.lorsalix.lib (not served by a registry), written from its callers.
package me.lorsalix.lib.util;

import me.lorsalix.lib.util.handle.ColorUtil;

import org.bukkit.command.CommandSender;

public class SimpleLogger {
    /** Sends the message with {0}, {1}, ... filled in by the arguments and its & colour codes turned into colours. */
    public static void sendDef(CommandSender sender, String message, Object... args) {
        for (int i = 0; i < args.length; i++) {
            message = message.replace("{" + i + "}", String.valueOf(args[i]));
        }
        sender.sendMessage(ColorUtil.replaceColor(message));
    }
}
