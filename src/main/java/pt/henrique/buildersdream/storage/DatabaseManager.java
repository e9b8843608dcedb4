/*
 * Stores player services and placed-block positions in one SQLite file over a single JDBC
 * connection, which the constructor opens and prepares. Loads run synchronously on the caller's
 * thread and return plain collections. Saves, deletes and block tracking are queued as
 * CompletableFutures on one daemon thread, which runs them one at a time in submission order. SQL
 * errors are logged rather than thrown, so loads return what they gathered and write futures still
 * complete normally. close drains the write queue and then closes the connection, so it must come
 * after every write.
 */
package pt.henrique.buildersdream.storage;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import pt.henrique.buildersdream.config.ConfigManager;
import pt.henrique.buildersdream.model.PlayerService;
import pt.henrique.buildersdream.model.ServiceState;
import pt.henrique.buildersdream.model.ServiceTier;

public class DatabaseManager {

    /**
     * Obtained by name through java.util.logging, so every message goes to the shared
     * "BuildersDream" logger.
     */
    private final Logger logger;
    /**
     * One connection serves both the synchronous loads on the caller's thread and the queued
     * writes on dbExecutor; it stays null if connect fails.
     */
    private Connection connection;
    private final File dbFile;
    /**
     * A single worker keeps writes in submission order, so a track followed by an untrack of the
     * same block ends untracked; the daemon flag lets the JVM exit without waiting on this thread.
     */
    private final ExecutorService dbExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "BuildersDream-DB");
        t.setDaemon(true);
        return t;
    });

    public DatabaseManager(File dataFolder, ConfigManager config) {
        this.logger = Logger.getLogger("BuildersDream");
        // The file name comes from config and is resolved inside the data folder.
        this.dbFile = new File(dataFolder, config.getDatabaseFile());

        // The folder must exist before connect, because SQLite creates the database file but not
        // its parent directory.
        if (!dataFolder.exists()) {
            dataFolder.mkdirs();
        }

        // Order matters: the tables are created over the connection that connect has just opened.
        connect();
        createTables();
    }

    private void connect() {
        try {
            // Opening a path with no file creates an empty database there.
            connection = DriverManager.getConnection("jdbc:sqlite:" + dbFile.getAbsolutePath());
            // WAL: readers don't block the writer.
            // busy_timeout: wait up to 5s instead of failing immediately with SQLITE_BUSY.
            try (Statement stmt = connection.createStatement()) {
                stmt.execute("PRAGMA journal_mode=WAL");
                stmt.execute("PRAGMA busy_timeout=5000");
            }
            logger.info("[Database] Connected to SQLite: " + dbFile.getName());
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "[Database] Failed to connect to SQLite!", e);
        }
    }

    private void createTables() {
        // IF NOT EXISTS makes each statement a no-op on later starts, so rows survive restarts;
        // column changes to an existing table are not applied by this code.
        try (Statement stmt = connection.createStatement()) {
            // A uuid primary key allows one row per player, which saveService's INSERT OR REPLACE
            // relies on to overwrite instead of duplicate; dream_blocks likewise allows one row
            // per world position.
            stmt.execute("""
                    CREATE TABLE IF NOT EXISTS dream_services (
                        uuid            TEXT PRIMARY KEY,
                        tier            TEXT NOT NULL,
                        state           TEXT NOT NULL,
                        remaining_ms    BIGINT NOT NULL,
                        pauses_used     INT NOT NULL DEFAULT 0,
                        started_at      BIGINT NOT NULL,
                        last_resumed_at BIGINT,
                        expires_at      BIGINT
                    )
            """);

            // Every block placed in dream mode
            stmt.execute("""
                    CREATE TABLE IF NOT EXISTS dream_blocks (
                        world       TEXT    NOT NULL,
                        x           INT     NOT NULL,
                        y           INT     NOT NULL,
                        z           INT     NOT NULL,
                        builder     TEXT    NOT NULL,
                        placed_at   BIGINT  NOT NULL,
                        PRIMARY KEY (world, x, y, z)
                    )
            """);

            stmt.execute("""
                    CREATE INDEX IF NOT EXISTS idx_dream_blocks_pos
                    ON dream_blocks(world, x, y, z)
            """);

            logger.info("[Database] Tables initialized.");
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "[Database] Failed to create tables!", e);
        }
    }

    public void close() {
        // Flush pending dbExecutor writes BEFORE closing the connection, so queued writes
        // don't run against a closed connection and get lost.
        dbExecutor.shutdown();
        try {
            // Waits at most 5 seconds for queued writes; after shutdown, any new save, delete or
            // track call throws RejectedExecutionException from runAsync.
            if (!dbExecutor.awaitTermination(5, TimeUnit.SECONDS)) {
                logger.warning("[Database] Timed out flushing pending writes; some may be lost.");
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag and still falls through to close the connection.
            Thread.currentThread().interrupt();
        }
        try {
            // These checks make a second close, or a close after a failed connect, skip this step.
            if (connection != null && !connection.isClosed()) {
                connection.close();
                logger.info("[Database] Connection closed.");
            }
        } catch (SQLException e) {
            logger.log(Level.WARNING, "[Database] Error closing connection.", e);
        }
    }

    // ---- Service Operations ----

    public Map<UUID, PlayerService> loadActiveServices() {
        Map<UUID, PlayerService> services = new HashMap<>();
        // Only ACTIVE and PAUSED rows load; EXPIRED and CANCELLED rows stay in the table but are
        // skipped.
        String sql = "SELECT * FROM dream_services WHERE state IN ('ACTIVE', 'PAUSED')";

        try (PreparedStatement stmt = connection.prepareStatement(sql);
             ResultSet rs = stmt.executeQuery()) {

            while (rs.next()) {
                UUID uuid = UUID.fromString(rs.getString("uuid"));
                // Tier and state are stored by enum name, so valueOf maps them back; a name with
                // no matching constant throws IllegalArgumentException out of this method instead
                // of being logged.
                ServiceTier tier = ServiceTier.valueOf(rs.getString("tier"));
                ServiceState state = ServiceState.valueOf(rs.getString("state"));
                long remainingMs = rs.getLong("remaining_ms");
                int pausesUsed = rs.getInt("pauses_used");
                long startedAt = rs.getLong("started_at");
                // A NULL column reads as 0 through getLong, which PlayerService treats as a
                // stopped clock.
                long lastResumedAt = rs.getLong("last_resumed_at");

                PlayerService service = new PlayerService(
                        uuid, tier, state, remainingMs, pausesUsed, startedAt, lastResumedAt
                );
                services.put(uuid, service);
            }
        } catch (SQLException e) {
            // On error the map still holds the rows read before the failure and is returned as is.
            logger.log(Level.SEVERE, "[Database] Failed to load active services!", e);
        }

        return services;
    }

    public CompletableFuture<Void> saveService(PlayerService service) {
        // The service's getters run when the task executes on the DB thread, not at call time, so
        // any change made to the object in between is what gets written.
        return CompletableFuture.runAsync(() -> {
            String sql = """
                    INSERT OR REPLACE INTO dream_services
                        (uuid, tier, state, remaining_ms, pauses_used, started_at, last_resumed_at, expires_at)
                    VALUES (?, ?, ?, ?, ?, ?, ?, ?)
            """;

            try (PreparedStatement stmt = connection.prepareStatement(sql)) {
                stmt.setString(1, service.getPlayerUuid().toString());
                // Stores name(), not the config key, to match the valueOf calls in
                // loadActiveServices.
                stmt.setString(2, service.getTier().name());
                stmt.setString(3, service.getState().name());
                stmt.setLong(4, service.getRemainingMs());
                stmt.setInt(5, service.getPausesUsed());
                stmt.setLong(6, service.getStartedAt());
                stmt.setLong(7, service.getLastResumedAt());

                // Calculate expires_at: when remaining time would hit 0 if active
                long expiresAt = 0;
                // Example: resumed at 1,000,000 with 60,000 ms left gives 1,060,000; a paused or
                // any other non-active service stores 0.
                if (service.getState() == ServiceState.ACTIVE) {
                    expiresAt = service.getLastResumedAt() + service.getRemainingMs();
                }
                stmt.setLong(8, expiresAt);

                stmt.executeUpdate();
            } catch (SQLException e) {
                logger.log(Level.SEVERE, "[Database] Failed to save service for " + service.getPlayerUuid(), e);
            }
        }, dbExecutor);
    }

    public CompletableFuture<Void> deleteService(UUID uuid) {
        return CompletableFuture.runAsync(() -> {
            // Removes the player's row entirely; a uuid with no row changes nothing.
            String sql = "DELETE FROM dream_services WHERE uuid = ?";
            try (PreparedStatement stmt = connection.prepareStatement(sql)) {
                stmt.setString(1, uuid.toString());
                stmt.executeUpdate();
            } catch (SQLException e) {
                logger.log(Level.SEVERE, "[Database] Failed to delete service for " + uuid, e);
            }
        }, dbExecutor);
    }

    // ---- Block Tracking ----

    /**
     * Load all dream-block positions from SQLite into a Set of "world:x:y:z" keys.
     */
    public Set<String> loadAllBlockPositions() {
        Set<String> positions = new HashSet<>();
        // Runs synchronously and reads every row, so its cost grows with the number of tracked
        // blocks.
        String sql = "SELECT world, x, y, z FROM dream_blocks";
        try (PreparedStatement stmt = connection.prepareStatement(sql);
             ResultSet rs = stmt.executeQuery()) {
            while (rs.next()) {
                // Keys take the form world:x:y:z, e.g. world "survival" at 10, 64, -5 becomes
                // "survival:10:64:-5"; lookups against this set must build the same format.
                String key = rs.getString("world") + ":" + rs.getInt("x") + ":"
                        + rs.getInt("y") + ":" + rs.getInt("z");
                positions.add(key);
            }
        } catch (SQLException e) {
            // On error the returned set holds only the positions read so far.
            logger.log(Level.SEVERE, "[Database] Failed to load block positions!", e);
        }
        return positions;
    }

    public CompletableFuture<Void> trackBlock(String world, int x, int y, int z, UUID builder) {
        return CompletableFuture.runAsync(() -> {
            String sql = """
                    INSERT OR REPLACE INTO dream_blocks (world, x, y, z, builder, placed_at)
                    VALUES (?, ?, ?, ?, ?, ?)
            """;
            // INSERT OR REPLACE on the position key means placing again at a tracked spot
            // overwrites builder and placed_at instead of failing.
            try (PreparedStatement stmt = connection.prepareStatement(sql)) {
                stmt.setString(1, world);
                stmt.setInt(2, x);
                stmt.setInt(3, y);
                stmt.setInt(4, z);
                stmt.setString(5, builder.toString());
                // placed_at is taken when the task runs on the DB thread, which can be later than
                // the call.
                stmt.setLong(6, System.currentTimeMillis());
                stmt.executeUpdate();
            } catch (SQLException e) {
                logger.log(Level.SEVERE, "[Database] Failed to track block at "
                        + world + ":" + x + "," + y + "," + z, e);
            }
        }, dbExecutor);
    }

    public CompletableFuture<Void> untrackBlock(String world, int x, int y, int z) {
        return CompletableFuture.runAsync(() -> {
            // Deleting a position that is not tracked affects no rows and is not an error.
            String sql = "DELETE FROM dream_blocks WHERE world = ? AND x = ? AND y = ? AND z = ?";
            try (PreparedStatement stmt = connection.prepareStatement(sql)) {
                stmt.setString(1, world);
                stmt.setInt(2, x);
                stmt.setInt(3, y);
                stmt.setInt(4, z);
                stmt.executeUpdate();
            } catch (SQLException e) {
                logger.log(Level.SEVERE, "[Database] Failed to untrack block at "
                        + world + ":" + x + "," + y + "," + z, e);
            }
        }, dbExecutor);
    }
}
