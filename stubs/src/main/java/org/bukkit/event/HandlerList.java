// Stand-in for the Paper API's HandlerList: the registered @EventHandler methods, called for
// their event type in priority order.
package org.bukkit.event;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class HandlerList {
    private record Handler(Listener listener, Method method, EventHandler settings) {}

    private static final List<Handler> handlers = new ArrayList<>();

    public static void register(Listener listener) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler settings = method.getAnnotation(EventHandler.class);
            if (settings != null) handlers.add(new Handler(listener, method, settings));
        }
    }

    public static void unregisterAll(Listener listener) {
        handlers.removeIf(handler -> handler.listener == listener);
    }

    public static void unregisterAll() {
        handlers.clear();
    }

    public static void call(Event event) {
        List<Handler> ordered = new ArrayList<>(handlers);
        ordered.sort(Comparator.comparing(handler -> handler.settings.priority()));
        for (Handler handler : ordered) {
            if (!handler.method.getParameterTypes()[0].isInstance(event)) continue;
            if (handler.settings.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            // A failing handler stops the event here and its error reaches the caller, while
            // Bukkit logs it and goes on with the next handler.
            try {
                handler.method.invoke(handler.listener, event);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName(), e);
            }
        }
    }
}
