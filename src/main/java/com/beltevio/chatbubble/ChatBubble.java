package com.beltevio.chatbubble;

import java.io.File;

import org.bukkit.event.HandlerList;
import org.bukkit.plugin.java.JavaPlugin;

public class ChatBubble extends JavaPlugin {

    private Settings settings;
    private BubbleManager bubbleManager;
    private ChatListener chatListener;

    /**
     * Guards activate and deactivate so the listener is registered at most once.
     */
    private boolean pluginActive = false;

    @Override
    public void onEnable() {
        // Save default config
        saveDefaultConfig();

        // Initialize message utilities (detects Paper Adventure API)
        MessageUtil.init(this);

        // Initialize settings and manager
        settings = new Settings(this);
        // The manager exists even while disabled, so the command handler always has one to use.
        bubbleManager = new BubbleManager(this, settings);

        // Conditionally register listener based on enabled setting
        if (settings.pluginEnabled) {
            activatePlugin();
        }

        // Register command
        registerCommand();

        // Platform detection
        if (SchedulerUtil.isFolia()) {
            getLogger().info("Folia environment detected.");
        }
        if (MessageUtil.isPaper()) {
            getLogger().info("Paper Adventure API detected.");
        } else {
            getLogger().info("Using Adventure platform adapter for Spigot/Bukkit.");
        }
    }

    @Override
    public void onDisable() {
        deactivatePlugin();
        MessageUtil.shutdown();
    }

    /**
     * Activates the plugin (registers listener)
     */
    public void activatePlugin() {
        // Without this check, a second call would register another listener and every chat would
        // spawn duplicate bubbles.
        if (pluginActive)
            return;

        chatListener = new ChatListener(this, bubbleManager, settings);
        getServer().getPluginManager().registerEvents(chatListener, this);
        pluginActive = true;
        getLogger().info("ChatBubble activated.");
    }

    /**
     * Deactivates the plugin (unregisters listener and removes bubbles)
     */
    public void deactivatePlugin() {
        if (!pluginActive)
            return;

        // Remove all bubbles
        if (bubbleManager != null) {
            bubbleManager.removeAll();
        }

        // Unregister listener
        if (chatListener != null) {
            HandlerList.unregisterAll(chatListener);
            // Cleared so the next activation builds a new listener.
            chatListener = null;
        }
        pluginActive = false;
        getLogger().info("ChatBubble deactivated.");
    }

    /**
     * Deactivates the plugin and stores it as disabled in the config
     */
    public void fullDisable() {
        deactivatePlugin();
        // The order is mirrored in fullEnable, which persists the flag first and then activates.
        settings.set("plugin-enabled", false);
    }

    /**
     * Stores the plugin as enabled in the config and activates it
     */
    public void fullEnable() {
        settings.set("plugin-enabled", true);
        activatePlugin();
    }

    /**
     * Reset configuration to defaults
     */
    public void resetConfig() {
        File configFile = new File(getDataFolder(), "config.yml");
        if (configFile.exists()) {
            // saveDefaultConfig does not overwrite an existing file, so the file is deleted first.
            // The in-memory config and settings are then reloaded in that order.
            configFile.delete();
        }
        saveDefaultConfig();
        reloadConfig();
        settings.reload();

        // Match active state to the reloaded setting
        if (settings.pluginEnabled && !pluginActive) {
            activatePlugin();
        } else if (!settings.pluginEnabled && pluginActive) {
            deactivatePlugin();
        }
    }

    private void registerCommand() {
        // Register command with executor and tab completer
        ChatBubbleCommand commandHandler = new ChatBubbleCommand(this, settings, bubbleManager);
        ChatBubbleTabCompleter tabCompleter = new ChatBubbleTabCompleter(settings);

        // getCommand returns null when the command is not declared in plugin.yml.
        if (getCommand("chatbubble") != null) {
            getCommand("chatbubble").setExecutor(commandHandler);
            getCommand("chatbubble").setTabCompleter(tabCompleter);
        }
    }

    public boolean isPluginActive() {
        return pluginActive;
    }

    public Settings getSettings() {
        return settings;
    }

    public BubbleManager getBubbleManager() {
        return bubbleManager;
    }
}
