/*
 * Keeps other players from walking into a player's protective circle. Other code records each
 * owner's circle center through the static setter and removes it through the static clearer. On
 * every move, the handler checks each other player in the mover's world whose protective-circle
 * cooldown is active and whose center is stored in that world, and cancels any step that crosses
 * into that circle.
 */
package com.ixbelia.gemplugin.listeners;

import com.ixbelia.gemplugin.GemPlugin;
import com.ixbelia.gemplugin.managers.CooldownManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

public class ProtectiveCircleListener implements Listener {
    /**
     * Static, so every listener instance and the static helpers share one center per owner, keyed
     * by UUID.
     */
    private static final Map<UUID, Location> activeCircleCenters = new HashMap<>();

    private final CooldownManager cooldownManager;

    public ProtectiveCircleListener() {
        this.cooldownManager = GemPlugin.getInstance().getCooldownManager();
    }

    public static void setCircleCenter(Player player, Location center) {
        if (player == null || center == null) {
            return;
        }

        // Stores a copy, so later changes to the caller's Location cannot move the circle.
        activeCircleCenters.put(player.getUniqueId(), center.clone());
    }

    public static void clearCircleCenter(Player player) {
        if (player == null) {
            return;
        }

        activeCircleCenters.remove(player.getUniqueId());
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        Location from = event.getFrom();
        Location to = event.getTo();

        if (to == null) return;

        // Check all players in the same world
        for (Player otherPlayer : player.getWorld().getPlayers()) {
            if (otherPlayer.equals(player)) continue;

            // Check if the other player has an active protective circle
            String cooldownKey = "protective_circle_" + otherPlayer.getUniqueId().toString();
            // The circle counts as active only while this per-owner cooldown key is set; a stored
            // center alone is not enough.
            if (!cooldownManager.hasCooldown(otherPlayer, cooldownKey)) {
                continue;
            }

            Location circleCenter = getStoredCircleCenter(otherPlayer);
            if (circleCenter == null || circleCenter.getWorld() == null || !circleCenter.getWorld().equals(to.getWorld())) {
                continue;
            }

            double fromDistanceSquared = horizontalDistanceSquared(from, circleCenter);
            double toDistanceSquared = horizontalDistanceSquared(to, circleCenter);

            // Only an entry step is blocked, e.g. from dx=6 (36) to dx=4 (16); a player already
            // inside can move freely.
            if (fromDistanceSquared > 25 && toDistanceSquared <= 25) {
                event.setTo(from);
                player.sendMessage("§4You cannot enter " + otherPlayer.getName() + "'s protective circle!");
                return;
            }
        }
    }

    private Location getStoredCircleCenter(Player player) {
        Location location = activeCircleCenters.get(player.getUniqueId());
        return location != null ? location.clone() : null;
    }

    /**
     * Y is ignored, so the circle is a vertical column of radius 5.
     */
    private double horizontalDistanceSquared(Location first, Location second) {
        double deltaX = first.getX() - second.getX();
        double deltaZ = first.getZ() - second.getZ();
        return deltaX * deltaX + deltaZ * deltaZ;
    }
}
