// Stand-in for the Bukkit API: the base of a plug-in's main class. The stand-in server creates it
// from the class that plugin.yml names and calls init before onEnable.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;

public abstract class JavaPlugin {
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private String name;
    private File dataFolder;

    /** Gives the plug-in its name, its data folder and the commands its plugin.yml declares. */
    public final void init(String name, File dataFolder, List<String> commandNames) {
        this.name = name;
        this.dataFolder = dataFolder;
        for (String commandName : commandNames) {
            commands.put(commandName, new PluginCommand(commandName, this));
        }
    }

    public Logger getLogger() {
        return Logger.getLogger(name);
    }

    public File getDataFolder() {
        return dataFolder;
    }

    /** The command of that name from plugin.yml, or null when plugin.yml does not declare it. */
    public PluginCommand getCommand(String commandName) {
        return commands.get(commandName);
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }
}
