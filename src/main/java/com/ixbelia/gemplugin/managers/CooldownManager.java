package com.ixbelia.gemplugin.managers;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * Per-player cooldowns by key. Values are absolute expiry times from System.currentTimeMillis();
 * a cooldown holds while its expiry is still in the future.
 */
public class CooldownManager {
    private final Map<UUID, Map<String, Long>> cooldowns = new HashMap<>();

    public void setCooldown(Player player, String key, long milliseconds) {
        cooldowns.computeIfAbsent(player.getUniqueId(), id -> new HashMap<>())
                .put(key, System.currentTimeMillis() + milliseconds);
    }

    public boolean hasCooldown(Player player, String key) {
        return getRemainingCooldown(player, key) > 0;
    }

    public long getRemainingCooldown(Player player, String key) {
        Map<String, Long> playerCooldowns = cooldowns.get(player.getUniqueId());
        Long expiresAt = playerCooldowns == null ? null : playerCooldowns.get(key);
        if (expiresAt == null) return 0;
        long remaining = expiresAt - System.currentTimeMillis();
        if (remaining > 0) return remaining;
        // Expired entries are dropped when queried.
        playerCooldowns.remove(key);
        return 0;
    }
}
