// Stand-in for the Bukkit API: a player, who can type commands and be moved.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
    Location getLocation();

    boolean teleport(Location location);
}
