// Stand-in for the Paper API's Player; stubserver.StubPlayer is the joined one.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.potion.PotionEffectType;

public interface Player extends Entity, CommandSender {
    boolean isOnline();
    boolean isSneaking();
    boolean hasPotionEffect(PotionEffectType type);
    void playSound(Location location, Sound sound, float volume, float pitch);
}
