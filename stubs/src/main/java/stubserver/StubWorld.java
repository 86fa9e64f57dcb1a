// Stand-in for a loaded world: its name, its players and the entities spawned in it.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;

public class StubWorld implements World {
    private final StubServer server;
    private final String name;
    public final List<StubEntity> entities = new ArrayList<>();

    StubWorld(StubServer server, String name) {
        this.server = server;
        this.name = name;
    }

    public String getName() { return name; }

    public List<Player> getPlayers() {
        List<Player> here = new ArrayList<>();
        for (StubPlayer player : server.players.values()) {
            if (player.getWorld() == this) here.add(player);
        }
        return here;
    }

    /** Runs the function on the new entity before it joins the world, as the server does. */
    public <T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<? super T> function) {
        if (clazz != TextDisplay.class) throw new IllegalArgumentException("The stand-in spawns text displays only");
        StubTextDisplay display = new StubTextDisplay(server, UUID.randomUUID(), location);
        T entity = clazz.cast(display);
        function.accept(entity);
        entities.add(display);
        return entity;
    }
}
