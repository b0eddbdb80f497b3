// Stand-in for the Bukkit API: a world that records the particles spawned in it instead of
// rendering them, so that a run can see what was drawn.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

public class World {
    /** One spawned particle: where it was and, for DUST, its colour. */
    public record SpawnedParticle(Location location, Color color) {
    }

    private final String name;
    private final List<SpawnedParticle> particles = new ArrayList<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX,
            double offsetY, double offsetZ, double extra, T data) {
        Color color = data instanceof Particle.DustOptions dust ? dust.getColor() : null;
        for (int i = 0; i < count; i++) {
            particles.add(new SpawnedParticle(location.clone(), color));
        }
    }

    /** The particles spawned since the server last cleared them. */
    public List<SpawnedParticle> getParticles() {
        return particles;
    }
}
