/*
 * Loads configuration values into public fields that other classes read directly, filling in
 * defaults, clamping numbers to fixed ranges and parsing colors and sound names with fallbacks.
 * The constructor calls reload, so every field is filled before construction finishes. set writes
 * one value, saves the file and reloads, so the fields always come from the file rather than from
 * the value passed in. Durations are stored in seconds and turned into ticks at 20 per second.
 */
package com.beltevio.chatbubble;

import net.kyori.adventure.text.minimessage.MiniMessage;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Color;
import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Reads and caches all plugin configuration values.
 * Includes safe fallbacks and input clamping.
 */
public class Settings {

    private final ChatBubble plugin;

    // General
    public boolean pluginEnabled;
    public double aboveHeadHeight;
    public int maxCharactersInline;

    // Style
    public TextColor textColor;
    public Color backgroundColor;
    public boolean textShadow;
    public boolean seeThroughWalls;

    // Timing (seconds)
    public double bubbleDisappearDuration;

    // Stacking
    public boolean stackingEnabled;
    public int maxStackedBubbles;
    public double stackHeight;

    // Vision
    public double viewDistance;

    // Sound
    public boolean bubbleSoundEnabled;
    public String bubbleSoundName;
    public Sound bubbleSound;
    public double bubbleSoundDistance;

    // Animation
    public boolean fadeInEnabled;
    public double fadeInDuration;
    public boolean fadeOutEnabled;
    public double fadeOutDuration;

    // Stealth
    public boolean hideWhileSneaking;
    public boolean hideWhileInvisible;

    // World
    public List<String> worldBlacklist;

    // Word Filter
    public String charReplace;
    public boolean blockFullMessage;
    public List<String> blockedWords;

    public Settings(ChatBubble plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        // Reloads first so that getConfig returns the file's current contents rather than the
        // cached copy.
        plugin.reloadConfig();
        FileConfiguration config = plugin.getConfig();

        // General — clamped to safe ranges
        pluginEnabled = config.getBoolean("plugin-enabled", true);
        // Example: 15.0 becomes 10.0 and -1.0 becomes 0.0.
        aboveHeadHeight = clampDouble(config.getDouble("above-head-height", 0.75), 0.0, 10.0);
        maxCharactersInline = clampInt(config.getInt("max-characters-inline", 30), 1, 500);

        // Style — with safe color parsing
        textColor = parseTextColor(config.getString("bubble-text-color", "#FFFFFF"));

        // The default has nine characters, so it takes the ARGB branch of parseBackgroundColor.
        backgroundColor = parseBackgroundColor(config.getString("bubble-background-color", "#80000000"));

        textShadow = config.getBoolean("bubble-text-shadow", true);
        seeThroughWalls = config.getBoolean("see-bubble-through-walls", false);
        // The range of 0.5 to 300 seconds gives getDisappearTicks a range of 10 to 6000 ticks.
        bubbleDisappearDuration = clampDouble(config.getDouble("bubble-disappear-duration", 5.0), 0.5, 300.0);

        // Stacking — clamped
        stackingEnabled = config.getBoolean("stacking", true);
        maxStackedBubbles = clampInt(config.getInt("max-stacked-bubbles", 3), 1, 20);
        stackHeight = clampDouble(config.getDouble("stack-height", 0.35), 0.1, 5.0);

        // Vision — clamped (-1 = unlimited)
        double rawViewDist = config.getDouble("view-distance", 50.0);
        // Any negative value becomes -1, the unlimited marker, while non-negative values below 1
        // are raised, e.g. 0.0 becomes 1.0.
        if (rawViewDist < 0) {
            viewDistance = -1;
        } else {
            viewDistance = clampDouble(rawViewDist, 1.0, 10000.0);
        }

        // Sound — safe parsing
        bubbleSoundEnabled = config.getBoolean("bubble-sound-enabled", false);
        bubbleSoundName = config.getString("bubble-sound", "ENTITY_EXPERIENCE_ORB_PICKUP");
        // The raw name is kept even when parsing fails, in which case bubbleSound is null.
        bubbleSound = parseSoundSafe(bubbleSoundName);
        bubbleSoundDistance = clampDouble(config.getDouble("bubble-sound-distance", 5.0), 0.5, 500.0);

        // Animation — durations in seconds
        fadeInEnabled = config.getBoolean("fade-in", false);
        fadeInDuration = clampDouble(config.getDouble("fade-in-duration", 0.25), 0.05, 30.0);
        fadeOutEnabled = config.getBoolean("fade-out", true);
        fadeOutDuration = clampDouble(config.getDouble("fade-out-duration", 1.0), 0.05, 30.0);

        // Stealth — direct booleans
        hideWhileSneaking = config.getBoolean("hide-while-sneaking", false);
        hideWhileInvisible = config.getBoolean("hide-while-invisible", true);

        // World
        worldBlacklist = config.getStringList("world-blacklist");
        // Keeps the list non-null for callers such as the tab completer.
        if (worldBlacklist == null) worldBlacklist = new ArrayList<>();

        // Word Filter
        charReplace = config.getString("word-filter.char-replace", "*");
        // An empty replacement string also falls back to "*".
        if (charReplace == null || charReplace.isEmpty()) charReplace = "*";
        blockFullMessage = config.getBoolean("word-filter.block-full-message", false);
        blockedWords = config.getStringList("word-filter.blocked-words");
        if (blockedWords == null) blockedWords = new ArrayList<>();
    }

    /**
     * Because reload runs after saving, out-of-range values are clamped in the fields but stay raw
     * in the file, e.g. setting max-stacked-bubbles to 50 writes 50 and loads 20.
     */
    public void set(String path, Object value) {
        plugin.getConfig().set(path, value);
        plugin.saveConfig();
        reload();
    }

    // ---- Seconds to ticks conversion ----
    public int getDisappearTicks() { return (int) (bubbleDisappearDuration * 20.0); }
    /**
     * The cast truncates, e.g. 0.33 seconds becomes 6.6 and then 6 ticks.
     */
    public int getFadeInTicks() { return (int) (fadeInDuration * 20.0); }
    public int getFadeOutTicks() { return (int) (fadeOutDuration * 20.0); }

    // Safe Parsing

    /**
     * Unified color parsing utilizing Adventure to accept Hex, Legacy (&), and MiniMessage.
     */
    public TextColor parseTextColor(String input) {
        // Null or empty input yields white without attempting any format.
        if (input == null || input.isEmpty()) return TextColor.fromHexString("#FFFFFF");
        try {
            // 1. Try Hex first
            if (input.startsWith("#")) {
                TextColor parsed = TextColor.fromHexString(input);
                // If the hex is malformed, the input cannot match the later prefixes, so it ends
                // at the white fallback.
                if (parsed != null) return parsed;
            }
            // 2. Try Legacy, with the prefix it starts with (e.g. "&6" or "§6")
            if (input.startsWith("&") || input.startsWith("§")) {
                // Uses the input's own first character as the legacy prefix, so "&6" and "§6" both
                // parse. A formatting-only code leaves the color null.
                TextComponent comp = LegacyComponentSerializer.legacy(input.charAt(0)).deserialize(input);
                if (comp.color() != null) return comp.color();
            }
            // 3. Try MiniMessage (e.g. "<red>" or "<#FF0000>")
            if (input.startsWith("<")) {
                // Only the root component's color is checked, and a null color falls through to
                // white.
                Component comp = MiniMessage.miniMessage().deserialize(input);
                if (comp.color() != null) return comp.color();
            }
        } catch (Exception ignored) {}

        // Fallback to White
        return TextColor.fromHexString("#FFFFFF");
    }

    public Color parseBackgroundColor(String hex) {
        // Input without a leading "#" gives black with alpha 128.
        if (hex == null || !hex.startsWith("#")) return Color.fromARGB(128, 0, 0, 0);
        try {
            // Non-hex digits throw, and the exception is caught, giving the default below.
            long val = Long.parseLong(hex.substring(1), 16);
            if (hex.length() == 9) {
                // Example: "#80000000" gives alpha 0x80 = 128 and red, green and blue 0.
                return Color.fromARGB((int)(val >> 24 & 0xFF), (int)(val >> 16 & 0xFF), (int)(val >> 8 & 0xFF), (int)(val & 0xFF));
            } else if (hex.length() == 7) {
                // Seven characters is treated as RGB with no alpha byte.
                return Color.fromRGB((int)(val >> 16 & 0xFF), (int)(val >> 8 & 0xFF), (int)(val & 0xFF));
            }
        } catch (Exception ignored) {}
        // Any other length, such as "#FFF", gets the default.
        return Color.fromARGB(128, 0, 0, 0);
    }

    public Sound parseSoundSafe(String name) {
        if (name == null || name.isEmpty()) return null;
        try {
            // Example: "entity.experience_orb.pickup" becomes "ENTITY_EXPERIENCE_ORB_PICKUP"
            // before the enum lookup.
            return Sound.valueOf(name.toUpperCase().replace(".", "_"));
        } catch (Exception e) {
            // Fall back to a direct match
            try {
                // The second attempt only uppercases the name and keeps any dots.
                return Sound.valueOf(name.toUpperCase());
            } catch (Exception ex) {
                return null;
            }
        }
    }

    // Clamping helpers
    public static int clampInt(int value, int min, int max) {
        // Example: clampInt(0, 1, 500) returns 1 and clampInt(900, 1, 500) returns 500.
        return Math.max(min, Math.min(max, value));
    }

    public static double clampDouble(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
}
