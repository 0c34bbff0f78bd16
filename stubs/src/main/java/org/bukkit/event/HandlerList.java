// Stand-in for the Bukkit API (the Minecraft server is a host program, not rebuilt here): only what HZRing calls.
package org.bukkit.event;

import org.bukkit.Bukkit;

public class HandlerList {
    /** Unregisters every handler of the listener: it gets no more events. */
    public static void unregisterAll(Listener listener) {
        Bukkit.getPluginManager().unregisterEvents(listener);
    }
}
