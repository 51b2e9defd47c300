// The start of the stand-in server: it plays the server's part for GemPlugin, and no more.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Makes a server with one world (a stone floor at y 63 from -20 to 20), enables the plug-in that
 * plugin.yml on the classpath names, lets the players join, and runs typed lines (see README).
 */
public final class Start {
    private static final String END = "\u0000end";

    private Start() {
    }

    public static void main(String[] args) throws Exception {
        for (Handler handler : Logger.getLogger("").getHandlers()) {
            handler.setFormatter(new SimpleFormatter() {
                @Override
                public String format(LogRecord record) {
                    String line = "[" + record.getLevel() + "] [" + record.getLoggerName() + "] " + formatMessage(record);
                    return line + System.lineSeparator() + (record.getThrown() == null ? "" : super.format(record));
                }
            });
        }
        Server server = boot(new File("target/server/plugins"), args);
        server.setEcho(System.out);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (Exception e) {
                e.printStackTrace();
            }
            lines.add(END);
        });
        reader.setDaemon(true);
        reader.start();
        // 20 ticks a second; a line runs on the tick after it is read, "wait <seconds>" lets time pass.
        long waitUntil = 0;
        while (true) {
            long started = System.nanoTime();
            server.tick();
            String line = server.getCurrentTick() >= waitUntil ? lines.poll() : null;
            if (END.equals(line)) break;
            if (line != null && !line.isBlank()) {
                System.out.println("> " + line);
                if (line.startsWith("wait ")) {
                    waitUntil = server.getCurrentTick() + Math.round(Double.parseDouble(line.substring(5)) * 20);
                } else {
                    run(server, line);
                }
            }
            Thread.sleep(Math.max(0, 50 - (System.nanoTime() - started) / 1_000_000));
        }
        server.disablePlugins();
    }

    /** The server, its plug-in enabled with its data under the plug-ins folder, and the players in it. */
    @SuppressWarnings("unchecked")
    public static Server boot(File pluginsFolder, String... playerNames) throws Exception {
        Server server = new Server();
        Bukkit.setServer(server);
        World world = server.createWorld("world");
        for (int x = -20; x <= 20; x++) {
            for (int z = -20; z <= 20; z++) world.getBlockAt(x, 63, z).setType(Material.STONE);
        }
        Map<String, Object> description;
        try (InputStream in = Start.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        Map<String, Map<String, Object>> commands = (Map<String, Map<String, Object>>) description.get("commands");
        commands.forEach((name, command) -> server.registerCommand(
                new PluginCommand(name, (String) command.get("permission"), (String) command.get("usage"))));
        Map<String, Map<String, Object>> permissions = (Map<String, Map<String, Object>>) description.get("permissions");
        permissions.forEach((name, permission) -> server.setPermissionDefault(name, String.valueOf(permission.get("default"))));
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(server, name, new File(pluginsFolder, name));
        server.enablePlugin(plugin);
        for (int i = 0; i < playerNames.length; i++) {
            server.join(playerNames[i], new Location(world, 3 * i + 0.5, 64, 0.5));
        }
        return server;
    }

    /** Runs one typed line; a line that can't be read is said so, and changes nothing. */
    public static void run(Server server, String line) {
        String[] words = line.trim().split("\\s+");
        try {
            if (line.trim().startsWith("/")) {
                server.dispatchCommand(server.getConsoleSender(), line.trim().substring(1));
                return;
            }
            if (words[0].equals("block")) {
                block(server, words);
                return;
            }
            Player player = server.getPlayerExact(words[0]);
            if (player == null) {
                server.echo("No player " + words[0] + " is online.");
                return;
            }
            String verb = words.length > 1 ? words[1] : "";
            if (verb.startsWith("/")) {
                server.dispatchCommand(player, line.trim().substring(words[0].length()).trim().substring(1));
                return;
            }
            act(server, player, verb, words, line.stripLeading().substring(words[0].length()).stripLeading());
        } catch (RuntimeException e) {
            server.echo("Can't run \"" + line.trim() + "\": " + e);
        }
    }

    private static void act(Server server, Player player, String verb, String[] words, String rest) {
        String name = player.getName();
        switch (verb) {
            case "left", "right", "shift-left", "shift-right" -> {
                // A player clicks in the world only with no menu open, so an open one is closed first.
                player.closeInventory();
                player.setSneaking(verb.startsWith("shift"));
                ItemStack held = player.getInventory().getItemInMainHand();
                Action action = verb.endsWith("left") ? Action.LEFT_CLICK_AIR : Action.RIGHT_CLICK_AIR;
                Bukkit.getPluginManager().callEvent(new PlayerInteractEvent(player, action, held.getType().isAir() ? null : held));
                player.setSneaking(false);
            }
            case "hold" -> player.getInventory().setHeldItemSlot(Integer.parseInt(words[2]));
            case "click" -> {
                InventoryView view = player.getOpenInventory();
                if (view == null) {
                    server.echo(name + " has no menu open.");
                    return;
                }
                int slot = Integer.parseInt(words[2]);
                InventoryClickEvent event = new InventoryClickEvent(view, slot);
                Bukkit.getPluginManager().callEvent(event);
                ItemStack item = view.getTopInventory().getItem(slot);
                if (!event.isCancelled() && item != null && view == player.getOpenInventory()) {
                    view.getTopInventory().setItem(slot, null);
                    player.getInventory().addItem(item);
                    server.echo(name + " takes " + item + " out of the menu.");
                }
            }
            case "close" -> player.closeInventory();
            case "inv" -> {
                ItemStack[] contents = player.getInventory().getContents();
                for (int slot = 0; slot < contents.length; slot++) {
                    if (contents[slot] != null) server.echo("  " + slot + ": " + contents[slot] + " " + lore(contents[slot]));
                }
            }
            case "status" -> server.echo(name + ": health " + Math.round(player.getHealth() * 100) / 100.0 + "/"
                    + player.getMaxHealth() + ", at " + player.getLocation() + ", velocity " + player.getVelocity()
                    + ", flying " + player.isFlying() + ", may fly " + player.getAllowFlight() + ", effects "
                    + player.getActivePotionEffects().stream().map(e -> e.getType() + " " + (e.getAmplifier() + 1)).toList());
            case "move" -> {
                Location from = player.getLocation();
                Location to = new Location(from.getWorld(), Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                        Double.parseDouble(words[4]), words.length > 5 ? Float.parseFloat(words[5]) : from.getYaw(),
                        words.length > 6 ? Float.parseFloat(words[6]) : from.getPitch());
                // As on a server, the player is already there when the event fires, and is put back if it is undone.
                player.teleport(to);
                PlayerMoveEvent event = new PlayerMoveEvent(player, from, to);
                Bukkit.getPluginManager().callEvent(event);
                player.teleport(event.isCancelled() ? from : event.getTo());
                server.echo(name + " is at " + player.getLocation() + " facing " + player.getLocation().getYaw());
            }
            case "hit" -> server.getPlayerExact(words[2]).damage(1.0, player);
            case "fall" -> {
                double damage = Double.parseDouble(words[2]) - 3;
                if (damage > 0) player.damage(new EntityDamageEvent(player, DamageCause.FALL, damage));
            }
            case "fly" -> {
                if (!player.getAllowFlight()) {
                    server.echo(name + " may not fly.");
                    return;
                }
                PlayerToggleFlightEvent event = new PlayerToggleFlightEvent(player, !player.isFlying());
                Bukkit.getPluginManager().callEvent(event);
                if (!event.isCancelled()) player.setFlying(event.isFlying());
            }
            case "break" -> {
                Block block = player.getWorld().getBlockAt(Integer.parseInt(words[2]), Integer.parseInt(words[3]),
                        Integer.parseInt(words[4]));
                BlockDamageEvent event = new BlockDamageEvent(player, block, false);
                Bukkit.getPluginManager().callEvent(event);
                if (event.isCancelled()) return;
                // Without insta-break, breaking takes a second and a half.
                if (event.getInstaBreak()) {
                    breakBlock(server, player, block);
                } else {
                    server.getScheduler().runTaskLater(null, () -> breakBlock(server, player, block), 30);
                }
            }
            case "respawn" -> player.respawn();
            case "craft" -> craft(server, player, words);
            case "take" -> take(server, player);
            case "tab" -> server.echo("[" + name + "] tab: "
                    + server.tabComplete(player, rest.substring(verb.length()).stripLeading().substring(1)));
            default -> server.echo("Unknown action \"" + verb + "\".");
        }
    }

    private static String lore(ItemStack item) {
        List<String> lore = item.getItemMeta() == null ? null : item.getItemMeta().getLore();
        return lore == null ? "" : lore.toString();
    }

    private static void breakBlock(Server server, Player player, Block block) {
        if (block.getType().isAir()) return;
        BlockBreakEvent event = new BlockBreakEvent(block, player);
        Bukkit.getPluginManager().callEvent(event);
        if (!event.isCancelled()) block.setType(Material.AIR);
        server.echo("The " + (event.isCancelled() ? block.getType() + " at " + block.getLocation() + " holds."
                : "block at " + block.getLocation() + " breaks."));
    }

    /**
     * "block x y z" shows the block there, with what a chest holds; "block x y z material [item …]" sets
     * it first, filling a chest with one of each item named.
     */
    private static void block(Server server, String[] words) {
        Block block = server.getWorld("world").getBlockAt(Integer.parseInt(words[1]), Integer.parseInt(words[2]),
                Integer.parseInt(words[3]));
        if (words.length > 4) {
            List<ItemStack> items = java.util.Arrays.stream(words).skip(5)
                    .map(word -> new ItemStack(Material.valueOf(word.toUpperCase()))).toList();
            block.setType(Material.valueOf(words[4].toUpperCase()));
            if (!items.isEmpty()) ((Container) block.getState()).getInventory().addItem(items.toArray(new ItemStack[0]));
        }
        server.echo("The block at " + block.getLocation() + " is " + block.getType() + (block.getState() instanceof Container container
                ? ", holding " + java.util.Arrays.stream(container.getInventory().getContents()).filter(java.util.Objects::nonNull).toList()
                : "") + ".");
    }

    private static final Map<Player, InventoryView> GRIDS = new java.util.HashMap<>();

    /**
     * Lays nine things in a crafting grid, row by row: "-" for nothing, a material name, or "#slot" for
     * one of the item in that slot of the player's inventory, which leaves the inventory.
     */
    private static void craft(Server server, Player player, String[] words) {
        CraftingInventory grid = new CraftingInventory();
        for (int cell = 0; cell < 9; cell++) {
            String word = words[cell + 2];
            ItemStack item = null;
            if (word.startsWith("#")) {
                int slot = Integer.parseInt(word.substring(1));
                ItemStack stack = player.getInventory().getItem(slot);
                item = stack.clone();
                item.setAmount(1);
                if (stack.getAmount() > 1) stack.setAmount(stack.getAmount() - 1);
                else player.getInventory().setItem(slot, null);
            } else if (!word.equals("-")) {
                item = new ItemStack(Material.valueOf(word.toUpperCase()));
            }
            grid.setItem(cell + 1, item);
        }
        InventoryView view = new InventoryView(player, grid);
        GRIDS.put(player, view);
        org.bukkit.inventory.Recipe recipe = server.getCraftingRecipe(grid.getMatrix(), player.getWorld());
        grid.setResult(recipe == null ? null : recipe.getResult());
        Bukkit.getPluginManager().callEvent(new PrepareItemCraftEvent(view));
        server.echo(player.getName() + "'s crafting result: " + (grid.getResult() == null ? "nothing" : grid.getResult()));
    }

    /** Takes the result of the last grid laid: the grid is used up and the result goes to the inventory. */
    private static void take(Server server, Player player) {
        InventoryView view = GRIDS.remove(player);
        CraftingInventory grid = view == null ? null : (CraftingInventory) view.getTopInventory();
        if (grid == null || grid.getResult() == null) {
            server.echo(player.getName() + " has nothing to take.");
            return;
        }
        CraftItemEvent event = new CraftItemEvent(server.getCraftingRecipe(grid.getMatrix(), player.getWorld()), view);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        player.getInventory().addItem(grid.getResult());
        server.echo(player.getName() + " crafts " + grid.getResult() + ".");
    }
}
