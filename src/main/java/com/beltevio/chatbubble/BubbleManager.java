/*
 * Turns each chat message into a floating text display that rides on the speaking player and
 * stacks, fades and expires over time. handleChat runs its filters first and then schedules
 * spawnBubble on the player's entity scheduler. spawnBubble builds the TextDisplay, mounts it on
 * the player, puts it at the front of that player's list, trims the list and restacks it.
 * startTickTask then keeps one per-tick timer per player that ages and fades the bubbles, and the
 * timer cancels itself once the list is empty. Two concurrent maps keyed by player UUID hold the
 * bubble lists and the timer cancel callbacks, and the removal methods clear both.
 */
package com.beltevio.chatbubble;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.entity.Display;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Transformation;

public class BubbleManager {
    private final ChatBubble plugin;
    private final Settings settings;

    // Using LinkedList for O(1) head/tail insertion for the stack
    private final Map<UUID, LinkedList<Bubble>> activeBubbles = new ConcurrentHashMap<>();
    /**
     * Holds at most one timer per player: startTickTask skips a player whose key is present, and
     * each remover takes the entry out before running the callback.
     */
    private final Map<UUID, Runnable> playerTasks = new ConcurrentHashMap<>(); // Store cancel callbacks

    public BubbleManager(ChatBubble plugin, Settings settings) {
        this.plugin = plugin;
        this.settings = settings;
    }

    /**
     * Any failed check returns before scheduling, so no bubble appears. Checks run in this order:
     * permission, sneaking, invisibility, world blacklist, then word filter.
     */
    public void handleChat(Player player, String message) {
        if (!player.hasPermission("chatbubble.bubble"))
            return;

        // Check sneaking
        if (settings.hideWhileSneaking && player.isSneaking())
            return;

        // Check invisibility (Platform safe)
        try {
            // If the potion check throws, the exception is swallowed and the message goes on as if
            // the player were visible.
            if (settings.hideWhileInvisible && player.hasPotionEffect(PotionEffectType.INVISIBILITY))
                return;
        } catch (Exception ignored) {
        }

        // Check world blacklist
        if (!settings.worldBlacklist.isEmpty()) {
            String worldName = player.getWorld().getName();
            if (settings.worldBlacklist.contains(worldName))
                return;
        }

        // Filter content
        if (!settings.blockedWords.isEmpty()) {
            // The lower-cased copy is only used to detect words. Replacement works on the original
            // text with (?i), so the rest of the message keeps its case. For example, blocked
            // "bad" with '*' turns "So BAD" into "So ***".
            String lowerMsg = message.toLowerCase();
            for (String bad : settings.blockedWords) {
                if (lowerMsg.contains(bad.toLowerCase())) {
                    if (settings.blockFullMessage)
                        return;
                    StringBuilder replacement = new StringBuilder();
                    for (int i = 0; i < bad.length(); i++)
                        replacement.append(settings.charReplace);
                    // Pattern.quote makes the word match literally, and quoteReplacement keeps '$'
                    // or '\' in the mask from being read as group references.
                    message = message.replaceAll("(?i)" + Pattern.quote(bad), Matcher.quoteReplacement(replacement.toString()));
                }
            }
        }

        // The lambda needs an effectively final copy because message was reassigned above.
        final String finalMessage = message;
        // Entity spawn runs on the player's entity scheduler
        SchedulerUtil.runEntityTask(plugin, player, () -> spawnBubble(player, finalMessage));
    }

    /**
     * Runs later on the entity scheduler, so the player is checked again in case they left in
     * between.
     */
    private void spawnBubble(Player player, String message) {
        if (!player.isOnline())
            return;

        final Component finalComponent = Component.text(message).color(settings.textColor);

        LinkedList<Bubble> playerBubbles = activeBubbles.computeIfAbsent(player.getUniqueId(), k -> new LinkedList<>());

        if (!settings.stackingEnabled) {
            // This also drops the timer entry, so the list is fetched again as a fresh one and
            // startTickTask below can start a new timer.
            removeAllForPlayer(player.getUniqueId());
            playerBubbles = activeBubbles.computeIfAbsent(player.getUniqueId(), k -> new LinkedList<>());
        }

        Location spawnLoc = player.getLocation();
        final double height = settings.aboveHeadHeight;

        TextDisplay display;
        try {
            display = player.getWorld().spawn(spawnLoc, TextDisplay.class, entity -> {
                entity.text(finalComponent);
                entity.setBillboard(Display.Billboard.CENTER);
                entity.setBackgroundColor(settings.backgroundColor);
                entity.setSeeThrough(settings.seeThroughWalls);
                entity.setShadowed(settings.textShadow);
                // The width scales by ten per character, e.g. 30 characters gives 300.
                entity.setLineWidth(settings.maxCharactersInline * 10);
                entity.setTextOpacity((byte) 0xFF);
                // The view range counts in units of 64 blocks. Unlimited (-1) sets no limit.
                entity.setViewRange(settings.viewDistance < 0 ? Float.MAX_VALUE : (float) (settings.viewDistance / 64.0));

                try {
                    // A non-persistent display is not saved with the chunk, so bubbles do not
                    // outlive a restart.
                    entity.setPersistent(false);
                } catch (Exception ignored) {
                }

                // Set initial position
                Transformation t = entity.getTransformation();
                // Starts at the base height. The restack loop below sets the final offset.
                t.getTranslation().set(0f, (float) height, 0f);
                entity.setTransformation(t);

                // Reset interpolation
                entity.setInterpolationDelay(-1);
                entity.setInterpolationDuration(0);
            });
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to spawn bubble: " + e.getMessage());
            return;
        }

        try {
            // Riding as a passenger lets the bubble follow the player. On failure the entity is
            // removed so no unattached display is left behind.
            player.addPassenger(display);
        } catch (Exception e) {
            display.remove();
            plugin.getLogger().warning("Failed to attach bubble: " + e.getMessage());
            return;
        }

        // Initial sync
        try {
            // From now on, transform changes animate over 5 ticks.
            display.setInterpolationDelay(0);
            display.setInterpolationDuration(5);
        } catch (Exception ignored) {
        }

        // Sound
        if (settings.bubbleSoundEnabled && settings.bubbleSound != null) {
            try {
                // Use distanceSquared to avoid sqrt()
                double soundDistSq = settings.bubbleSoundDistance * settings.bubbleSoundDistance;
                for (Player p : player.getWorld().getPlayers()) {
                    try {
                        if (p.getLocation().distanceSquared(spawnLoc) <= soundDistSq) {
                            p.playSound(spawnLoc, settings.bubbleSound, 1f, 1f);
                        }
                    } catch (Exception ignored) {
                    }
                }
            } catch (Exception ignored) {
            }
        }

        int lifeTicks = settings.getDisappearTicks();
        Bubble newBubble = new Bubble(display, lifeTicks);
        // The newest bubble goes to index 0, the lowest slot.
        playerBubbles.addFirst(newBubble);

        // Cleanup old if exceeded limit
        if (playerBubbles.size() > settings.maxStackedBubbles) {
            Bubble old = playerBubbles.removeLast();
            old.destroy();
        }

        // Update offsets in place
        for (int i = 0; i < playerBubbles.size(); i++) {
            // Index i sits i stack heights above the base. With base 0.5 and step 0.3, the offsets
            // are 0.5, 0.8, 1.1.
            playerBubbles.get(i).setTargetYOffset(i * settings.stackHeight, settings.aboveHeadHeight);
        }

        startTickTask(player);
    }

    private void startTickTask(Player player) {
        if (playerTasks.containsKey(player.getUniqueId()))
            return;

        // Runs every tick from the first tick on the player's entity scheduler. Its own cancel
        // hook is looked up through playerTasks.
        Runnable cancelTask = SchedulerUtil.runEntityTaskTimer(plugin, player, () -> {
            LinkedList<Bubble> bubbles = activeBubbles.get(player.getUniqueId());
            // If the player left or the list is gone, the timer removes its own entry and stops.
            if (bubbles == null || bubbles.isEmpty() || !player.isOnline()) {
                // Nothing left to tick: stop this task and forget it
                Runnable cancel = playerTasks.remove(player.getUniqueId());
                if (cancel != null)
                    cancel.run();
                return;
            }

            Iterator<Bubble> it = bubbles.iterator();
            while (it.hasNext()) {
                Bubble b = it.next();
                // tick returns false once the display is invalid or its age reaches its life, so
                // the bubble is removed from the world and from the list.
                if (!b.tick(settings)) { // process logic
                    b.destroy();
                    it.remove();
                }
            }

            if (bubbles.isEmpty()) {
                // Removing the empty list lets the next spawn create a new list and a new timer.
                activeBubbles.remove(player.getUniqueId());
                // Cancel task via map
                Runnable cancel = playerTasks.remove(player.getUniqueId());
                if (cancel != null)
                    cancel.run();
            }

        }, 0L, 1L);

        // Store the cancel hook
        playerTasks.put(player.getUniqueId(), cancelTask);
    }

    /**
     * Destroys every bubble before cancelling timers and clears both maps. A failure on one entry
     * does not stop the rest.
     */
    public void removeAll() {
        // Best effort removal, exceptions are ignored
        for (LinkedList<Bubble> list : activeBubbles.values()) {
            for (Bubble b : list) {
                try {
                    b.destroy();
                } catch (Exception ignored) {
                }
            }
        }
        activeBubbles.clear();

        // Cancel tasks
        for (Runnable cancel : playerTasks.values()) {
            try {
                cancel.run();
            } catch (Exception ignored) {
            }
        }
        playerTasks.clear();
    }

    /**
     * Clears one player's bubbles and timer. spawnBubble also uses it when stacking is off.
     */
    public void removeAllForPlayer(UUID uuid) {
        LinkedList<Bubble> list = activeBubbles.remove(uuid);
        if (list != null) {
            for (Bubble b : list) {
                try {
                    b.destroy();
                } catch (Exception ignored) {
                }
            }
        }

        Runnable cancel = playerTasks.remove(uuid);
        if (cancel != null) {
            try {
                cancel.run();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Only valid displays in the named world are destroyed. Invalid ones stay for the timer to
     * drop. Players who still have bubbles keep their timer.
     */
    public void removeAllInWorld(String worldName) {
        List<UUID> toRemove = new ArrayList<>();
        for (Map.Entry<UUID, LinkedList<Bubble>> entry : activeBubbles.entrySet()) {
            LinkedList<Bubble> list = entry.getValue();
            Iterator<Bubble> it = list.iterator();
            while (it.hasNext()) {
                Bubble b = it.next();
                try {
                    // getWorld() can throw if entity is removed but still in list
                    if (b.display.isValid() && b.display.getWorld().getName().equals(worldName)) {
                        b.destroy();
                        it.remove();
                    }
                } catch (Exception ignored) {
                    // A bubble whose check throws is dropped from the list without destroy.
                    it.remove();
                }
            }
            if (list.isEmpty()) {
                toRemove.add(entry.getKey());
            }
        }

        for (UUID uuid : toRemove) {
            activeBubbles.remove(uuid);
            Runnable cancel = playerTasks.remove(uuid);
            if (cancel != null) {
                try {
                    cancel.run();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Pairs a display with an age counter that only tick advances.
     */
    private static class Bubble {
        final TextDisplay display;
        final int maxLife;
        int age;

        public Bubble(TextDisplay display, int maxLife) {
            this.display = display;
            this.maxLife = maxLife;
            this.age = 0;
        }

        /**
         * The final height is base plus offset, animated over 5 ticks.
         */
        public void setTargetYOffset(double yOffset, double baseHeight) {
            if (!display.isValid())
                return;
            try {
                // Interpolation is key to smooth stacking
                display.setInterpolationDelay(0);
                display.setInterpolationDuration(5);

                Transformation t = display.getTransformation();
                t.getTranslation().set(0f, (float) (baseHeight + yOffset), 0f);
                display.setTransformation(t);
            } catch (Exception ignored) {
            }
        }

        // Return false if dead
        public boolean tick(Settings settings) {
            if (!display.isValid())
                return false;

            age++;
            // With maxLife 100, the 100th tick returns false before any visual update.
            if (age >= maxLife)
                return false;

            // Visual updates (Opacity)
            updateVisuals(settings);
            return true;
        }

        /**
         * When the fade-in and fade-out windows overlap, fade-in wins.
         */
        private void updateVisuals(Settings settings) {
            if (!settings.fadeInEnabled && !settings.fadeOutEnabled)
                return;

            try {
                // Calculate opacity 0.0 to 1.0
                float alphaPct = 1f;

                int fadeInTicks = settings.getFadeInTicks();
                int fadeOutTicks = settings.getFadeOutTicks();

                if (settings.fadeInEnabled && fadeInTicks > 0 && age < fadeInTicks) {
                    // Example: fade-in 10 ticks at age 5 gives 0.5.
                    alphaPct = (float) age / fadeInTicks;
                } else if (settings.fadeOutEnabled && fadeOutTicks > 0 && age > (maxLife - fadeOutTicks)) {
                    // Example: maxLife 100 with a 20-tick fade-out at age 90 gives fadeAge 10, so
                    // opacity is 0.5.
                    int fadeAge = age - (maxLife - fadeOutTicks);
                    alphaPct = 1f - ((float) fadeAge / fadeOutTicks);
                }

                alphaPct = Math.max(0f, Math.min(1f, alphaPct));

                // 1. Set Text Opacity (0-255)
                int byteAlpha = (int) (alphaPct * 255);
                // 255 casts to byte -1, which has the same bit pattern as full opacity.
                display.setTextOpacity((byte) byteAlpha);

                // 2. Set Background Color Opacity
                Color bg = settings.backgroundColor;
                // Scales the configured background alpha, e.g. 64 at 0.5 becomes 32.
                int bgAlpha = (int) (alphaPct * bg.getAlpha());
                display.setBackgroundColor(Color.fromARGB(bgAlpha, bg.getRed(), bg.getGreen(), bg.getBlue()));

            } catch (Exception ignored) {
            }
        }

        /**
         * The validity check makes repeated calls harmless.
         */
        public void destroy() {
            try {
                if (display.isValid()) {
                    display.remove();
                }
            } catch (Exception ignored) {
            }
        }
    }
}
