// Stand-in for the Paper API's Sound: a few of the game's sounds.
package org.bukkit;

public enum Sound {
    ENTITY_EXPERIENCE_ORB_PICKUP, ENTITY_ITEM_PICKUP, ENTITY_CHICKEN_EGG, BLOCK_NOTE_BLOCK_PLING, UI_BUTTON_CLICK
}
