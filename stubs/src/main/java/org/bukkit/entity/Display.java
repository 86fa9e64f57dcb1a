// Stand-in for the Paper API's Display entity.
package org.bukkit.entity;

import org.bukkit.util.Transformation;

public interface Display extends Entity {
    enum Billboard { FIXED, VERTICAL, HORIZONTAL, CENTER }

    void setBillboard(Billboard billboard);
    Transformation getTransformation();
    void setTransformation(Transformation transformation);
    void setInterpolationDelay(int ticks);
    void setInterpolationDuration(int ticks);
    /** In units of 64 blocks, as the client counts it. */
    void setViewRange(float range);
}
