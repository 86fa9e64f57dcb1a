// Stand-in for a Paper server: loads a plug-in jar as a server would (plugin.yml, main class,
// data folder, onEnable), then plays players, chat, commands and ticks from typed lines.
package stubserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public class StubServer implements Server, PluginManager, BukkitScheduler {
    public final Map<String, StubWorld> worlds = new LinkedHashMap<>();
    public final Map<String, StubPlayer> players = new LinkedHashMap<>();
    public JavaPlugin plugin;
    private final List<Task> tasks = new ArrayList<>();
    private final StringBuilder out = new StringBuilder();
    private Map<?, ?> permissions = Map.of();
    private long currentTick;

    private final CommandSender console = new CommandSender() {
        public void sendMessage(String message) { print("CONSOLE sees: " + message); }
        public void sendMessage(Component message) { sendMessage(plain(message)); }
        // The console holds every node here, even one whose plugin.yml default is false, which
        // Bukkit's op console does not hold.
        public boolean hasPermission(String name) { return true; }
        public String getName() { return "CONSOLE"; }
    };

    private static final class Task implements BukkitTask {
        final Runnable body;
        final long period;
        long next;
        boolean cancelled;

        Task(Runnable body, long period) {
            this.body = body;
            this.period = period;
        }

        public void cancel() { cancelled = true; }
    }

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("usage: java -jar chatbubble-stubs-1.0-host.jar <plugin jar> [data folder] < typed lines");
            System.exit(2);
        }
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%n");
        StubServer server = load(new File(args[0]), args.length > 1 ? new File(args[1]) : null);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line = "";
        while (!line.equals("stop")) {
            line = in.readLine();
            line = line == null ? "stop" : line.trim();
            try {
                System.out.print(server.run(line));
            } catch (RuntimeException e) {
                System.out.println("Could not run \"" + line + "\": " + e);
            }
        }
    }

    /** Reads plugin.yml, creates its main class, and enables it with the data folder (default plugins/<name>). */
    public static StubServer load(File pluginFile, File dataFolder) throws Exception {
        StubServer server = new StubServer();
        Bukkit.setServer(server);
        HandlerList.unregisterAll();
        ClassLoader loader = new URLClassLoader(new URL[] {pluginFile.toURI().toURL()}, StubServer.class.getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new FileNotFoundException("No plugin.yml in " + pluginFile);
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        server.permissions = description.get("permissions") instanceof Map<?, ?> nodes ? nodes : Map.of();
        Map<?, ?> commands = description.get("commands") instanceof Map<?, ?> declared ? declared : Map.of();
        server.plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        server.plugin.init(server, dataFolder != null ? dataFolder : new File("plugins", name), name, commands.keySet());
        server.world("world");
        server.plugin.onEnable();
        return server;
    }

    /** Runs one typed line and returns what it printed. */
    public String run(String line) {
        out.setLength(0);
        String[] words = line.split(" ", 3);
        String rest = words.length > 2 ? words[2] : "";
        StubPlayer player = words.length > 1 ? players.get(words[1]) : null;
        switch (words[0]) {
            case "", "#" -> {}
            case "join" -> {
                List<String> options = new ArrayList<>(List.of(rest.split(" ")));
                boolean op = options.remove("op");
                String world = options.isEmpty() || options.get(0).isEmpty() ? "world" : options.get(0);
                players.put(words[1], new StubPlayer(this, words[1], op, new Location(world(world), 0, 64, 0)));
                print(words[1] + " joined " + world);
            }
            case "chat" -> {
                print("<" + words[1] + "> " + rest);
                // The chat line is printed before the event, whatever the handlers do, while Paper
                // shows it only if no handler cancels the event.
                HandlerList.call(new AsyncPlayerChatEvent(player, rest));
            }
            case "cmd", "tab" -> command(words[1].equals("console") ? console : player, rest, words[0].equals("tab"));
            case "sneak" -> player.sneaking = Boolean.parseBoolean(rest);
            case "invisible" -> player.invisible = Boolean.parseBoolean(rest);
            case "perm" -> player.permissions.put(rest.split(" ")[0], Boolean.parseBoolean(rest.split(" ")[1]));
            case "move" -> {
                double[] xyz = Arrays.stream(rest.split(" ")).mapToDouble(Double::parseDouble).toArray();
                player.location = new Location(player.getWorld(), xyz[0], xyz[1], xyz[2]);
            }
            case "world" -> {
                player.location = new Location(world(rest), 0, 64, 0);
                HandlerList.call(new PlayerChangedWorldEvent(player));
            }
            case "quit" -> {
                HandlerList.call(new PlayerQuitEvent(player));
                player.online = false;
                player.remove();
                players.remove(words[1]);
            }
            case "tick" -> {
                for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) tick();
                print("tick " + currentTick + ", " + scheduledTasks() + " task(s) scheduled");
            }
            case "bubbles" -> bubbles().forEach(display -> print(display.getWorld().getName() + ": " + display));
            case "stop" -> {
                plugin.onDisable();
                HandlerList.unregisterAll();
                print("server stopped, " + bubbles().size() + " bubble(s) left");
            }
            default -> print("Unknown line: " + line);
        }
        return out.toString();
    }

    private void command(CommandSender sender, String typed, boolean tab) {
        String[] parts = typed.split(" ", tab ? -1 : 0);
        PluginCommand command = plugin.getCommand(parts[0]);
        if (command == null) {
            print("Unknown command: " + parts[0]);
            return;
        }
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        // When not completing, the executor's false result is ignored and no command permission is
        // checked here, while Bukkit tests the declared permission first and sends the usage
        // message on false.
        if (tab) print("completions: " + command.getTabCompleter().onTabComplete(sender, command, parts[0], args));
        else command.getExecutor().onCommand(sender, command, parts[0], args);
    }

    public List<StubTextDisplay> bubbles() {
        List<StubTextDisplay> displays = new ArrayList<>();
        for (StubWorld world : worlds.values()) {
            for (StubEntity entity : world.entities) {
                if (entity instanceof StubTextDisplay display) displays.add(display);
            }
        }
        return displays;
    }

    public long scheduledTasks() { return tasks.stream().filter(task -> !task.cancelled).count(); }

    /** A task runs at the first tick after its delay, then every period ticks where that is positive. */
    BukkitTask schedule(Runnable body, long delay, long period) {
        Task task = new Task(body, period);
        task.next = currentTick + Math.max(1, delay);
        tasks.add(task);
        return task;
    }

    public void tick() {
        currentTick++;
        for (Task task : new ArrayList<>(tasks)) {
            if (task.cancelled || task.next > currentTick) continue;
            task.body.run();
            if (task.period > 0) task.next = currentTick + task.period;
            else task.cancelled = true;
        }
        tasks.removeIf(task -> task.cancelled);
    }

    /** plugin.yml's default for the node (op, not op, true, false); a node it does not declare is for ops. */
    boolean permissionDefault(String node, boolean op) {
        Object value = permissions.get(node) instanceof Map<?, ?> declared ? declared.get("default") : "op";
        // Only the spelling "not op" means non-ops here, while Bukkit also reads notop, !op and
        // similar spellings, which this stub treats as op.
        return switch (String.valueOf(value)) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !op;
            default -> op;
        };
    }

    /**
     * Naming a world creates it here, while a Paper server has only the worlds it loaded.
     */
    StubWorld world(String name) { return worlds.computeIfAbsent(name, key -> new StubWorld(this, key)); }

    void print(String line) { out.append(line).append('\n'); }

    static String plain(Component component) { return PlainTextComponentSerializer.plainText().serialize(component); }

    public PluginManager getPluginManager() { return this; }
    public BukkitScheduler getScheduler() { return this; }
    public List<World> getWorlds() { return new ArrayList<>(worlds.values()); }
    /**
     * The plugin argument is ignored here, while Bukkit records it as the listener's owner.
     */
    public void registerEvents(Listener listener, Plugin plugin) { HandlerList.register(listener); }
    public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(task, 1, 0); }
    /**
     * A period of zero runs the task once here, while CraftBukkit's runTaskTimer turns a zero
     * period into one tick.
     */
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return schedule(task, delay, period); }
}
