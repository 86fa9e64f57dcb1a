package com.beltevio.chatbubble;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Runs entity work on Folia's per-entity scheduler when the server is Folia, and on the Bukkit
 * scheduler everywhere else.
 */
public class SchedulerUtil {
    private static final boolean FOLIA = detectFolia();

    private static boolean detectFolia() {
        try {
            Class.forName("io.papermc.paper.threadedregions.RegionizedServer");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static boolean isFolia() {
        return FOLIA;
    }

    public static void runEntityTask(Plugin plugin, Entity entity, Runnable task) {
        if (FOLIA) {
            FoliaScheduler.runEntityTask(plugin, entity, task);
        } else {
            Bukkit.getScheduler().runTask(plugin, task);
        }
    }

    /**
     * The returned Runnable cancels the timer.
     */
    public static Runnable runEntityTaskTimer(Plugin plugin, Entity entity, Runnable task, long delay, long period) {
        if (FOLIA) {
            return FoliaScheduler.runEntityTaskTimer(plugin, entity, task, delay, period);
        }
        BukkitTask bukkitTask = Bukkit.getScheduler().runTaskTimer(plugin, task, delay, period);
        return bukkitTask::cancel;
    }
}
