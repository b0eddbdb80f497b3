// Stand-in for the Bukkit API: only the members the plug-in calls, answered by the stand-in server.
package org.bukkit;

import com.lanvora.standin.StandInServer;

public final class Bukkit {
    private static StandInServer server;

    private Bukkit() {
    }

    public static StandInServer getServer() {
        return server;
    }

    public static void setServer(StandInServer newServer) {
        server = newServer;
    }

    /** The server's world of that name, or null when it has none. */
    public static World getWorld(String name) {
        return server.getWorld(name);
    }
}
