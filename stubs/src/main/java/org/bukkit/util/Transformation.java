// Stand-in for the Paper API's Transformation: the translation part, handed out mutable.
package org.bukkit.util;

import org.joml.Vector3f;

public class Transformation {
    private final Vector3f translation;

    public Transformation(Vector3f translation) { this.translation = translation; }

    public Vector3f getTranslation() { return translation; }
}
