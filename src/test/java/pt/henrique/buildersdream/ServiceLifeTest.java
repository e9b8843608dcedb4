/*
 * Follows a purchased service through its life: the per-second timer, expiry and its warning,
 * quitting and rejoining, a restart and the periodic save. Tests shorten the clock by setting
 * remaining milliseconds on the live service. They then advance game ticks with tick lines, or
 * wait real time with Thread.sleep, because time left while online drops with the wall clock.
 */
package pt.henrique.buildersdream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

import pt.henrique.buildersdream.api.BuildersDreamApi;
import pt.henrique.buildersdream.storage.DatabaseManager;

class ServiceLifeTest extends ServerTestBase {

    @Test
    void timerShowsTheRemainingTimeEverySecond() throws Exception {
        boot();
        buy("Steve", "11");
        // Forty ticks are two seconds at twenty ticks each, so the action-bar line must appear
        // exactly twice.
        assertEquals(2, count(run("tick 40"), "[Steve] (action bar) Builder time: "));
    }

    @Test
    void serviceAtZeroEndsOnTheNextSecondWithItsEffectsAndItems() throws Exception {
        boot();
        buy("Steve", "11");
        service("Steve").setRemainingMs(0);
        // Zero alone ends nothing; the end comes on the next one-second tick, after which flight,
        // haste and the slot 0 menu item must all be gone.
        String out = run("tick 20");
        assertTrue(out.contains("[Steve] [BuildersDream] Your service has expired."), out);
        assertFalse(player("Steve").getAllowFlight() || player("Steve").hasPotionEffect(PotionEffectType.HASTE)
                || player("Steve").getInventory().getItem(0) != null);
    }

    @Test
    void expiryWarningComesOnceAndCanBeSwitchedOff() throws Exception {
        boot();
        buy("Steve", "15");
        buy("Alex", "15");
        run("setting Alex buildersdream.expiry-warning false");
        service("Steve").setRemainingMs(9 * 60_000);
        service("Alex").setRemainingMs(9 * 60_000);
        String out = run("tick 40");
        // Both players have nine minutes left, but Alex switched the warning off, so across two
        // seconds only Steve's single line counts. Slightly under nine minutes reads as 8m.
        assertEquals(1, count(out, "expires in"), out);
        assertTrue(out.contains("[Steve] [BuildersDream] Your service expires in 8m"), out);
    }

    @Test
    void rejoiningResumesTheServiceWithFlightAndMenuItem() throws Exception {
        boot();
        buy("Steve", "11");
        String out = run("quit Steve", "join Steve", "tick 2");
        assertTrue(out.contains("[Steve] [BuildersDream] Service resumed. Remaining: "), out);
        assertTrue(player("Steve").isFlying()
                && plugin().getServiceManager().isMenuItem(player("Steve").getInventory().getItem(0)));
    }

    @Test
    void remainingTimeIsFrozenWhileOffline() throws Exception {
        boot();
        buy("Steve", "15");
        run("quit Steve");
        long left = service("Steve").getEffectiveRemainingMs();
        // The 30 ms sleeps are wall-clock time: while Steve is offline the value must not move,
        // and once he is online it must fall.
        Thread.sleep(30);
        assertEquals(left, service("Steve").getEffectiveRemainingMs());
        run("join Steve");
        Thread.sleep(30);
        assertTrue(service("Steve").getEffectiveRemainingMs() < left);
    }

    @Test
    void expiredServiceEndsOnJoinAndLeftoverItemsAreCleared() throws Exception {
        boot();
        buy("Steve", "11");
        buy("Alex", "11");
        run("quit Steve", "quit Alex");
        service("Steve").setRemainingMs(0);
        String out = run("join Steve", "tick 2");
        service("Alex").setRemainingMs(0);
        // The returned text covers only Steve's join. Alex is zeroed and a full second passes
        // while he is offline, so his leftover menu item must be gone when he joins.
        run("tick 20", "join Alex");
        assertTrue(out.contains("Your service has expired.") && !out.contains("resumed"), out);
        assertNull(player("Alex").getInventory().getItem(0));
    }

    @Test
    void servicesAndTrackedBlocksSurviveARestart() throws Exception {
        boot();
        buy("Steve", "11");
        run("Steve /builder search cobblestone", "Steve click 6", "Steve close", "Steve hold 1", "Steve place 0 64 0",
                "restart", "join Steve");
        assertTrue(service("Steve") != null && Files.exists(dir.resolve("plugins/BuildersDream/buildersdream.db")));
        assertTrue(host.server().getServicesManager().load(BuildersDreamApi.class).isDreamBlock("world", 0, 64, 0));
    }

    @Test
    void autosaveStoresTheRemainingTimeEveryFiveMinutes() throws Exception {
        boot();
        buy("Steve", "15");
        service("Steve").setRemainingMs(1_000_000);
        run("tick 6000");
        Thread.sleep(300);
        // 1,000,000 ms is about 16.7 minutes, and 6000 ticks (five minutes of game time) take far
        // less real time. A stored autosave therefore gives 16 under integer division, and the 300
        // ms sleep leaves room for the write.
        DatabaseManager db = new DatabaseManager(dir.resolve("plugins/BuildersDream").toFile(),
                plugin().getConfigManager());
        long stored = db.loadActiveServices().values().iterator().next().getRemainingMs();
        db.close();
        assertEquals(16, stored / 60_000);
    }
}
