/*
 * Exercises the ring plug-in end to end: each test builds a fresh StandInServer in a JUnit
 * temporary folder, loads the plug-in from the plugin.yml on the test class path, then types /ring
 * lines as the one player. Results are checked three ways: the chat lines one command added, the
 * particles one tick drew, and the rings.yml the plug-in wrote. Restarting stops the plug-ins and
 * starts a new server on the same folder, so saved rings are loaded again.
 */
package com.lanvora.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.bukkit.Location;
import org.bukkit.World.SpawnedParticle;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lanvora.standin.StandInServer;

/** Drives the plug-in through the stand-in server, loaded as a server loads it from plugin.yml. */
class FancyRingsTest {
    /**
     * JUnit gives each test its own empty directory, so no rings.yml carries over between tests;
     * only restart reuses it within one test.
     */
    @TempDir
    File folder;
    private StandInServer server;

    @BeforeEach
    void start() throws Exception {
        server = new StandInServer(folder);
        // The test class loader already holds the plug-in's classes and plugin.yml, so no jar is
        // needed; loadPlugin also enables the plug-in.
        server.loadPlugin(getClass().getClassLoader());
    }

    private void restart() throws Exception {
        // Stopping first runs the plug-in's onDisable before a second server reads the same
        // folder.
        server.stop();
        start();
    }

    /** What the player is sent for one command line, such as "ring list". */
    private List<String> player(String commandLine) {
        // The player's message list only grows, so the entries past the saved size are exactly
        // what this one command sent.
        List<String> messages = server.getPlayer().getMessages();
        int before = messages.size();
        server.dispatch(server.getPlayer(), commandLine);
        // Copied because subList is a live view that later commands would keep extending.
        return List.copyOf(messages.subList(before, messages.size()));
    }

    private List<SpawnedParticle> tick() {
        // Each tick clears the world's particles before tasks run, so the list then holds only
        // this tick's drawing; copying keeps the next tick from emptying the result.
        server.tick();
        return List.copyOf(server.getWorld("world").getParticles());
    }

    private YamlConfiguration rings() {
        // The data folder is plugins/ plus the name from plugin.yml; the file is read afresh on
        // each call, so it shows what was last saved.
        return YamlConfiguration.loadConfiguration(new File(folder, "plugins/RingsOfHeartfall/rings.yml"));
    }

    private void moveTo(double x, double y, double z) {
        server.getPlayer().teleport(new Location(server.getWorld("world"), x, y, z));
    }

    private static double distance(SpawnedParticle particle, double x, double z) {
        // Horizontal distance only, ignoring height: a particle at x 3, z 4 is 5 from the origin.
        return Math.hypot(particle.location().getX() - x, particle.location().getZ() - z);
    }

    @Test
    void helpListsEverySubcommand() {
        List<String> help = player("ring");
        assertEquals("§6§l=== Rings of Heartfall ===", help.get(0));
        // Each subcommand must start some help line, followed by a space.
        for (String sub : List.of("create", "preset", "delete", "list", "tp", "center", "rotate", "height", "speed", "info")) {
            assertTrue(help.stream().anyMatch(line -> line.startsWith("§e/ring " + sub + " ")), sub);
        }
        assertEquals("§7Presets: demon, portal", help.get(help.size() - 1));
    }

    @Test
    void createDrawsARingOfTheGivenColourAndDiameterAndSavesIt() {
        // The player starts at 0, 64, 0, so this ring is centred there.
        assertEquals(List.of("§aCreated ring 'a' with diameter 10.0"), player("ring create #FF8000 10 a"));
        List<SpawnedParticle> drawn = tick();
        // Diameter 10 gives radius 5, drawn as 100 points, all at the ring's height 64.
        assertEquals(100, drawn.size());
        for (SpawnedParticle particle : drawn) {
            assertEquals(5, distance(particle, 0, 0), 1e-9);
            assertEquals(64, particle.location().getY());
            assertEquals("#FF8000", StandInServer.hex(particle.color()));
        }
        // "Red" is accepted as a colour name and saved as 255, 0, 0 below.
        player("ring create Red 4 b");
        YamlConfiguration rings = rings();
        assertEquals(List.of(255, 128, 0), List.of(rings.getInt("a.color.r"), rings.getInt("a.color.g"), rings.getInt("a.color.b")));
        assertEquals(List.of(255, 0, 0), List.of(rings.getInt("b.color.r"), rings.getInt("b.color.g"), rings.getInt("b.color.b")));
        assertEquals(4, rings.getDouble("b.diameter"));
        assertEquals("world", rings.getString("a.world"));
    }

    @Test
    void presetsDrawAPentagramAndASpiral() {
        assertEquals(List.of("§cCreated demon ring 'd' with diameter 10.0"), player("ring preset demon 10 d"));
        List<SpawnedParticle> demon = tick();
        // 100 ring points plus 260 pentagram points, all in the demon colour.
        assertEquals(360, demon.size());
        assertTrue(demon.stream().allMatch(particle -> StandInServer.hex(particle.color()).equals("#DC1414")));
        // The star stays within radius 3.5 of the centre, inside the radius-5 ring.
        assertTrue(demon.subList(100, 360).stream().allMatch(particle -> distance(particle, 0, 0) <= 3.5 + 1e-9));
        Location firstStarPoint = demon.get(100).location();
        // The first star point lies at 0, -3.5; x is rounded to nine places because the sine and
        // cosine leave a tiny residue instead of an exact 0.
        assertEquals(List.of(0.0, -3.5), List.of(Math.round(firstStarPoint.getX() * 1e9) / 1e9, firstStarPoint.getZ()));

        // Deleted so the demon's particles do not mix into the portal's tick.
        player("ring delete d");
        assertEquals(List.of("§5Created portal ring 'p' with diameter 10.0"), player("ring preset portal 10 p"));
        List<SpawnedParticle> portal = tick();
        // 100 ring points plus a 50-point spiral in a lighter colour.
        assertEquals(150, portal.size());
        assertTrue(portal.subList(0, 100).stream().allMatch(particle -> StandInServer.hex(particle.color()).equals("#8000C8")));
        List<SpawnedParticle> spiral = portal.subList(100, 150);
        assertTrue(spiral.stream().allMatch(particle -> StandInServer.hex(particle.color()).equals("#B232FA")));
        assertEquals(4, distance(spiral.get(0), 0, 0), 1e-9);
        // The spiral starts at radius 4 and its 50th point sits 0.98 * 3 = 2.94 above the ring's
        // height.
        assertEquals(64 + 0.98 * 3, spiral.get(49).location().getY(), 1e-9);
        assertEquals("SPIRAL", rings().getString("p.shape"));
    }

    @Test
    void deleteStopsTheDrawingAndRemovesTheRingFromTheFile() {
        player("ring create red 10 a");
        assertEquals(List.of("§aDeleted ring 'a'"), player("ring delete a"));
        assertEquals(0, tick().size());
        assertFalse(rings().getKeys(false).contains("a"));
    }

    @Test
    void listShowsEachRing() {
        // Checked before any ring exists, so the empty message is seen.
        assertEquals(List.of("§eNo active rings."), player("ring list"));
        player("ring create red 10 a");
        // Rings are placed at the player's position, so b ends up at 20, 70, -5.
        moveTo(20, 70, -5);
        player("ring create blue 3 b");
        List<String> list = player("ring list");
        assertEquals("§6§lActive Rings (2):", list.get(0));
        assertTrue(list.contains("§ea §7- Diameter: 10.0, Location: 0, 64, 0"));
        assertTrue(list.contains("§eb §7- Diameter: 3.0, Location: 20, 70, -5"));
    }

    @Test
    void tpPutsThePlayerAtTheRing() {
        // The ring is saved at 12, 80, 3; the player then walks away so that tp has to move them
        // back.
        moveTo(12, 80, 3);
        player("ring create red 10 a");
        moveTo(0, 64, 0);
        assertEquals(List.of("§aTeleported to ring 'a'"), player("ring tp a"));
        Location at = server.getPlayer().getLocation();
        assertEquals(List.of(12.0, 80.0, 3.0), List.of(at.getX(), at.getY(), at.getZ()));
    }

    @Test
    void centerMovesTheRingToTheMiddleOfThePlayersBlockAtThePlayersHeight() {
        player("ring create red 10 a");
        // The block is the floor of each coordinate plus 0.5: x 3.7 becomes 3.5, z -1.3 becomes -2
        // + 0.5 = -1.5, and y stays 70.2.
        moveTo(3.7, 70.2, -1.3);
        player("ring center a");
        YamlConfiguration rings = rings();
        assertEquals(List.of(3.5, 70.2, -1.5), List.of(rings.getDouble("a.x"), rings.getDouble("a.y"), rings.getDouble("a.z")));
        assertTrue(tick().stream().allMatch(particle -> Math.abs(distance(particle, 3.5, -1.5) - 5) < 1e-9));
    }

    @Test
    void rotationMovesTheParticlesOnlyWhenOn() {
        player("ring create red 10 a");
        // Each tick() draws one frame and the two calls run left to right, so with rotation on,
        // the first particle's z differs between consecutive ticks.
        assertNotEquals(tick().get(0).location().getZ(), tick().get(0).location().getZ());
        assertEquals(List.of("§aRotation off for ring 'a'"), player("ring rotate a off"));
        assertEquals(tick().get(0).location().getZ(), tick().get(0).location().getZ());
        // A default of true means a missing key fails the check instead of passing.
        assertFalse(rings().getBoolean("a.rotating", true));
        player("ring rotate a on");
        assertNotEquals(tick().get(0).location().getZ(), tick().get(0).location().getZ());
    }

    @Test
    void heightMovesTheRingUpOrDown() {
        player("ring create red 10 a");
        assertEquals(List.of("§aSet height of ring 'a' to 80.0"), player("ring height a 80"));
        // Exact equality holds because 80 is stored and drawn unchanged.
        assertTrue(tick().stream().allMatch(particle -> particle.location().getY() == 80));
        assertEquals(80, rings().getDouble("a.y"));
    }

    @Test
    void speedSetsTheAngleTurnedEachTick() {
        player("ring create red 10 a");
        assertEquals(List.of("§aSet rotation speed of ring 'a' to 0.5"), player("ring speed a 0.5"));
        Location first = tick().get(0).location();
        Location second = tick().get(0).location();
        // atan2 gives each first particle's angle round the origin; their difference is the turn
        // made in one tick.
        double turned = Math.atan2(second.getZ(), second.getX()) - Math.atan2(first.getZ(), first.getX());
        assertEquals(0.5, turned, 1e-9);
        assertEquals(0.5, rings().getDouble("a.rotationSpeed"));
    }

    @Test
    void infoShowsTheRingsSettings() {
        player("ring preset demon 10 d");
        // A preset starts rotating at speed 0.05.
        assertEquals(List.of("§6§l=== Ring Info: d ===", "§eDiameter: §f10.0", "§eLocation: §f0.0, 64.0, 0.0",
                "§eRotating: §fYes", "§eRotation Speed: §f0.05", "§eColor: §f#DC1414"), player("ring info d"));
    }

    @Test
    void tabCompletionOffersWhatFitsEachPosition() {
        player("ring create red 10 Gate");
        StandInServer.StandInPlayer sender = server.getPlayer();
        // The trailing space leaves an empty last word, which matches all ten subcommands.
        assertEquals(10, server.tabComplete(sender, "ring ").size());
        // Subcommands match regardless of case, yet ids keep their own case: "g" still offers
        // "Gate".
        assertEquals(List.of("create"), server.tabComplete(sender, "ring CR"));
        assertEquals(List.of("red"), server.tabComplete(sender, "ring create r"));
        assertEquals(List.of("#RRGGBB"), server.tabComplete(sender, "ring create #"));
        assertEquals(List.of("portal"), server.tabComplete(sender, "ring preset p"));
        assertEquals(List.of("Gate"), server.tabComplete(sender, "ring speed g"));
        // Suggested diameters are filtered by the typed prefix: "1" leaves 10 and 15.
        assertEquals(List.of("10", "15"), server.tabComplete(sender, "ring create red 1"));
        assertEquals(List.of("20", "25"), server.tabComplete(sender, "ring preset demon 2"));
        // At the id position only the placeholder is offered.
        assertEquals(List.of("<id>"), server.tabComplete(sender, "ring preset demon 10 "));
        assertEquals(List.of(), server.tabComplete(sender, "ring list "));
    }

    @Test
    void ringsComeBackAfterARestart() throws Exception {
        // With the default '.' path separator this id would split into nested keys; the count of
        // two rings after the restart shows it still comes back as one ring.
        player("ring preset demon 10 gate.north");
        // The portal is centred 50 blocks away, so x > 25 below separates its particles from the
        // demon's.
        moveTo(50, 64, 0);
        player("ring preset portal 10 p");
        player("ring rotate p off");
        player("ring speed p 0.3");
        restart();
        assertEquals("§6§lActive Rings (2):", player("ring list").get(0));
        assertEquals(List.of("§eRotating: §fNo", "§eRotation Speed: §f0.3", "§eColor: §f#8000C8"), player("ring info p").subList(3, 6));
        Predicate<SpawnedParticle> portal = particle -> particle.location().getX() > 25;
        List<SpawnedParticle> drawn = tick();
        assertEquals(360, drawn.stream().filter(portal.negate()).count());
        assertEquals(150, drawn.stream().filter(portal).count());
        // Rotation was turned off before the restart, so the portal's first particle keeps its z
        // from one tick to the next.
        assertEquals(drawn.stream().filter(portal).findFirst().get().location().getZ(),
                tick().stream().filter(portal).findFirst().get().location().getZ());
    }

    @Test
    void createRefusesBadColoursDiametersTakenIdsAndWrongArguments() {
        assertTrue(player("ring create mauve 10 a").get(0).startsWith("§cInvalid color! Use a hex code (#RRGGBB) or preset: "));
        // A three-digit hex code is refused; only the #RRGGBB form is accepted.
        assertTrue(player("ring create #FFF 10 a").get(0).startsWith("§cInvalid color!"));
        // Zero and 50.5 are refused, while 50 itself is accepted below.
        assertEquals(List.of("§cDiameter must be between 0 and 50!"), player("ring create red 0 a"));
        assertEquals(List.of("§cDiameter must be between 0 and 50!"), player("ring create red 50.5 a"));
        assertEquals(List.of("§cInvalid diameter! Must be a number."), player("ring create red ten a"));
        assertEquals(List.of("§cUsage: /ring create <color> <diameter> <id>"), player("ring create red 10"));
        // None of the refused commands created a ring.
        assertEquals(List.of("§eNo active rings."), player("ring list"));
        assertEquals(List.of("§aCreated ring 'a' with diameter 50.0"), player("ring create red 50 a"));
        assertEquals(List.of("§cA ring with ID 'a' already exists!"), player("ring create blue 10 a"));
        assertEquals(List.of("§cA ring with ID 'a' already exists!"), player("ring preset demon 10 a"));
        // The duplicate attempts left the first ring's red colour in the file.
        assertEquals(255, rings().getInt("a.color.r"));
    }

    @Test
    void commandsRefuseBadValuesUnknownIdsAndTheConsole() {
        player("ring create red 10 a");
        assertEquals(List.of("§cUse 'on' or 'off'"), player("ring rotate a sideways"));
        assertEquals(List.of("§cSpeed must be between 0 and 1!"), player("ring speed a 1.5"));
        assertEquals(List.of("§cSpeed must be between 0 and 1!"), player("ring speed a -0.1"));
        assertEquals(List.of("§cInvalid speed! Must be a number."), player("ring speed a fast"));
        assertEquals(List.of("§cInvalid height! Must be a number."), player("ring height a up"));
        // Ids are case-sensitive: 'A' is not found although 'a' exists.
        assertEquals(List.of("§cNo ring with ID 'A' exists!"), player("ring info A"));
        assertEquals(List.of("§cUnknown preset type! Use: demon, portal"), player("ring preset angel 10 b"));
        assertEquals(List.of("§cUnknown subcommand. Use /ring for help."), player("ring fly"));
        // The refused rotate and speed changes left the defaults in place.
        assertEquals(List.of("§eRotating: §fYes", "§eRotation Speed: §f0.05"), player("ring info a").subList(3, 5));
        List<String> console = new ArrayList<>();
        // A lambda sender is not a player, so it is refused.
        server.dispatch(console::add, "ring list");
        assertEquals(List.of("§cOnly players can use this command!"), console);
    }

    @Test
    void loadingSkipsMissingWorldsAndBadColoursAndDefaultsTheRest() throws Exception {
        // Stopped first so the hand-written file replaces whatever the plug-in would save.
        server.stop();
        // "lost" names a world the server lacks, "bad" has a red channel of 300, outside 0 to 255,
        // and "odd" has an unknown shape but no rotation settings.
        Files.writeString(new File(folder, "plugins/RingsOfHeartfall/rings.yml").toPath(), String.join("\n",
                "lost: {world: nether, x: 0, y: 64, z: 0, diameter: 10, color: {r: 1, g: 2, b: 3}}",
                "bad: {world: world, x: 0, y: 64, z: 0, diameter: 10, color: {r: 300, g: 0, b: 0}}",
                "odd: {world: world, x: 0, y: 64, z: 0, diameter: 10, color: {r: 0, g: 0, b: 255}, shape: HEXAGON}"));
        start();
        assertEquals("§6§lActive Rings (1):", player("ring list").get(0));
        assertEquals(List.of("§eRotating: §fYes", "§eRotation Speed: §f0.05", "§eColor: §f#0000FF"), player("ring info odd").subList(3, 6));
        // The unknown shape is drawn as a plain 100-point ring.
        assertEquals(100, tick().size());
        server.stop();
        // Stopping saves again: only the loaded ring remains, with its shape rewritten as
        // RING_ONLY.
        assertEquals(List.of("odd"), List.copyOf(rings().getKeys(false)));
        assertEquals("RING_ONLY", rings().getString("odd.shape"));
    }
}
