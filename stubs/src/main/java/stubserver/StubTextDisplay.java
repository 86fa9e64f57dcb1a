// Stand-in for a spawned TextDisplay: keeps every value set on it, for the host's listing.
package stubserver;

import java.util.UUID;

import net.kyori.adventure.text.Component;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.util.Transformation;
import org.joml.Vector3f;

public class StubTextDisplay extends StubEntity implements TextDisplay {
    public Component text = Component.empty();
    public Billboard billboard = Billboard.FIXED;
    public Color backgroundColor;
    public boolean seeThrough, shadowed;
    public int lineWidth = 200, interpolationDelay, interpolationDuration;
    public byte textOpacity = -1;
    public float viewRange = 1f;
    public Vector3f translation = new Vector3f();

    StubTextDisplay(StubServer server, UUID uniqueId, Location location) {
        super(server, uniqueId, location);
    }

    public void text(Component text) { this.text = text; }
    public void setBillboard(Billboard billboard) { this.billboard = billboard; }
    public void setBackgroundColor(Color color) { backgroundColor = color; }
    public void setSeeThrough(boolean seeThrough) { this.seeThrough = seeThrough; }
    public void setShadowed(boolean shadowed) { this.shadowed = shadowed; }
    public void setLineWidth(int width) { lineWidth = width; }
    public void setTextOpacity(byte opacity) { textOpacity = opacity; }
    public void setInterpolationDelay(int ticks) { interpolationDelay = ticks; }
    public void setInterpolationDuration(int ticks) { interpolationDuration = ticks; }
    public void setViewRange(float range) { viewRange = range; }
    public Transformation getTransformation() { return new Transformation(new Vector3f(translation)); }
    /**
     * Only the translation is kept here, while Paper's transformation also carries two rotations
     * and a scale.
     */
    public void setTransformation(Transformation transformation) { translation = new Vector3f(transformation.getTranslation()); }

    @Override
    public String toString() {
        return String.format("\"%s\" riding %s: colour %s on %s, opacity %d, height %.2f, line width %d, shadow %s,"
                        + " see-through %s, billboard %s, view range %s, interpolation %d+%d",
                StubServer.plain(text), vehicle instanceof Player p ? p.getName() : "nothing", text.color(), backgroundColor,
                textOpacity & 0xFF, translation.y, lineWidth, shadowed, seeThrough, billboard, viewRange,
                interpolationDelay, interpolationDuration);
    }
}
