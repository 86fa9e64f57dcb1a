// Stand-in for the Paper API's PotionEffectType.
package org.bukkit.potion;

public final class PotionEffectType {
    public static final PotionEffectType INVISIBILITY = new PotionEffectType();

    private PotionEffectType() {}
}
