// Stand-in for the Paper API's Color: an ARGB colour.
package org.bukkit;

public final class Color {
    private final int alpha, red, green, blue;

    private Color(int alpha, int red, int green, int blue) {
        this.alpha = alpha;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public static Color fromARGB(int alpha, int red, int green, int blue) { return new Color(alpha, red, green, blue); }
    public static Color fromRGB(int red, int green, int blue) { return new Color(255, red, green, blue); }
    public int getAlpha() { return alpha; }
    public int getRed() { return red; }
    public int getGreen() { return green; }
    public int getBlue() { return blue; }

    @Override
    public String toString() { return String.format("#%02X%02X%02X%02X", alpha, red, green, blue); }
}
