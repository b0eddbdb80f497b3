/*
 * Runs a server plugin that draws colored dust-particle rings around points in the world and keeps
 * them in rings.yml across restarts. onEnable reads the file and starts one repeating task per
 * saved ring. The /ring command handlers then create, move, retune or cancel those tasks through
 * the activeRings map, keyed by id, and each command that changes a ring rewrites the whole file
 * at once. Each ParticleRing task redraws its circle plus an optional star or spiral every tick,
 * advancing a rotation angle that all of its shapes add to their own angles. onDisable saves once
 * more and then cancels every task.
 */
package com.lanvora.plugin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Serves as the /ring command executor, through JavaPlugin's onCommand, and as its tab completer.
 * All state lives in the two maps and the two YAML fields below, and only lifecycle and command
 * callbacks in this class touch them.
 */
public final class FancyRings extends JavaPlugin implements TabCompleter {

    /**
     * Maps id to running task and is what saveRings, list and completion read. Keys are
     * case-sensitive, so 'Gate' and 'gate' can coexist, while tab completion matches them ignoring
     * case.
     */
    private final Map<String, ParticleRing> activeRings = new HashMap<>();
    /**
     * Named colors accepted by /ring create instead of a hex code. Keys are lowercase, and input
     * is lowercased before lookup.
     */
    private final Map<String, Color> presetColors = new HashMap<>();
    /**
     * Backing file and its parsed form, both set in setupDataFile, which must run before loadRings
     * or saveRings use ringsData.
     */
    private File ringsDataFile;
    private FileConfiguration ringsData;

    /**
     * Decides what run() draws inside the circle: nothing, a ten-vertex star, or a rising spiral.
     * The file stores the constant's name, so renaming a constant makes old entries fall back to
     * RING_ONLY on load.
     */
    private enum ParticleShape {
        RING_ONLY,
        PENTAGRAM,
        SPIRAL
    }

    /**
     * The data file must be set up before loadRings reads it. The logged count covers only rings
     * that loaded, because skipped entries never enter activeRings.
     */
    @Override
    public void onEnable() {
        // Initialize preset colors
        initializePresets();

        // Setup data file
        setupDataFile();

        // Load existing rings
        loadRings();

        // Register tab completer
        getCommand("ring").setTabCompleter(this);

        // activeRings is empty before loadRings, so this number is exactly the rings restored from
        // the file.
        getLogger().info("RingsOfHeartfall has been enabled with " + activeRings.size() + " saved rings!");
    }

    /**
     * Saving comes before the cancel loop and clear because saveRings writes whatever activeRings
     * holds; clearing first would write an empty file.
     */
    @Override
    public void onDisable() {
        // Save all active rings before disabling
        saveRings();

        // Stop all running scheduled tasks
        for (ParticleRing ring : activeRings.values()) {
            ring.cancel();
        }
        activeRings.clear();
        getLogger().info("RingsOfHeartfall has been disabled!");
    }

    private void setupDataFile() {
        // Creates the plugin folder and an empty rings.yml on first run so the load below finds a
        // file. If loading fails, ringsData stays an empty configuration, so no rings start and
        // the next save writes only rings created afterwards.
        ringsDataFile = new File(getDataFolder(), "rings.yml");
        if (!ringsDataFile.exists()) {
            try {
                ringsDataFile.getParentFile().mkdirs();
                ringsDataFile.createNewFile();
            } catch (IOException e) {
                getLogger().severe("Could not create rings.yml file!");
                e.printStackTrace();
            }
        }
        ringsData = new YamlConfiguration();
        // Ids are single command arguments and never hold a space. With a space as the path
        // separator, an id that holds a dot stays one top-level key when saved and loaded.
        ringsData.options().pathSeparator(' ');
        try {
            ringsData.load(ringsDataFile);
        } catch (IOException | InvalidConfigurationException e) {
            getLogger().severe("Could not load rings.yml file!");
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the whole file from activeRings on every call. Removing every top-level key first
     * drops the ids of deleted rings, then each ring gets a fresh section. With the space
     * separator set in setupDataFile, keys such as 'color r' nest as r, g and b under a 'color'
     * section, and loadRings reads them back through the same paths.
     */
    private void saveRings() {
        // Clear existing data
        for (String key : ringsData.getKeys(false)) {
            ringsData.set(key, null);
        }

        // Save all active rings
        for (Map.Entry<String, ParticleRing> entry : activeRings.entrySet()) {
            String id = entry.getKey();
            ParticleRing ring = entry.getValue();

            ConfigurationSection section = ringsData.createSection(id);
            // getLocation returns a copy, so reading it here never disturbs the running task.
            Location loc = ring.getLocation();
            section.set("world", loc.getWorld().getName());
            section.set("x", loc.getX());
            section.set("y", loc.getY());
            section.set("z", loc.getZ());
            section.set("diameter", ring.getDiameter());
            section.set("color r", ring.getColor().getRed());
            section.set("color g", ring.getColor().getGreen());
            section.set("color b", ring.getColor().getBlue());
            section.set("rotating", ring.isRotating());
            section.set("rotationSpeed", ring.getRotationSpeed());
            // The enum constant name is stored so loadRings can restore it with valueOf.
            section.set("shape", ring.getShape().name());
        }

        // Save to file
        try {
            // An I/O failure is only logged; the rings in memory keep running and the next save
            // tries again.
            ringsData.save(ringsDataFile);
            getLogger().info("Saved " + activeRings.size() + " rings!");
        } catch (IOException e) {
            getLogger().severe("Could not save rings data!");
            e.printStackTrace();
        }
    }

    /**
     * Starts a task for every section in the file. A missing world skips the ring. Any other
     * exception, such as a color value outside 0 to 255 making fromRGB throw, is caught per ring
     * so one bad entry doesn't stop the rest. Missing numbers read as 0, while missing rotating
     * and rotationSpeed default to true and 0.05, matching a newly created ring.
     */
    private void loadRings() {
        int loaded = 0;
        int failed = 0;

        for (String id : ringsData.getKeys(false)) {
            try {
                ConfigurationSection section = ringsData.getConfigurationSection(id);
                // A top-level key holding a plain value instead of a section is ignored without
                // counting as a failure.
                if (section == null) continue;

                // Get world
                String worldName = section.getString("world");
                if (Bukkit.getWorld(worldName) == null) {
                    getLogger().warning("World '" + worldName + "' not found for ring '" + id + "', skipping...");
                    failed++;
                    continue;
                }

                // Yaw and pitch stay zero here, unlike rings made in-game, which keep the
                // creator's facing for tp.
                Location location = new Location(
                        Bukkit.getWorld(worldName),
                        section.getDouble("x"),
                        section.getDouble("y"),
                        section.getDouble("z")
                );

                double diameter = section.getDouble("diameter");
                Color color = Color.fromRGB(
                        section.getInt("color r"),
                        section.getInt("color g"),
                        section.getInt("color b")
                );

                ParticleRing ring = new ParticleRing(location, diameter, color, id);
                ring.setRotating(section.getBoolean("rotating", true));
                ring.setRotationSpeed(section.getDouble("rotationSpeed", 0.05));

                // Load shape
                String shapeName = section.getString("shape", "RING_ONLY");
                try {
                    // valueOf throws IllegalArgumentException for an unknown name, so a
                    // hand-edited or outdated shape falls back to a plain ring instead of failing
                    // the entry.
                    ring.setShape(ParticleShape.valueOf(shapeName));
                } catch (IllegalArgumentException e) {
                    ring.setShape(ParticleShape.RING_ONLY);
                }

                // Delay 0 and period 1 draw the ring on the first tick and then on every server
                // tick. The task must also go into activeRings, or delete and onDisable could
                // never cancel it.
                ring.runTaskTimer(this, 0L, 1L);
                activeRings.put(id, ring);
                loaded++;
            } catch (Exception e) {
                getLogger().warning("Failed to load ring '" + id + "': " + e.getMessage());
                failed++;
            }
        }

        // Each summary is logged only when its count is nonzero, so an empty file logs nothing
        // here.
        if (loaded > 0) {
            getLogger().info("Loaded " + loaded + " rings successfully!");
        }
        if (failed > 0) {
            getLogger().warning("Failed to load " + failed + " rings.");
        }
    }

    /**
     * Fixed color table for /ring create. Its keys also feed the help text and tab completion, so
     * an entry added here appears in all three places.
     */
    private void initializePresets() {
        presetColors.put("red", Color.fromRGB(255, 0, 0));
        presetColors.put("green", Color.fromRGB(0, 255, 0));
        presetColors.put("blue", Color.fromRGB(0, 0, 255));
        presetColors.put("yellow", Color.fromRGB(255, 255, 0));
        presetColors.put("purple", Color.fromRGB(128, 0, 128));
        presetColors.put("orange", Color.fromRGB(255, 165, 0));
        presetColors.put("pink", Color.fromRGB(255, 192, 203));
        presetColors.put("cyan", Color.fromRGB(0, 255, 255));
        presetColors.put("white", Color.fromRGB(255, 255, 255));
        presetColors.put("black", Color.fromRGB(0, 0, 0));
    }

    /**
     * Suggests by argument position: subcommands first, then a color, preset type or existing ring
     * id, then sample diameters, then an '<id>' placeholder. Text is prefix-matched ignoring case,
     * so 'ro' as the first argument leaves only 'rotate'. The numeric lists use plain startsWith,
     * so '1' keeps '10' and '15'.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();

        if (args.length == 1) {
            completions.addAll(Arrays.asList("create", "delete", "list", "tp", "rotate", "height", "speed", "info", "preset", "center"));
            return completions.stream()
                    .filter(s -> s.toLowerCase().startsWith(args[0].toLowerCase()))
                    .collect(Collectors.toList());
        }

        if (args.length == 2) {
            if (args[0].equalsIgnoreCase("create")) {
                completions.addAll(presetColors.keySet());
                // '#RRGGBB' is a literal hint that shows the expected format; typed as is, it
                // fails the hex check in handleCreate.
                completions.add("#RRGGBB");
                return completions.stream()
                        .filter(s -> s.toLowerCase().startsWith(args[1].toLowerCase()))
                        .collect(Collectors.toList());
            } else if (args[0].equalsIgnoreCase("preset")) {
                return Arrays.asList("demon", "portal").stream()
                        .filter(s -> s.toLowerCase().startsWith(args[1].toLowerCase()))
                        .collect(Collectors.toList());
            } else if (args[0].equalsIgnoreCase("delete") || args[0].equalsIgnoreCase("tp") ||
                    args[0].equalsIgnoreCase("rotate") || args[0].equalsIgnoreCase("height") ||
                    args[0].equalsIgnoreCase("speed") || args[0].equalsIgnoreCase("info") ||
                    args[0].equalsIgnoreCase("center")) {
                // Ids come from the live map, so only rings that are currently running are
                // suggested.
                return activeRings.keySet().stream()
                        .filter(s -> s.toLowerCase().startsWith(args[1].toLowerCase()))
                        .collect(Collectors.toList());
            }
        }

        if (args.length == 3 && args[0].equalsIgnoreCase("create")) {
            return Arrays.asList("3", "5", "10", "15", "20").stream()
                    .filter(s -> s.startsWith(args[2]))
                    .collect(Collectors.toList());
        }

        if (args.length == 3 && args[0].equalsIgnoreCase("preset")) {
            return Arrays.asList("5", "10", "15", "20", "25").stream()
                    .filter(s -> s.startsWith(args[2]))
                    .collect(Collectors.toList());
        }

        if (args.length == 4 && (args[0].equalsIgnoreCase("create") || args[0].equalsIgnoreCase("preset"))) {
            // The fourth argument is a free-form id, so only a placeholder is offered.
            return Collections.singletonList("<id>");
        }

        // Any other position returns the still-empty list, which shows no suggestions.
        return completions;
    }

    /**
     * Returns true for every sender, even on errors or a console sender, so the server never adds
     * its usage line to these messages. It returns false only for a command name other than ring.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage("§cOnly players can use this command!");
            return true;
        }

        Player player = (Player) sender;

        if (command.getName().equalsIgnoreCase("ring")) {
            if (args.length == 0) {
                sendHelpMessage(player);
                return true;
            }

            // Subcommand names match ignoring case, but ids in later arguments are used exactly as
            // typed.
            switch (args[0].toLowerCase()) {
                case "create":
                    return handleCreate(player, args);
                case "preset":
                    return handlePreset(player, args);
                case "delete":
                    return handleDelete(player, args);
                case "list":
                    return handleList(player);
                case "tp":
                    return handleTeleport(player, args);
                case "center":
                    return handleCenter(player, args);
                case "rotate":
                    return handleRotate(player, args);
                case "height":
                    return handleHeight(player, args);
                case "speed":
                    return handleSpeed(player, args);
                case "info":
                    return handleInfo(player, args);
                default:
                    player.sendMessage("§cUnknown subcommand. Use /ring for help.");
                    return true;
            }
        }

        return false;
    }

    private void sendHelpMessage(Player player) {
        player.sendMessage("§6§l=== Rings of Heartfall ===");
        player.sendMessage("§e/ring create <color> <diameter> <id> §7- Create a ring");
        player.sendMessage("§e/ring preset <type> <diameter> <id> §7- Create a preset ring");
        player.sendMessage("§e/ring delete <id> §7- Delete a ring");
        player.sendMessage("§e/ring list §7- List all active rings");
        player.sendMessage("§e/ring tp <id> §7- Teleport to a ring");
        player.sendMessage("§e/ring center <id> §7- Move ring to your location");
        player.sendMessage("§e/ring rotate <id> <on|off> §7- Toggle rotation");
        player.sendMessage("§e/ring height <id> <y> §7- Set ring height");
        player.sendMessage("§e/ring speed <id> <speed> §7- Set rotation speed");
        player.sendMessage("§e/ring info <id> §7- Get ring information");
        player.sendMessage("§7Colors: hex codes or " + String.join(", ", presetColors.keySet()));
        player.sendMessage("§7Presets: demon, portal");
    }

    /**
     * Validates color, then diameter, then id uniqueness, stopping at the first error so bad input
     * creates nothing. The ring is centered exactly where the player stands, feet height included.
     */
    private boolean handleCreate(Player player, String[] args) {
        if (args.length != 4) {
            player.sendMessage("§cUsage: /ring create <color> <diameter> <id>");
            return true;
        }

        String colorInput = args[1];
        String diameterStr = args[2];
        String id = args[3];

        // Parse color
        Color color;
        // Preset names are tried before hex parsing; lookup lowercases the input, so 'RED' and
        // 'Red' both work.
        if (presetColors.containsKey(colorInput.toLowerCase())) {
            color = presetColors.get(colorInput.toLowerCase());
        } else {
            // Try to parse hex code
            if (!colorInput.matches("^#?[0-9A-Fa-f]{6}$")) {
                player.sendMessage("§cInvalid color! Use a hex code (#RRGGBB) or preset: " + String.join(", ", presetColors.keySet()));
                return true;
            }
            if (colorInput.startsWith("#")) {
                colorInput = colorInput.substring(1);
            }
            // Splits the 24-bit value into channels. For example, '#FF8800' gives 0xFF8800, so r =
            // 255, g = 0x88 = 136, b = 0.
            int rgb = Integer.parseInt(colorInput, 16);
            int r = (rgb >> 16) & 0xFF;
            int g = (rgb >> 8) & 0xFF;
            int b = rgb & 0xFF;
            color = Color.fromRGB(r, g, b);
        }

        // Parse diameter
        double diameter;
        try {
            diameter = Double.parseDouble(diameterStr);
            // Zero, negatives and anything above 50 are refused; 50 itself is allowed.
            if (diameter <= 0 || diameter > 50) {
                player.sendMessage("§cDiameter must be between 0 and 50!");
                return true;
            }
        } catch (NumberFormatException e) {
            player.sendMessage("§cInvalid diameter! Must be a number.");
            return true;
        }

        // Check if ID already exists
        if (activeRings.containsKey(id)) {
            player.sendMessage("§cA ring with ID '" + id + "' already exists!");
            return true;
        }

        // Create the ring
        Location location = player.getLocation();
        ParticleRing ring = new ParticleRing(location, diameter, color, id);
        // Started before it is stored and saved, so the file written below already includes this
        // ring.
        ring.runTaskTimer(this, 0L, 1L);
        activeRings.put(id, ring);

        player.sendMessage("§aCreated ring '" + id + "' with diameter " + diameter);
        saveRings(); // Save immediately
        return true;
    }

    /**
     * Runs the same diameter and id checks as handleCreate, but the color and inner shape come
     * from the preset type instead of user input. The type is checked last, so an unknown type is
     * reported only after the diameter and id pass.
     */
    private boolean handlePreset(Player player, String[] args) {
        if (args.length != 4) {
            player.sendMessage("§cUsage: /ring preset <demon|portal> <diameter> <id>");
            return true;
        }

        String presetType = args[1].toLowerCase();
        String diameterStr = args[2];
        String id = args[3];

        // Parse diameter
        double diameter;
        try {
            diameter = Double.parseDouble(diameterStr);
            if (diameter <= 0 || diameter > 50) {
                player.sendMessage("§cDiameter must be between 0 and 50!");
                return true;
            }
        } catch (NumberFormatException e) {
            player.sendMessage("§cInvalid diameter! Must be a number.");
            return true;
        }

        // Check if ID already exists
        if (activeRings.containsKey(id)) {
            player.sendMessage("§cA ring with ID '" + id + "' already exists!");
            return true;
        }

        Location location = player.getLocation();

        switch (presetType) {
            case "demon":
                // Red pentagram ring
                ParticleRing demonRing = new ParticleRing(location, diameter, Color.fromRGB(220, 20, 20), id);
                demonRing.setShape(ParticleShape.PENTAGRAM);
                demonRing.runTaskTimer(this, 0L, 1L);
                activeRings.put(id, demonRing);
                player.sendMessage("§cCreated demon ring '" + id + "' with diameter " + diameter);
                saveRings();
                break;

            case "portal":
                // Purple spiral ring
                ParticleRing portalRing = new ParticleRing(location, diameter, Color.fromRGB(128, 0, 200), id);
                portalRing.setShape(ParticleShape.SPIRAL);
                portalRing.runTaskTimer(this, 0L, 1L);
                activeRings.put(id, portalRing);
                player.sendMessage("§5Created portal ring '" + id + "' with diameter " + diameter);
                saveRings();
                break;

            default:
                player.sendMessage("§cUnknown preset type! Use: demon, portal");
                return true;
        }

        return true;
    }

    /**
     * Both steps are needed: removing from the map takes the ring out of saving and listing, and
     * cancel stops its particles.
     */
    private boolean handleDelete(Player player, String[] args) {
        if (args.length != 2) {
            player.sendMessage("§cUsage: /ring delete <id>");
            return true;
        }

        String id = args[1];
        if (!activeRings.containsKey(id)) {
            player.sendMessage("§cNo ring with ID '" + id + "' exists!");
            return true;
        }

        ParticleRing ring = activeRings.remove(id);
        ring.cancel();
        player.sendMessage("§aDeleted ring '" + id + "'");
        saveRings(); // Save after deletion
        return true;
    }

    private boolean handleList(Player player) {
        if (activeRings.isEmpty()) {
            player.sendMessage("§eNo active rings.");
            return true;
        }

        player.sendMessage("§6§lActive Rings (" + activeRings.size() + "):");
        for (Map.Entry<String, ParticleRing> entry : activeRings.entrySet()) {
            ParticleRing ring = entry.getValue();
            // Coordinates are rounded to whole numbers by %.0f and the diameter to one decimal.
            // The order follows HashMap iteration, not creation order.
            player.sendMessage(String.format("§e%s §7- Diameter: %.1f, Location: %.0f, %.0f, %.0f",
                    entry.getKey(),
                    ring.getDiameter(),
                    ring.getLocation().getX(),
                    ring.getLocation().getY(),
                    ring.getLocation().getZ()));
        }
        return true;
    }

    private boolean handleTeleport(Player player, String[] args) {
        if (args.length != 2) {
            player.sendMessage("§cUsage: /ring tp <id>");
            return true;
        }

        String id = args[1];
        if (!activeRings.containsKey(id)) {
            player.sendMessage("§cNo ring with ID '" + id + "' exists!");
            return true;
        }

        ParticleRing ring = activeRings.get(id);
        // Teleports to a copy of the ring's center, keeping whatever yaw and pitch that location
        // holds.
        player.teleport(ring.getLocation());
        player.sendMessage("§aTeleported to ring '" + id + "'");
        return true;
    }

    /**
     * Snaps X and Z to the middle of the player's block and keeps the player's exact Y. The block
     * corner is the floor of each coordinate, so a player at x = 10.7, z = -3.2 puts the ring at x
     * = 10.5, z = -3.5.
     */
    private boolean handleCenter(Player player, String[] args) {
        if (args.length != 2) {
            player.sendMessage("§cUsage: /ring center <id>");
            return true;
        }

        String id = args[1];
        if (!activeRings.containsKey(id)) {
            player.sendMessage("§cNo ring with ID '" + id + "' exists!");
            return true;
        }

        ParticleRing ring = activeRings.get(id);
        Location playerLoc = player.getLocation();

        // Get the center of the block at the player's position
        Location blockCenter = playerLoc.getBlock().getLocation().add(0.5, 0, 0.5);
        // Keep the player's exact Y coordinate
        blockCenter.setY(playerLoc.getY());

        // Copies world and coordinates into the ring's own location, so the next tick draws at the
        // new spot and getLocation reports it.
        ring.setLocation(blockCenter);
        player.sendMessage("§aMoved ring '" + id + "' to block center at your location");
        saveRings(); // Save the new location
        return true;
    }

    private boolean handleRotate(Player player, String[] args) {
        if (args.length != 3) {
            player.sendMessage("§cUsage: /ring rotate <id> <on|off>");
            return true;
        }

        String id = args[1];
        String toggle = args[2].toLowerCase();

        if (!activeRings.containsKey(id)) {
            player.sendMessage("§cNo ring with ID '" + id + "' exists!");
            return true;
        }

        // The id is checked before the toggle value, so an unknown id is reported even when the
        // toggle is also wrong.
        if (!toggle.equals("on") && !toggle.equals("off")) {
            player.sendMessage("§cUse 'on' or 'off'");
            return true;
        }

        ParticleRing ring = activeRings.get(id);
        // Turning rotation off freezes angle at its current value; turning it on resumes from
        // there.
        ring.setRotating(toggle.equals("on"));
        player.sendMessage("§aRotation " + toggle + " for ring '" + id + "'");
        saveRings(); // Save rotation setting
        return true;
    }

    private boolean handleHeight(Player player, String[] args) {
        if (args.length != 3) {
            player.sendMessage("§cUsage: /ring height <id> <y>");
            return true;
        }

        String id = args[1];
        if (!activeRings.containsKey(id)) {
            player.sendMessage("§cNo ring with ID '" + id + "' exists!");
            return true;
        }

        // Any number is accepted with no range check. Only Y changes; X, Z and the world stay.
        double y;
        try {
            y = Double.parseDouble(args[2]);
        } catch (NumberFormatException e) {
            player.sendMessage("§cInvalid height! Must be a number.");
            return true;
        }

        ParticleRing ring = activeRings.get(id);
        ring.setHeight(y);
        player.sendMessage("§aSet height of ring '" + id + "' to " + y);
        saveRings(); // Save height change
        return true;
    }

    private boolean handleSpeed(Player player, String[] args) {
        if (args.length != 3) {
            player.sendMessage("§cUsage: /ring speed <id> <speed>");
            return true;
        }

        String id = args[1];
        if (!activeRings.containsKey(id)) {
            player.sendMessage("§cNo ring with ID '" + id + "' exists!");
            return true;
        }

        double speed;
        try {
            speed = Double.parseDouble(args[2]);
            // Speed is the number of radians added to angle per tick. 0 is allowed and stops
            // visible turning while rotation stays on, and 0.05 completes a turn in about 126
            // ticks.
            if (speed < 0 || speed > 1) {
                player.sendMessage("§cSpeed must be between 0 and 1!");
                return true;
            }
        } catch (NumberFormatException e) {
            player.sendMessage("§cInvalid speed! Must be a number.");
            return true;
        }

        ParticleRing ring = activeRings.get(id);
        ring.setRotationSpeed(speed);
        player.sendMessage("§aSet rotation speed of ring '" + id + "' to " + speed);
        saveRings(); // Save speed change
        return true;
    }

    private boolean handleInfo(Player player, String[] args) {
        if (args.length != 2) {
            player.sendMessage("§cUsage: /ring info <id>");
            return true;
        }

        String id = args[1];
        if (!activeRings.containsKey(id)) {
            player.sendMessage("§cNo ring with ID '" + id + "' exists!");
            return true;
        }

        ParticleRing ring = activeRings.get(id);
        player.sendMessage("§6§l=== Ring Info: " + id + " ===");
        player.sendMessage("§eDiameter: §f" + ring.getDiameter());
        player.sendMessage("§eLocation: §f" + String.format("%.1f, %.1f, %.1f",
                ring.getLocation().getX(),
                ring.getLocation().getY(),
                ring.getLocation().getZ()));
        player.sendMessage("§eRotating: §f" + (ring.isRotating() ? "Yes" : "No"));
        player.sendMessage("§eRotation Speed: §f" + ring.getRotationSpeed());
        // Prints each channel as two uppercase hex digits, so (220, 20, 20) prints as #DC1414.
        player.sendMessage("§eColor: §f#" + String.format("%02X%02X%02X",
                ring.getColor().getRed(),
                ring.getColor().getGreen(),
                ring.getColor().getBlue()));
        return true;
    }

    // Particle ring task with optional inner shapes
    private class ParticleRing extends BukkitRunnable {
        private final Location location;
        private final double diameter;
        private final Color color;
        private final String id;
        /**
         * Current rotation in radians, added to the angles of every shape; run() keeps it in [0,
         * 2π).
         */
        private double angle = 0;
        private boolean rotating = true;
        private double rotationSpeed = 0.05;
        private ParticleShape shape = ParticleShape.RING_ONLY;

        public ParticleRing(Location location, double diameter, Color color, String id) {
            // The caller's location is cloned, so later changes to that object, such as the player
            // walking, don't drag the ring along.
            this.location = location.clone();
            this.diameter = diameter;
            this.color = color;
            this.id = id;
        }

        public void setShape(ParticleShape shape) {
            this.shape = shape;
        }

        public ParticleShape getShape() {
            return shape;
        }

        /**
         * Each tick draws the circle, then the inner shape, then advances the angle, so all shapes
         * in one frame use the same angle.
         */
        @Override
        public void run() {
            // The diameter is fixed per ring, so the radius is the same every tick, and the inner
            // shapes are scaled from it.
            double radius = diameter / 2.0;

            // Draw main ring
            drawRing(radius);

            // Draw additional shapes based on shape setting
            switch (shape) {
                case PENTAGRAM:
                    drawPentagram(radius * 0.7);  // Inner star
                    break;
                case SPIRAL:
                    drawSpiral(radius * 0.8);  // Inner spiral
                    break;
                case RING_ONLY:
                default:
                    // No additional shapes
                    break;
            }

            // Update rotation
            if (rotating) {
                angle += rotationSpeed;
                // Wrapping resets angle to 0 instead of subtracting 2π. At speed 0.05 the 126th
                // step reaches about 6.30 and snaps to 0.
                if (angle >= 2 * Math.PI) {
                    angle = 0;
                }
            }
        }

        /**
         * Spaces particles evenly around a horizontal circle at the center's height, about 20 per
         * block of radius with a floor of 20. Diameter 10 gives radius 5 and 100 particles;
         * diameter 1 gives radius 0.5, so its 10 is raised to 20.
         */
        private void drawRing(double radius) {
            int particles = Math.max(20, (int)(radius * 20));  // More particles for larger rings

            for (int i = 0; i < particles; i++) {
                double currentAngle = 2 * Math.PI * i / particles + angle;
                double x = location.getX() + radius * Math.cos(currentAngle);
                double z = location.getZ() + radius * Math.sin(currentAngle);
                double y = location.getY();

                Location particleLocation = new Location(location.getWorld(), x, y, z);

                // Create particle with custom color
                Particle.DustOptions dustOptions = new Particle.DustOptions(color, 1.0f);
                location.getWorld().spawnParticle(Particle.DUST, particleLocation, 1, 0, 0, 0, 0, dustOptions);
            }
        }

        /**
         * Builds a ten-vertex star outline by alternating the full radius and 0.4 of it every 36
         * degrees, then joins neighbours. The minus π/2 puts vertex 0, a tip, on the -Z side when
         * angle is 0. For diameter 10, the tips sit 3.5 blocks out and the inner corners 1.4.
         */
        private void drawPentagram(double radius) {
            int points = 5;
            double[][] starPoints = new double[points * 2][2];

            // Calculate star points
            for (int i = 0; i < points * 2; i++) {
                double currentAngle = 2 * Math.PI * i / (points * 2) + angle - Math.PI / 2;
                double r = (i % 2 == 0) ? radius : radius * 0.4;
                // Stored as offsets from the center; drawLine adds the center coordinates.
                starPoints[i][0] = r * Math.cos(currentAngle);
                starPoints[i][1] = r * Math.sin(currentAngle);
            }

            // Draw lines between star points
            for (int i = 0; i < points * 2; i++) {
                // The modulo closes the outline by joining vertex 9 back to vertex 0.
                int next = (i + 1) % (points * 2);
                drawLine(starPoints[i][0], starPoints[i][1], starPoints[next][0], starPoints[next][1]);
            }
        }

        /**
         * Places 50 particles along two turns (4π) that shrink from maxRadius to about half and
         * rise from the center's height. heightPerRevolution is the total rise over both turns:
         * diameter 10 gives maxRadius 4, and the last particle, at progress 0.98, sits about 2.94
         * blocks up at radius 2.04.
         */
        private void drawSpiral(double maxRadius) {
            int spiralParticles = 50;
            double heightPerRevolution = diameter * 0.3;

            for (int i = 0; i < spiralParticles; i++) {
                double progress = (double) i / spiralParticles;
                double spiralAngle = progress * Math.PI * 4 + angle;  // 2 full rotations
                double spiralRadius = maxRadius * (1 - progress * 0.5);  // Taper inward
                double height = progress * heightPerRevolution;

                double x = location.getX() + spiralRadius * Math.cos(spiralAngle);
                double z = location.getZ() + spiralRadius * Math.sin(spiralAngle);
                double y = location.getY() + height;

                Location particleLocation = new Location(location.getWorld(), x, y, z);

                // Slightly lighter color for spiral
                Color spiralColor = Color.fromRGB(
                        Math.min(255, color.getRed() + 50),
                        Math.min(255, color.getGreen() + 50),
                        Math.min(255, color.getBlue() + 50)
                );

                Particle.DustOptions dustOptions = new Particle.DustOptions(spiralColor, 1.0f);
                location.getWorld().spawnParticle(Particle.DUST, particleLocation, 1, 0, 0, 0, 0, dustOptions);
            }
        }

        /**
         * Interpolates between two center-relative points at the center's height, about ten steps
         * per block with a minimum of two. The loop includes both ends, so it spawns points + 1
         * particles, and a star vertex gets one particle from each of its two lines. A 1.5-block
         * segment gives 15 steps and 16 particles.
         */
        private void drawLine(double x1, double z1, double x2, double z2) {
            double distance = Math.sqrt((x2 - x1) * (x2 - x1) + (z2 - z1) * (z2 - z1));
            int points = Math.max(2, (int)(distance * 10));

            for (int i = 0; i <= points; i++) {
                double progress = (double) i / points;
                double x = location.getX() + x1 + (x2 - x1) * progress;
                double z = location.getZ() + z1 + (z2 - z1) * progress;
                double y = location.getY();

                Location particleLocation = new Location(location.getWorld(), x, y, z);
                Particle.DustOptions dustOptions = new Particle.DustOptions(color, 1.0f);
                location.getWorld().spawnParticle(Particle.DUST, particleLocation, 1, 0, 0, 0, 0, dustOptions);
            }
        }

        // Getters and setters
        public String getId() { return id; }
        /**
         * Returns a copy, so the command handlers can't move the ring by changing the result.
         */
        public Location getLocation() { return location.clone(); }
        public double getDiameter() { return diameter; }
        public Color getColor() { return color; }
        public boolean isRotating() { return rotating; }
        public void setRotating(boolean rotating) { this.rotating = rotating; }
        public double getRotationSpeed() { return rotationSpeed; }
        public void setRotationSpeed(double speed) { this.rotationSpeed = speed; }
        /**
         * Moves only the vertical center; the change takes effect on the next tick.
         */
        public void setHeight(double y) { location.setY(y); }
        /**
         * Copies the fields one by one because location is final; the ring keeps its old yaw and
         * pitch.
         */
        public void setLocation(Location newLocation) {
            location.setWorld(newLocation.getWorld());
            location.setX(newLocation.getX());
            location.setY(newLocation.getY());
            location.setZ(newLocation.getZ());
        }
    }
}
