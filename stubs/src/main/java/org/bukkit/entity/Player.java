// Stand-in for the Minecraft server API: only what GemPlugin, its tests and the start call.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.java.JavaPlugin;

public class Player extends LivingEntity implements CommandSender {
    private final Server server;
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();
    private final List<String> received = new ArrayList<>();
    private final Map<String, Boolean> permissions = new HashMap<>();
    /** The tick on which each material's cooldown ends. */
    private final Map<Material, Long> cooldowns = new HashMap<>();
    private InventoryView openView;
    private boolean sneaking;
    private boolean flying;
    private boolean allowFlight;
    private int foodLevel = 20;
    private float saturation = 5.0f;

    public Player(Server server, String name, Location location) {
        super(location);
        this.server = server;
        this.name = name;
    }

    @Override
    public String getName() { return name; }
    @Override
    public Server getServer() { return server; }
    public boolean isOnline() { return server.getOnlinePlayers().contains(this); }
    public PlayerInventory getInventory() { return inventory; }
    public boolean isSneaking() { return sneaking; }
    public void setSneaking(boolean sneaking) { this.sneaking = sneaking; }
    public boolean isFlying() { return flying; }
    public void setFlying(boolean flying) { this.flying = flying; }
    public boolean getAllowFlight() { return allowFlight; }
    public void setAllowFlight(boolean allowFlight) { this.allowFlight = allowFlight; }
    public GameMode getGameMode() { return GameMode.SURVIVAL; }
    public int getFoodLevel() { return foodLevel; }
    public void setFoodLevel(int foodLevel) { this.foodLevel = foodLevel; }
    public float getSaturation() { return saturation; }
    public void setSaturation(float saturation) { this.saturation = saturation; }

    /** Keeps the message, and shows it on the server's echo. */
    @Override
    public void sendMessage(String message) {
        received.add(message);
        server.echo("[" + name + "] " + message);
    }

    public List<String> getReceivedMessages() {
        return received;
    }

    /** A permission set for this player, else the default that plugin.yml declares for it. */
    @Override
    public boolean hasPermission(String permission) {
        Boolean value = permissions.get(permission);
        return value != null ? value : server.getPermissionDefault(permission);
    }

    public void addAttachment(JavaPlugin plugin, String permission, boolean value) {
        permissions.put(permission, value);
    }

    /** Ticks left before items of the material can be used again. */
    public int getCooldown(Material material) {
        return (int) Math.max(0, cooldowns.getOrDefault(material, 0L) - server.getCurrentTick());
    }

    public void setCooldown(Material material, int ticks) {
        cooldowns.put(material, server.getCurrentTick() + ticks);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    public InventoryView getOpenInventory() {
        return openView;
    }

    /** Closes the menu that is open, then shows this one. */
    public InventoryView openInventory(Inventory inventory) {
        closeInventory();
        openView = new InventoryView(this, inventory);
        server.echo("[" + name + "] opens menu: " + inventory.getTitle());
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null && !item.toString().isBlank()) server.echo("  " + slot + ": " + item);
        }
        return openView;
    }

    public void closeInventory() {
        if (openView == null) return;
        InventoryView closing = openView;
        openView = null;
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(closing));
        server.echo("[" + name + "] closes menu: " + closing.getTitle());
    }

    /** The inventory drops, as the death event leaves it, and the player is dead until respawn. */
    @Override
    protected void die() {
        List<ItemStack> drops = new ArrayList<>();
        for (ItemStack item : inventory.getContents()) {
            if (item != null) drops.add(item);
        }
        inventory.clear();
        PlayerDeathEvent event = new PlayerDeathEvent(this, drops);
        Bukkit.getPluginManager().callEvent(event);
        server.echo(name + " died and dropped: " + event.getDrops());
    }

    @Override
    public boolean isDead() {
        return getHealth() <= 0 || super.isDead();
    }

    /**
     * Leaves the death screen: the player stands up again at full health with an empty inventory, as
     * what the dead body held is not carried over, and then the respawn event fires.
     */
    public void respawn() {
        if (!isDead()) return;
        inventory.clear();
        setHealth(getMaxHealth());
        Bukkit.getPluginManager().callEvent(new PlayerRespawnEvent(this));
        server.echo(name + " respawned.");
    }
}
