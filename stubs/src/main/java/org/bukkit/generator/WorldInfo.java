// Stand-in for the Paper API's WorldInfo.
package org.bukkit.generator;

public interface WorldInfo {
    String getName();
}
