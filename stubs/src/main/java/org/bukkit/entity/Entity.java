// Stand-in for the Paper API's Entity; stubserver.StubEntity is the spawned one.
package org.bukkit.entity;

import java.util.UUID;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import org.bukkit.Location;
import org.bukkit.World;

public interface Entity {
    UUID getUniqueId();
    Location getLocation();
    World getWorld();
    boolean isValid();
    void remove();
    boolean addPassenger(Entity passenger);
    void setPersistent(boolean persistent);
    EntityScheduler getScheduler();
}
