/*
 * Passes player events to BubbleManager: chat messages become bubbles, and quitting or changing
 * world clears that player's bubbles by UUID. Chat is handled at MONITOR priority and cancelled
 * chat events are skipped.
 */
package com.beltevio.chatbubble;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Listens for chat, quit and world change events.
 */
public class ChatListener implements Listener {

    private final ChatBubble plugin;
    private final BubbleManager bubbleManager;
    private final Settings settings;

    public ChatListener(ChatBubble plugin, BubbleManager bubbleManager, Settings settings) {
        this.plugin = plugin;
        this.bubbleManager = bubbleManager;
        this.settings = settings;
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onChat(AsyncPlayerChatEvent event) {
        // There are two independent gates, the plugin's runtime active state and the configured
        // plugin-enabled flag, and either one being off drops the message.
        if (!plugin.isPluginActive()) return;
        if (!settings.pluginEnabled) return;
        String message = event.getMessage();
        // Null or whitespace-only messages produce no bubble.
        if (message == null || message.trim().isEmpty()) return;

        bubbleManager.handleChat(event.getPlayer(), message);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        bubbleManager.removeAllForPlayer(event.getPlayer().getUniqueId());
    }

    @EventHandler
    public void onWorldChange(PlayerChangedWorldEvent event) {
        // Clears bubbles on a world change exactly as on quit.
        bubbleManager.removeAllForPlayer(event.getPlayer().getUniqueId());
    }
}
