// Stand-in for the Paper API's TextDisplay; stubserver.StubTextDisplay keeps what is set.
package org.bukkit.entity;

import net.kyori.adventure.text.Component;
import org.bukkit.Color;

public interface TextDisplay extends Display {
    void text(Component text);
    void setBackgroundColor(Color color);
    void setSeeThrough(boolean seeThrough);
    void setShadowed(boolean shadowed);
    void setLineWidth(int width);
    void setTextOpacity(byte opacity);
}
