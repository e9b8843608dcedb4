/*
 * Keeps an in-memory set of block positions that mirrors the database. trackBlock and untrackBlock
 * change the set first and the database second, and loadFromDb seeds the set from stored
 * positions. This lets isTracked and getTrackedCount answer from memory alone.
 */
package pt.henrique.buildersdream.manager;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import pt.henrique.buildersdream.storage.DatabaseManager;

public class BlockTracker {

    private final DatabaseManager db;
    private final Set<String> trackedPositions = ConcurrentHashMap.newKeySet();

    public BlockTracker(DatabaseManager db) {
        this.db = db;
    }

    public void loadFromDb() {
        Set<String> loaded = db.loadAllBlockPositions();
        trackedPositions.addAll(loaded);
    }

    public void trackBlock(String world, int x, int y, int z, UUID builder) {
        String key = toKey(world, x, y, z);
        trackedPositions.add(key);
        db.trackBlock(world, x, y, z, builder);
    }

    public void untrackBlock(String world, int x, int y, int z) {
        String key = toKey(world, x, y, z);
        trackedPositions.remove(key);
        db.untrackBlock(world, x, y, z);
    }

    public boolean isTracked(String world, int x, int y, int z) {
        return trackedPositions.contains(toKey(world, x, y, z));
    }

    public int getTrackedCount() {
        return trackedPositions.size();
    }

    private static String toKey(String world, int x, int y, int z) {
        // Keys join the world name and coordinates with colons, so world "world" at 1, -64, 3
        // gives "world:1:-64:3". Positions from loadAllBlockPositions are only found by isTracked
        // if they use this same format.
        return world + ":" + x + ":" + y + ":" + z;
    }
}
