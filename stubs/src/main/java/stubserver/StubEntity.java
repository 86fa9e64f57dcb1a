// Stand-in for the server's entities: place, rider, removal, and Folia's per-entity scheduler,
// run by the server's tick while the entity is valid.
package stubserver;

import java.util.UUID;
import java.util.function.Consumer;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

public class StubEntity implements Entity, EntityScheduler {
    protected final StubServer server;
    private final UUID uniqueId;
    Location location;
    /** The entity this one rides, whose place it takes. */
    public StubEntity vehicle;
    public boolean persistent = true;
    private boolean valid = true;

    StubEntity(StubServer server, UUID uniqueId, Location location) {
        this.server = server;
        this.uniqueId = uniqueId;
        this.location = location;
    }

    public UUID getUniqueId() { return uniqueId; }
    public Location getLocation() { return vehicle != null ? vehicle.getLocation() : location; }
    public World getWorld() { return getLocation().getWorld(); }
    public boolean isValid() { return valid; }
    public void setPersistent(boolean persistent) { this.persistent = persistent; }
    public EntityScheduler getScheduler() { return this; }

    /**
     * Riders keep this entity as their vehicle here and so go on taking its last place, while the
     * game dismounts them when a vehicle is removed.
     */
    public void remove() {
        valid = false;
        ((StubWorld) location.getWorld()).entities.remove(this);
    }

    public boolean addPassenger(Entity passenger) {
        ((StubEntity) passenger).vehicle = this;
        return true;
    }

    public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired) {
        return schedule(task, retired, 1, 0);
    }

    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired, long initialDelayTicks, long periodTicks) {
        // Folia refuses a delay or period below one tick.
        if (initialDelayTicks < 1 || periodTicks < 1) throw new IllegalArgumentException("Delay and period must be at least one tick");
        return schedule(task, retired, initialDelayTicks, periodTicks);
    }

    private ScheduledTask schedule(Consumer<ScheduledTask> task, Runnable retired, long delay, long period) {
        BukkitTask[] timer = new BukkitTask[1];
        // Cancelling always reports CANCELLED_BY_CALLER here, even for a task that already
        // finished or was cancelled, while Folia reports those other states.
        ScheduledTask handle = () -> {
            timer[0].cancel();
            return ScheduledTask.CancelledState.CANCELLED_BY_CALLER;
        };
        timer[0] = server.schedule(() -> {
            if (isValid()) {
                task.accept(handle);
                return;
            }
            // A removed entity retires its tasks.
            timer[0].cancel();
            if (retired != null) retired.run();
        }, delay, period);
        return handle;
    }
}
