// Stand-in for the Minecraft server API: only what GemPlugin, its tests and the start call.
package org.bukkit;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * The server: worlds, online players, plug-ins, commands, permission defaults, recipes and the tick
 * clock. Messages, menus and what the server itself reports go to the echo stream when one is set.
 */
public class Server {
    private final Logger logger = Logger.getLogger("Server");
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final List<World> worlds = new ArrayList<>();
    private final List<Player> players = new ArrayList<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final Map<NamespacedKey, Recipe> recipes = new LinkedHashMap<>();
    private final ConsoleCommandSender console = new ConsoleCommandSender(this);
    private PrintStream echo;

    public Logger getLogger() { return logger; }
    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    public List<Player> getOnlinePlayers() { return new ArrayList<>(players); }
    public World getWorld(String name) {
        return worlds.stream().filter(world -> world.getName().equals(name)).findFirst().orElse(null);
    }

    public Player getPlayerExact(String name) {
        return players.stream().filter(player -> player.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public World createWorld(String name) {
        World world = new World(name);
        worlds.add(world);
        return world;
    }

    /** A player joins at the given spot. */
    public Player join(String name, Location location) {
        Player player = location.getWorld().addEntity(new Player(this, name, location));
        players.add(player);
        return player;
    }

    public void setEcho(PrintStream stream) {
        echo = stream;
    }

    /** Shows a line on the echo stream with its colour codes taken out. */
    public void echo(String line) {
        if (echo != null) echo.println(line.replaceAll("§.", ""));
    }

    // Plug-ins, commands and permissions, as the start reads them from plugin.yml.

    public void enablePlugin(JavaPlugin plugin) {
        plugins.add(plugin);
        plugin.onEnable();
    }

    public void disablePlugins() {
        for (JavaPlugin plugin : plugins) plugin.onDisable();
        plugins.clear();
    }

    public void registerCommand(PluginCommand command) {
        commands.put(command.getName(), command);
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    /** default is true, false, op or not op, as plugin.yml writes it. */
    public void setPermissionDefault(String permission, String value) {
        permissionDefaults.put(permission, value);
    }

    /** What a player holds of a permission by default: no player here is an operator. */
    public boolean getPermissionDefault(String permission) {
        String value = permissionDefaults.getOrDefault(permission, "op");
        return value.equals("true") || value.equals("not op");
    }

    /** Runs a command line (without the slash); false when no command has that name. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        String[] args = java.util.Arrays.copyOfRange(words, 1, words.length);
        return command.execute(sender, words[0], args);
    }

    /** The completions for a command line (without the slash), the last word being the one typed. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.stripLeading().split(" +", -1);
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) return new ArrayList<>();
        return command.tabComplete(sender, words[0], java.util.Arrays.copyOfRange(words, 1, words.length));
    }

    // Recipes.

    public boolean addRecipe(Recipe recipe) {
        return recipes.putIfAbsent(((ShapedRecipe) recipe).getKey(), recipe) == null;
    }

    public boolean removeRecipe(NamespacedKey key) {
        return recipes.remove(key) != null;
    }

    public Recipe getRecipe(NamespacedKey key) {
        return recipes.get(key);
    }

    /** The shaped recipe that the 3x3 grid, read row by row, matches; null if none does. */
    public Recipe getCraftingRecipe(ItemStack[] matrix, World world) {
        for (Recipe recipe : recipes.values()) {
            if (recipe instanceof ShapedRecipe shaped && shaped.matches(matrix)) return recipe;
        }
        return null;
    }

    // Time.

    public long getCurrentTick() {
        return scheduler.getCurrentTick();
    }

    /** One tick: scheduled tasks run, then every entity moves. */
    public void tick() {
        scheduler.tick();
        for (World world : worlds) world.tick();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) tick();
    }
}
