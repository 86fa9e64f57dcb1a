package com.beltevio.chatbubble;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import net.kyori.adventure.text.format.NamedTextColor;
import org.bukkit.Sound;
import org.junit.jupiter.api.Test;

class ChatBubbleCommandTest extends ServerTest {

    @Test
    void refusesSendersWithoutAdmin() throws Exception {
        String before = config();
        assertTrue(run("cmd Alex chatbubble stacking false").contains("You do not have permission"));
        assertEquals(before, config());
        assertTrue(settings().stackingEnabled);
    }

    @Test
    void showsUsageForNoOrUnknownSubcommand() {
        assertTrue(run("cmd Steve chatbubble").contains("/chatbubble world <blacklist|whitelist> <world>"));
        assertTrue(run("cmd Steve chatbubble colour red").contains("/chatbubble enable | disable"));
    }

    @Test
    void badValuesAreRefusedAndSaveNothing() throws Exception {
        String before = config();
        assertTrue(run("cmd Steve chatbubble stacking maybe").contains("stacking takes true or false"));
        assertTrue(run("cmd Steve chatbubble stack-height").contains("stack-height takes a number"));
        assertTrue(run("cmd Steve chatbubble disappear-duration NaN").contains("takes a number"));
        assertEquals(before, config());
    }

    @Test
    void togglesAndNumbersAreStoredAndSeenInTheNextBubble() throws Exception {
        assertTrue(run("cmd Steve chatbubble text-shadow false").contains("text-shadow set to false"));
        run("cmd Steve chatbubble above-head-height 2", "cmd Steve chatbubble disappear-duration 1");
        assertTrue(config().contains("bubble-text-shadow: false"));
        assertTrue(config().contains("bubble-disappear-duration: 1\n"));
        run("chat Steve hi", "tick");
        assertFalse(bubble(0).shadowed);
        assertEquals(2f, bubble(0).translation.y);
        run("tick 20");
        assertTrue(server.bubbles().isEmpty());
    }

    @Test
    void coloursByNameHexLegacyAndMiniMessage() throws Exception {
        run("cmd Steve chatbubble background-color transparent", "cmd Steve chatbubble text-color &6", "chat Steve a", "tick");
        assertEquals(0, bubble(0).backgroundColor.getAlpha());
        assertEquals(NamedTextColor.GOLD, bubble(0).text.color());
        run("cmd Steve chatbubble background-color #11223344", "cmd Steve chatbubble text-color <red>");
        assertTrue(config().contains("bubble-background-color: '#11223344'"));
        assertEquals(0x11, settings().backgroundColor.getAlpha());
        assertEquals(NamedTextColor.RED, settings().textColor);
        assertTrue(run("cmd Steve chatbubble background-color mauve").contains("background-color takes"));
        assertTrue(run("cmd Steve chatbubble text-color blue").contains("text-color takes"));
        assertEquals(NamedTextColor.RED, settings().textColor);
    }

    @Test
    void soundByKeyOrName() throws Exception {
        run("cmd Steve chatbubble sound entity.item.pickup");
        assertTrue(config().contains("bubble-sound: ENTITY_ITEM_PICKUP"));
        assertTrue(run("cmd Steve chatbubble sound moo").contains("Unknown sound: moo"));
        assertEquals(Sound.ENTITY_ITEM_PICKUP, settings().bubbleSound);
    }

    @Test
    void worldBlacklistRemovesStandingBubblesAndWhitelistUndoes() {
        run("join Nora nether", "chat Nora hi", "chat Steve hey", "tick", "cmd Steve chatbubble world blacklist nether");
        assertEquals(1, server.bubbles().size());
        assertEquals("world", bubble(0).getWorld().getName());
        assertTrue(run("cmd Steve chatbubble world whitelist end").contains("end is not in world-blacklist"));
        run("cmd Steve chatbubble world whitelist nether", "chat Nora back", "tick");
        assertEquals(2, server.bubbles().size());
    }

    @Test
    void disableAndEnable() throws Exception {
        run("chat Steve hi", "tick", "cmd Steve chatbubble disable");
        assertTrue(server.bubbles().isEmpty());
        assertTrue(config().contains("plugin-enabled: false"));
        run("chat Steve hi", "tick");
        assertTrue(server.bubbles().isEmpty());
        run("cmd Steve chatbubble enable", "chat Steve hi", "tick");
        assertEquals(1, server.bubbles().size());
    }

    @Test
    void reloadReadsEditsOnDisk() throws Exception {
        Files.writeString(new File(dataFolder, "config.yml").toPath(),
                config().replace("stack-height: 0.35", "stack-height: 1").replace("plugin-enabled: true", "plugin-enabled: false"));
        run("cmd Steve chatbubble reload");
        assertEquals(1.0, settings().stackHeight);
        assertFalse(plugin().isPluginActive());
    }

    @Test
    void resetRestoresDefaultsAndActiveState() throws Exception {
        run("cmd Steve chatbubble stack-height 2", "cmd Steve chatbubble disable", "cmd Steve chatbubble reset");
        assertEquals(0.35, settings().stackHeight);
        assertTrue(plugin().isPluginActive());
        assertTrue(config().contains("stack-height: 0.35"));
    }

    @Test
    void infoShowsTheCurrentValues() {
        run("cmd Steve chatbubble view-distance unlimited");
        String info = run("cmd console chatbubble info");
        assertTrue(info.contains("plugin-enabled: true (active)"));
        assertTrue(info.contains("view-distance: unlimited"));
        assertTrue(info.contains("background-color: #80000000"));
    }
}
