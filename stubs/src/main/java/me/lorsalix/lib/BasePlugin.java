// Small working replacement for the maker's library me.lorsalix.lib (not served by a registry), written from its callers.
package me.lorsalix.lib;

import org.bukkit.plugin.java.JavaPlugin;

/** A plugin that starts in init(). */
public abstract class BasePlugin extends JavaPlugin {
    public abstract void init();

    @Override
    public void onEnable() {
        init();
    }
}
