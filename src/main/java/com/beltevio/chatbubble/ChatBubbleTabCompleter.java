/*
 * Supplies tab-completion suggestions for the admin command, and only to senders holding the
 * chatbubble.admin permission. The suggestions depend on how many arguments have been typed. The
 * first argument is matched against the subcommand list. The second depends on the lowercased
 * subcommand and can be booleans, one or two sample numbers, color lists or action names. A third
 * argument is completed only for word-filter and world, using the live lists held in the shared
 * Settings. Every candidate list goes through filter for a case-insensitive prefix match, and
 * anything unmatched gets an empty list.
 */
package com.beltevio.chatbubble;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.generator.WorldInfo;
import org.jetbrains.annotations.NotNull;

/**
 * Tab completion for the plugin's admin command.
 */
public class ChatBubbleTabCompleter implements TabCompleter {

    /**
     * Read at completion time, so the blocked-word and world-blacklist suggestions reflect the
     * lists as of the most recent Settings reload.
     */
    private final Settings settings;

    /**
     * Suggestions come out in this order, because filter keeps the order of its input list.
     */
    private static final List<String> SUBCOMMANDS = Arrays.asList(
            "enable", "disable", "reload", "reset", "info",
            "disappear-duration", "background-color", "text-color", "above-head-height", "max-characters-inline", "text-shadow", "see-through-walls", "view-distance",
            "sound-enabled", "sound", "sound-distance",
            "fade-in", "fade-out", "fade-in-duration", "fade-out-duration",
            "hide-while-sneaking", "hide-while-invisible",
            "stacking", "max-stacked-bubbles", "stack-height",
            "word-filter", "world"
    );

    private static final List<String> BOOL_VALUES = Arrays.asList("true", "false");
    private static final List<String> WORD_FILTER_ACTIONS = Arrays.asList("add", "remove", "char-replace", "block-full-message");
    private static final List<String> WORLD_ACTIONS = Arrays.asList("blacklist", "whitelist");

    private static final List<String> BG_COLOR_SUGGESTIONS = Arrays.asList(
            "transparent", "default", "black", "white", "red", "yellow", "orange", "blue", "green", "purple", "pink", "cyan", "gray", "dark_gray", "light_gray", "gold", "aqua"
    );

    private static final List<String> TEXT_COLOR_SUGGESTIONS = Arrays.asList(
            "#FFFFFF", "#000000", "#FF0000", "#00FF00", "#0000FF", "#FFFF00", "#FFA500", "#800080", "#FF69B4", "#00FFFF", // Hex
            "&0", "&1", "&2", "&3", "&4", "&5", "&6", "&7", "&8", "&9", "&a", "&b", "&c", "&d", "&e", "&f", // Legacy
            "<white>", "<black>", "<red>", "<green>", "<blue>", "<yellow>", "<gold>", "<aqua>", "<gray>", "<dark_gray>" // MiniMessage
    );

    public ChatBubbleTabCompleter(Settings settings) {
        this.settings = settings;
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command,
                                      @NotNull String alias, @NotNull String[] args) {

        // Senders without the permission get an empty list at every argument depth.
        if (!sender.hasPermission("chatbubble.admin")) return List.of();

        if (args.length == 1) {
            return filter(SUBCOMMANDS, args[0]);
        }

        if (args.length == 2) {
            // Lowercased so that input like "Fade-In" still hits the case labels. The switch has
            // no default, so an unknown subcommand falls through to the final empty return.
            String sub = args[0].toLowerCase();
            switch (sub) {
                // Toggles
                case "text-shadow", "see-through-walls", "sound-enabled", "fade-in", "fade-out", "hide-while-sneaking", "hide-while-invisible", "stacking":
                    return filter(BOOL_VALUES, args[1]);

                // Position & Text
                case "above-head-height": return filter(List.of("2.5"), args[1]);
                case "max-characters-inline": return filter(List.of("30"), args[1]);

                // Timers & Distances
                case "disappear-duration": return filter(List.of("5"), args[1]);
                case "max-stacked-bubbles": return filter(List.of("3"), args[1]);
                case "stack-height": return filter(List.of("0.35"), args[1]);
                // Offers a number and a word together, so typing "u" narrows the suggestions to
                // "unlimited" alone.
                case "view-distance": return filter(List.of("50", "unlimited"), args[1]);
                case "sound-distance": return filter(List.of("5"), args[1]);
                case "fade-in-duration": return filter(List.of("0.25"), args[1]);
                case "fade-out-duration": return filter(List.of("1.0"), args[1]);

                // Visuals
                case "background-color": return filter(BG_COLOR_SUGGESTIONS, args[1]);
                case "text-color": return filter(TEXT_COLOR_SUGGESTIONS, args[1]);

                // Complex structures
                case "sound": return List.of();
                case "word-filter": return filter(WORD_FILTER_ACTIONS, args[1]);
                case "world": return filter(WORLD_ACTIONS, args[1]);
            }
        }

        // Both the subcommand and the action are lowercased. The inner switches have no default,
        // so an unknown action also ends at the final empty return.
        if (args.length == 3) {
            String sub = args[0].toLowerCase();
            String action = args[1].toLowerCase();

            // Word Filter suggestions
            if (sub.equals("word-filter")) {
                switch (action) {
                    // Returns entries with the casing they have in the config, even though the
                    // prefix match ignores case.
                    case "remove": return filter(settings.blockedWords, args[2]);
                    case "block-full-message": return filter(BOOL_VALUES, args[2]);
                    case "char-replace": return filter(List.of("*", "#", "?"), args[2]);
                    // A new word is free text, so nothing is suggested.
                    case "add": return List.of();
                }
            }

            // World Blacklist/Whitelist suggestions
            if (sub.equals("world")) {
                switch (action) {
                    // The world list is rebuilt from the server on each completion request, and
                    // names already in the blacklist are excluded by exact, case-sensitive
                    // comparison.
                    case "blacklist":
                        // Only suggest worlds that are NOT already in the blacklist
                        List<String> available = Bukkit.getWorlds().stream()
                                .map(WorldInfo::getName)
                                .filter(w -> !settings.worldBlacklist.contains(w))
                                .collect(Collectors.toList());
                        return filter(available, args[2]);
                    case "whitelist":
                        // Suggest worlds currently in the blacklist that can be removed
                        return filter(settings.worldBlacklist, args[2]);
                }
            }
        }

        // Reached for more than three arguments and for any subcommand or action not handled
        // above.
        return List.of();
    }

    /**
     * Null or empty input returns a mutable copy of every option. Otherwise both sides are
     * lowercased and prefix-matched with order kept, e.g. "FA" gives fade-in, fade-out,
     * fade-in-duration, fade-out-duration.
     */
    private List<String> filter(List<String> options, String input) {
        if (input == null || input.isEmpty()) return new ArrayList<>(options);
        String lower = input.toLowerCase();
        return options.stream()
                .filter(s -> s.toLowerCase().startsWith(lower))
                .collect(Collectors.toList());
    }
}
