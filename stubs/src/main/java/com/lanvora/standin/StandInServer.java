// Stand-in for a Minecraft server, not the real thing: it does the host's part for a plug-in and no
// more. It loads each jar in plugins/ from its plugin.yml, has one world named "world" with one
// player in it, runs the scheduler's tasks on each tick and reads commands from standard input.
package com.lanvora.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.DoubleSummaryStatistics;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.ToDoubleFunction;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.yaml.snakeyaml.Yaml;

public class StandInServer {
    /** The one player, who records every message sent to it and shows it without colour codes. */
    public static final class StandInPlayer implements Player {
        private final List<String> messages = new ArrayList<>();
        private Location location;

        private StandInPlayer(Location location) {
            this.location = location;
        }

        @Override
        public void sendMessage(String message) {
            messages.add(message);
            System.out.println(withoutColours(message));
        }

        public List<String> getMessages() {
            return messages;
        }

        @Override
        public Location getLocation() {
            return location.clone();
        }

        @Override
        public boolean teleport(Location target) {
            location = target.clone();
            return true;
        }
    }

    private static final class Task {
        private final BukkitRunnable runnable;
        private final long period;
        private long nextRun;

        private Task(BukkitRunnable runnable, long nextRun, long period) {
            this.runnable = runnable;
            this.nextRun = nextRun;
            this.period = period;
        }
    }

    private final File folder;
    private final World world = new World("world");
    private final StandInPlayer player = new StandInPlayer(new Location(world, 0, 64, 0));
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    /** A server whose plug-ins live in folder/plugins. */
    public StandInServer(File folder) {
        this.folder = folder;
        Bukkit.setServer(this);
    }

    public World getWorld(String name) {
        return world.getName().equals(name) ? world : null;
    }

    public StandInPlayer getPlayer() {
        return player;
    }

    /** Loads every jar in plugins/ through a class loader of its own. */
    public void loadPlugins() throws Exception {
        File[] jars = new File(folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            loadPlugin(new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader()));
        }
    }

    /**
     * Reads plugin.yml from the loader, creates the main class it names, gives the plug-in its
     * name, its data folder plugins/name and its commands, and enables it.
     */
    public JavaPlugin loadPlugin(ClassLoader loader) throws Exception {
        Map<?, ?> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = String.valueOf(description.get("name"));
        List<String> commandNames = description.get("commands") instanceof Map<?, ?> declared
                ? declared.keySet().stream().map(String::valueOf).toList() : List.of();
        JavaPlugin plugin = (JavaPlugin) Class.forName(String.valueOf(description.get("main")), true, loader)
                .getDeclaredConstructor().newInstance();
        plugin.init(name, new File(new File(folder, "plugins"), name), commandNames);
        for (String commandName : commandNames) {
            commands.put(commandName, plugin.getCommand(commandName));
        }
        plugins.add(plugin);
        plugin.onEnable();
        return plugin;
    }

    /** Runs a command line such as "ring list"; false when no plug-in declares the command. */
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        PluginCommand command = commandOf(words);
        if (command == null) {
            return false;
        }
        command.execute(sender, words[0], arguments(words));
        return true;
    }

    /** What the command offers for the last word of a partly typed line; empty after a space. */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        PluginCommand command = commandOf(words);
        return command == null ? List.of() : command.tabComplete(sender, words[0], arguments(words));
    }

    public void schedule(BukkitRunnable runnable, long delay, long period) {
        tasks.add(new Task(runnable, currentTick + delay, period));
    }

    /** One server tick: the world's particles are cleared, then every task that is due runs. */
    public void tick() {
        currentTick++;
        world.getParticles().clear();
        tasks.removeIf(task -> task.runnable.isCancelled());
        for (Task task : new ArrayList<>(tasks)) {
            if (task.nextRun <= currentTick) {
                task.runnable.run();
                task.nextRun = currentTick + task.period;
            }
        }
    }

    public void stop() {
        plugins.forEach(JavaPlugin::onDisable);
    }

    /** The command named by the first word; its arguments are the words after it. */
    private PluginCommand commandOf(String[] words) {
        return commands.get(words[0].toLowerCase(Locale.ROOT));
    }

    private static String[] arguments(String[] words) {
        return Arrays.copyOfRange(words, 1, words.length);
    }

    private static String withoutColours(String message) {
        return message.replaceAll("§.", "");
    }

    /** The particle count, the first one's position, the range of each axis and the colours. */
    private String drawnLastTick() {
        List<World.SpawnedParticle> drawn = world.getParticles();
        if (drawn.isEmpty()) {
            return "0 particles";
        }
        Location first = drawn.get(0).location();
        StringBuilder text = new StringBuilder(String.format(Locale.ROOT, "%d particles, first at %.2f %.2f %.2f",
                drawn.size(), first.getX(), first.getY(), first.getZ()));
        text.append(range("x", drawn, Location::getX)).append(range("y", drawn, Location::getY))
                .append(range("z", drawn, Location::getZ));
        Set<String> colours = drawn.stream().map(particle -> hex(particle.color()))
                .collect(Collectors.toCollection(LinkedHashSet::new));
        return text.append(", colours ").append(String.join(" ", colours)).toString();
    }

    /** A colour as #RRGGBB. */
    public static String hex(Color color) {
        return String.format("#%02X%02X%02X", color.getRed(), color.getGreen(), color.getBlue());
    }

    private static String range(String axis, List<World.SpawnedParticle> drawn, ToDoubleFunction<Location> coordinate) {
        DoubleSummaryStatistics range = drawn.stream()
                .mapToDouble(particle -> coordinate.applyAsDouble(particle.location())).summaryStatistics();
        return String.format(Locale.ROOT, ", %s %.2f to %.2f", axis, range.getMin(), range.getMax());
    }

    /**
     * Starts in the current folder and reads the console: "/ring ..." is typed by the player,
     * "ring ..." by the console; "tp x y z", "tab line", "tick [n]" and "stop" are the server's own.
     */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
        StandInServer server = new StandInServer(new File("."));
        server.loadPlugins();
        CommandSender console = message -> System.out.println(withoutColours(message));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.equals("stop"); line = in.readLine()) {
            String[] words = line.split(" ");
            String typed = line.startsWith("tab ") ? line.substring(4) : line;
            CommandSender sender = typed.startsWith("/") ? server.player : console;
            String commandLine = typed.startsWith("/") ? typed.substring(1) : typed;
            try {
                if (line.startsWith("tab ")) {
                    System.out.println(String.join(" ", server.tabComplete(sender, commandLine)));
                } else if (words[0].equals("tp") && words.length == 4) {
                    server.player.teleport(new Location(server.world, Double.parseDouble(words[1]),
                            Double.parseDouble(words[2]), Double.parseDouble(words[3])));
                } else if (words[0].equals("tick")) {
                    for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) {
                        server.tick();
                    }
                    System.out.println(server.drawnLastTick());
                } else if (!server.dispatch(sender, commandLine)) {
                    System.out.println("Unknown command");
                }
            } catch (NumberFormatException e) {
                System.out.println("Not a number: " + e.getMessage());
            }
        }
        server.stop();
    }
}
