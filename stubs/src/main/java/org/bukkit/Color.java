// Stand-in for the Bukkit API: an RGB colour.
package org.bukkit;

/**
 * Unlike Bukkit's Color, equals here is identity, not a channel comparison.
 */
public final class Color {
    private final int red;
    private final int green;
    private final int blue;

    private Color(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    /** Rejects a channel outside 0 to 255 with IllegalArgumentException. */
    public static Color fromRGB(int red, int green, int blue) {
        for (int channel : new int[] {red, green, blue}) {
            if (channel < 0 || channel > 255) {
                throw new IllegalArgumentException("Colour channel " + channel + " is not between 0 and 255");
            }
        }
        return new Color(red, green, blue);
    }

    public int getRed() {
        return red;
    }

    public int getGreen() {
        return green;
    }

    public int getBlue() {
        return blue;
    }
}
