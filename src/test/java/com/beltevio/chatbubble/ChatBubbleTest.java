package com.beltevio.chatbubble;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.format.NamedTextColor;
import org.bukkit.Color;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubserver.StubServer;
import stubserver.StubTextDisplay;

class ChatBubbleTest extends ServerTest {

    static String text(StubTextDisplay bubble) {
        return ((TextComponent) bubble.text).content();
    }

    @Test
    void loadsFromPluginYmlAndEnables() throws Exception {
        assertTrue(new File(dataFolder, "config.yml").exists());
        assertInstanceOf(ChatBubbleCommand.class, plugin().getCommand("chatbubble").getExecutor());
        assertInstanceOf(ChatBubbleTabCompleter.class, plugin().getCommand("chatbubble").getTabCompleter());
        assertNull(plugin().getCommand("bubble"));
        run("chat Steve hello", "tick");
        assertEquals(1, server.bubbles().size());
    }

    @Test
    void disabledStartRegistersNoListener(@TempDir File folder) throws Exception {
        Files.writeString(new File(folder, "config.yml").toPath(), "plugin-enabled: false\n");
        server = StubServer.load(new File("target/classes"), folder);
        run("join Steve", "chat Steve hello", "tick");
        assertFalse(plugin().isPluginActive());
        assertTrue(server.bubbles().isEmpty());
    }

    @Test
    void bubbleRidesFadesAndDisappears() {
        run("chat Steve hello", "chat Steve  ");
        assertTrue(server.bubbles().isEmpty(), "spawned on the next tick");
        run("tick");
        StubTextDisplay bubble = bubble(0);
        assertEquals(1, server.bubbles().size(), "a blank message makes none");
        assertEquals("hello", text(bubble));
        assertEquals(NamedTextColor.WHITE, bubble.text.color());
        assertEquals("#80000000", bubble.backgroundColor.toString());
        assertEquals(300, bubble.lineWidth);
        assertTrue(bubble.shadowed);
        assertFalse(bubble.seeThrough);
        assertEquals(0.75f, bubble.translation.y);
        assertEquals(50 / 64f, bubble.viewRange);
        assertSame(server.players.get("Steve"), bubble.vehicle);

        // Five seconds: the 100th tick after the spawn removes it, fading out over the last 20.
        run("tick 90");
        assertEquals(127, bubble.textOpacity & 0xFF);
        assertEquals(64, bubble.backgroundColor.getAlpha());
        run("tick 9");
        assertTrue(bubble.isValid());
        run("tick");
        assertFalse(bubble.isValid());
        assertTrue(server.bubbles().isEmpty());
        assertEquals(0L, server.scheduledTasks(), "the player's timer stops");
    }

    @Test
    void fadesInWhenSet() {
        run("cmd Steve chatbubble fade-in true", "cmd Steve chatbubble fade-in-duration 0.5", "chat Steve hi", "tick 6");
        assertEquals(127, bubble(0).textOpacity & 0xFF);
    }

    @Test
    void viewDistanceReachesTheViewRange() throws Exception {
        run("cmd Steve chatbubble view-distance 32", "chat Steve near", "tick");
        assertEquals(0.5f, bubble(0).viewRange);
        run("cmd Steve chatbubble view-distance unlimited", "chat Alex far", "tick");
        assertEquals(Float.MAX_VALUE, bubble(1).viewRange);
        assertTrue(config().contains("view-distance: -1"));
        assertTrue(run("cmd Steve chatbubble view-distance far").contains("takes a number or unlimited"));
    }

    @Test
    void stacksNewestLowestUpToTheMaximum() {
        run("chat Steve one", "chat Steve two", "chat Steve three", "chat Steve four", "tick");
        assertEquals(3, server.bubbles().size());
        for (StubTextDisplay bubble : server.bubbles()) {
            float expected = switch (text(bubble)) {
                case "four" -> 0.75f;
                case "three" -> 1.10f;
                default -> 1.45f;
            };
            assertEquals(expected, bubble.translation.y, 1e-4, text(bubble));
        }
        assertTrue(server.bubbles().stream().noneMatch(bubble -> text(bubble).equals("one")));

        run("cmd Steve chatbubble stacking false", "chat Steve five", "tick", "chat Steve six", "tick");
        assertEquals(1, server.bubbles().size());
        assertEquals("six", text(bubble(0)));
        assertEquals(1L, server.scheduledTasks(), "one timer for the player");
    }

    @Test
    void noBubbleWithoutPermissionSneakingInvisibleOrInBlacklistedWorld() {
        run("cmd Steve chatbubble hide-while-sneaking true", "cmd Steve chatbubble world blacklist nether");
        run("perm Alex chatbubble.bubble false", "chat Alex a");
        run("join Sneaky", "sneak Sneaky true", "chat Sneaky b");
        run("join Ghost", "invisible Ghost true", "chat Ghost c");
        run("join Far op nether", "chat Far d", "tick");
        assertTrue(server.bubbles().isEmpty());
        run("sneak Sneaky false", "chat Sneaky e", "tick");
        assertEquals(1, server.bubbles().size());
    }

    @Test
    void wordFilterMasksOrBlocks() throws Exception {
        run("cmd Steve chatbubble word-filter add darn", "chat Steve Oh DARN it", "tick");
        assertEquals("Oh **** it", text(bubble(0)));
        run("cmd Steve chatbubble word-filter char-replace #", "chat Alex darn", "tick");
        assertEquals("####", text(bubble(1)));
        run("cmd Steve chatbubble word-filter block-full-message true", "chat Alex darn again", "tick");
        assertEquals(2, server.bubbles().size());
        assertTrue(config().contains("blocked-words:\n  - darn"));

        assertTrue(run("cmd Steve chatbubble word-filter remove heck").contains("heck is not in word-filter.blocked-words"));
        run("cmd Steve chatbubble word-filter remove darn");
        assertTrue(settings().blockedWords.isEmpty());
    }

    @Test
    void soundReachesPlayersWithinDistance() {
        run("cmd Steve chatbubble sound-enabled true", "join Bob", "move Alex 3 64 0", "move Bob 10 64 0");
        String out = run("chat Steve hi", "tick");
        assertTrue(out.contains("Steve hears ENTITY_EXPERIENCE_ORB_PICKUP"));
        assertTrue(out.contains("Alex hears ENTITY_EXPERIENCE_ORB_PICKUP"));
        assertFalse(out.contains("Bob hears"));
    }

    @Test
    void quitAndWorldChangeRemoveThatPlayersBubbles() {
        run("chat Steve hi", "chat Alex hey", "tick", "quit Steve");
        assertEquals("hey", text(bubble(0)));
        assertEquals(1, server.bubbles().size());
        run("world Alex nether");
        assertTrue(server.bubbles().isEmpty());
        assertEquals(0L, server.scheduledTasks());
    }

    @Test
    void tabCompletesForAdminsOnly() {
        assertTrue(run("tab Steve chatbubble wo").contains("[word-filter, world]"));
        run("cmd Steve chatbubble world blacklist nether");
        assertTrue(run("tab Steve chatbubble world whitelist ").contains("[nether]"));
        assertTrue(run("tab Alex chatbubble ").contains("[]"));
    }

    @Test
    void serverStopRemovesEveryBubble() {
        run("chat Steve hi", "chat Alex hey", "tick");
        assertTrue(run("stop").contains("0 bubble(s) left"));
        assertFalse(plugin().isPluginActive());
    }

    @Test
    void foliaSchedulerRunsOnTheEntityScheduler() {
        AtomicInteger runs = new AtomicInteger();
        FoliaScheduler.runEntityTask(plugin(), server.players.get("Steve"), runs::incrementAndGet);
        run("tick");
        assertEquals(1, runs.get());
        Runnable cancel = FoliaScheduler.runEntityTaskTimer(plugin(), server.players.get("Steve"), runs::incrementAndGet, 0L, 2L);
        run("tick 5");
        assertEquals(4, runs.get());
        cancel.run();
        run("tick 5");
        assertEquals(4, runs.get());
    }
}
