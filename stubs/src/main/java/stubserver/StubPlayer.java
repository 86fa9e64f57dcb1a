// Stand-in for a joined player: what the host's lines set on them, and what they see and hear.
package stubserver;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;

public class StubPlayer extends StubEntity implements Player {
    private final String name;
    private final boolean op;
    public boolean sneaking, invisible, online = true;
    /** Set per player; other nodes take plugin.yml's default. */
    public final Map<String, Boolean> permissions = new HashMap<>();

    StubPlayer(StubServer server, String name, boolean op, Location location) {
        super(server, UUID.nameUUIDFromBytes(name.getBytes()), location);
        this.name = name;
        this.op = op;
    }

    public String getName() { return name; }
    public boolean isOnline() { return online; }
    public boolean isSneaking() { return sneaking; }
    /**
     * Only invisibility can be active here, set by a typed line, and any other type gives false.
     */
    public boolean hasPotionEffect(PotionEffectType type) { return type == PotionEffectType.INVISIBILITY && invisible; }
    public boolean hasPermission(String node) { return permissions.getOrDefault(node, server.permissionDefault(node, op)); }
    public void playSound(Location location, Sound sound, float volume, float pitch) { server.print(name + " hears " + sound); }
    /**
     * Messages are printed into the line's output rather than sent to a client.
     */
    public void sendMessage(String message) { server.print(name + " sees: " + message); }
    public void sendMessage(Component message) { sendMessage(StubServer.plain(message)); }
    public void sendActionBar(Component message) { server.print(name + " sees in the action bar: " + StubServer.plain(message)); }
}
