/* Stand-in for the Paper server API (stubs/, see README): the plug-ins by name, the permissions
 * every player has, and the event bus, which calls each @EventHandler whose parameter type the
 * event is, in EventPriority order. */
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {
    private final Map<String, Plugin> plugins = new HashMap<>();
    private final Set<String> defaults = new HashSet<>();
    private record Handler(Listener listener, Method method) {}
    private final List<Handler> handlers = new ArrayList<>();

    public Plugin getPlugin(String name) { return plugins.get(name); }

    public void addPlugin(Plugin plugin) { plugins.put(plugin.getName(), plugin); }

    /** everyone=true: jeder Spieler hat das Recht. */
    public void addPermission(String node, boolean everyone) { if (everyone) defaults.add(node); }

    public boolean isDefault(String node) { return defaults.contains(node); }

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method m : listener.getClass().getMethods())
            if (m.isAnnotationPresent(EventHandler.class) && m.getParameterCount() == 1) {
                m.setAccessible(true);
                handlers.add(new Handler(listener, m));
            }
    }

    public void callEvent(Event event) {
        for (Handler h : handlers.stream().filter(h -> h.method.getParameterTypes()[0].isInstance(event))
                .sorted(Comparator.comparing(h -> h.method.getAnnotation(EventHandler.class).priority())).toList()) {
            try {
                h.method.invoke(h.listener, event);
            } catch (IllegalAccessException | InvocationTargetException e) {
                throw new IllegalStateException("Listener " + h.method, e.getCause() != null ? e.getCause() : e);
            }
        }
    }
}
