package com.beltevio.chatbubble;

import net.kyori.adventure.platform.bukkit.BukkitAudiences;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Sends Adventure components through Paper's native API, the shaded adapter, or plain legacy text,
 * depending on what init detected.
 */
public class MessageUtil {

    private static BukkitAudiences adventure;
    private static boolean paperAdventure = false;

    public static void init(JavaPlugin plugin) {
        try {
            // Check for Paper's native Adventure support
            Player.class.getMethod("sendActionBar", Component.class);
            paperAdventure = true;
        } catch (NoSuchMethodException e) {
            paperAdventure = false;
        }

        // Initialize our shaded library ONLY if we aren't running on Paper
        if (!paperAdventure) {
            try {
                adventure = BukkitAudiences.create(plugin);
            } catch (Exception e) {
                // Here adventure stays null. Chat messages then fall back to legacy text, while
                // action bars are dropped.
                plugin.getLogger().warning("Failed to initialize Adventure adapter: " + e.getMessage());
            }
        }
    }

    public static void shutdown() {
        if (adventure != null) {
            try {
                adventure.close();
            } catch (Exception ignored) {}
            // Cleared so that later sends use the legacy fallback and a later init can create a
            // new adapter.
            adventure = null;
        }
    }

    /**
     * Sends a chat message to any CommandSender.
     */
    public static void sendMessage(CommandSender sender, Component component) {
        if (paperAdventure) {
            sender.sendMessage(component);
        } else if (adventure != null) {
            Audience audience = adventure.sender(sender);
            audience.sendMessage(component);
        } else {
            // Fallback when no Adventure adapter is available
            sender.sendMessage(toLegacyString(component));
        }
    }

    /**
     * Sends an ActionBar message.
     */
    public static void sendActionBar(Player player, Component component) {
        if (paperAdventure) {
            player.sendActionBar(component);
        } else if (adventure != null) {
            Audience audience = adventure.player(player);
            audience.sendActionBar(component);
        }
    }

    /**
     * Deserializes a legacy formatted string (e.g. "&6Hello") into an Adventure Component.
     */
    public static Component fromLegacy(String text) {
        return LegacyComponentSerializer.legacyAmpersand().deserialize(text);
    }

    /**
     * Serializes a component into a legacy formatted string (e.g. "§6Hello").
     */
    public static String toLegacyString(Component component) {
        return LegacyComponentSerializer.legacySection().serialize(component);
    }

    public static boolean isPaper() {
        return paperAdventure;
    }
}
