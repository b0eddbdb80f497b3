// Stand-in for the Bukkit API: the particle types the plug-in spawns.
package org.bukkit;

public enum Particle {
    DUST;

    /** The colour and size that a DUST particle takes as its data. */
    public static class DustOptions {
        private final Color color;

        /** The size is not kept: nothing here renders the particle. */
        public DustOptions(Color color, float size) {
            this.color = color;
        }

        public Color getColor() {
            return color;
        }
    }
}
