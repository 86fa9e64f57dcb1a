// Stand-in for the Paper API's World; stubserver.StubWorld is the loaded one.
package org.bukkit;

import java.util.List;
import java.util.function.Consumer;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.generator.WorldInfo;

public interface World extends WorldInfo {
    List<Player> getPlayers();
    <T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<? super T> function);
}
