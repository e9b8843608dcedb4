/*
 * Keeps, per player UUID, a list of recently placed block materials with no duplicates, newest
 * first and capped at MAX_RECENT. The concurrent map hands out one ArrayDeque per player, and
 * every read or write of that deque synchronizes on it, because ArrayDeque is not thread-safe.
 * getRecent returns a copy, so callers never see later changes.
 */
package pt.henrique.buildersdream.manager;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Material;

/**
 * Per-player most-recently-placed block materials (in-memory, cleared on expiry).
 */
public class RecentBlocksManager {

    public static final int MAX_RECENT = 10;

    private final Map<UUID, Deque<Material>> recent = new ConcurrentHashMap<>();

    /** Push a material to the front of the player's recent list. */
    public void record(UUID uuid, Material material) {
        Deque<Material> deque = recent.computeIfAbsent(uuid, k -> new ArrayDeque<>());
        synchronized (deque) {
            // Removing before adding moves a repeated material to the front instead of storing it
            // twice; recording B into [A, B, C] gives [B, A, C].
            deque.remove(material);
            deque.addFirst(material);
            while (deque.size() > MAX_RECENT) {
                deque.removeLast();
            }
        }
    }

    public List<Material> getRecent(UUID uuid) {
        Deque<Material> deque = recent.get(uuid);
        // A player with nothing recorded gets an immutable empty list.
        if (deque == null) return List.of();
        synchronized (deque) {
            return new ArrayList<>(deque);
        }
    }

    /** Remove a material from the recent list. */
    public void remove(UUID uuid, Material material) {
        Deque<Material> deque = recent.get(uuid);
        if (deque == null) return;
        synchronized (deque) {
            deque.remove(material);
        }
    }

    public void clear(UUID uuid) {
        recent.remove(uuid);
    }
}
