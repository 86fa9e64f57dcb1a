/*
 * Calls Paper's per-entity scheduler through reflection, so this class loads even where those
 * scheduler types are absent. The static initializer looks up the needed methods once. If any
 * lookup fails, initialized stays false and both public methods do nothing. runEntityTask
 * schedules a single run, while runEntityTaskTimer schedules a repeating run and returns a
 * Runnable that cancels it.
 */
package com.beltevio.chatbubble;

import java.lang.reflect.Method;
import java.util.function.Consumer;

import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;

public class FoliaScheduler {
    /**
     * Shared by all calls and only usable once initialized is true.
     */
    private static Method getScheduler, run, runAtFixedRate, cancel;
    private static boolean initialized = false;

    static {
        try {
            Class<?> entityClass = Class.forName("org.bukkit.entity.Entity");
            Class<?> schedulerClass = Class.forName("io.papermc.paper.threadedregions.scheduler.EntityScheduler");
            Class<?> taskClass = Class.forName("io.papermc.paper.threadedregions.scheduler.ScheduledTask");

            getScheduler = entityClass.getMethod("getScheduler");
            run = schedulerClass.getMethod("run", Plugin.class, Consumer.class, Runnable.class);
            runAtFixedRate = schedulerClass.getMethod("runAtFixedRate", Plugin.class, Consumer.class, Runnable.class, long.class, long.class);
            cancel = taskClass.getMethod("cancel");
            initialized = true;
        } catch (Exception e) {
            // A missing class or method lookup lands here, leaving both scheduling methods as
            // no-ops.
            initialized = false;
        }
    }

    public static void runEntityTask(Plugin plugin, Entity entity, Runnable task) {
        if (!initialized) return;
        try {
            Object scheduler = getScheduler.invoke(entity);
            // Adapts the plain Runnable to the Consumer the scheduler takes and ignores the task
            // handle passed in. The null argument below fills the Runnable parameter of the
            // looked-up run method.
            Consumer<Object> consumer = (scheduledTask) -> task.run();
            run.invoke(scheduler, plugin, consumer, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Runnable runEntityTaskTimer(Plugin plugin, Entity entity, Runnable task, long delay, long period) {
        if (!initialized) return () -> {};
        try {
            Object scheduler = getScheduler.invoke(entity);
            // The delay is raised to at least one tick, e.g. 0 becomes 1, while the period is
            // passed through unchanged.
            long foliaDelay = Math.max(1L, delay);
            Consumer<Object> consumer = (scheduledTask) -> task.run();
            Object scheduledTask = runAtFixedRate.invoke(scheduler, plugin, consumer, null, foliaDelay, period);

            // Callers always get a Runnable they can invoke, even when no task handle came back.
            if (scheduledTask == null) return () -> {};

            // Any failure during cancel is ignored.
            return () -> {
                try { cancel.invoke(scheduledTask); } catch (Exception ignored) {}
            };
        } catch (Exception e) {
            e.printStackTrace();
            return () -> {};
        }
    }
}
