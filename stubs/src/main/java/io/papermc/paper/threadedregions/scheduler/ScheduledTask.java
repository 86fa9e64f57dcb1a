// Stand-in for Paper's (Folia's) ScheduledTask.
package io.papermc.paper.threadedregions.scheduler;

public interface ScheduledTask {
    enum CancelledState { CANCELLED_BY_CALLER, ALREADY_EXECUTED }

    CancelledState cancel();
}
