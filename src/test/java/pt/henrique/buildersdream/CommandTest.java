/*
 * Tests of the /builder command and its subcommands, run as the console, as plain players and as
 * an op, including the /bd and /bdream aliases. Each test boots the server, usually buys a tier
 * through menu slot 11 (Creative) or 15 (FLY_ONLY), and asserts on command output, inventory dumps
 * and service state.
 */
package pt.henrique.buildersdream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class CommandTest extends ServerTestBase {

    @Test
    void builderOpensTheMenuForEachLayoutAndRefusesTheConsole() throws Exception {
        boot();
        String out = run("/builder", "join Steve", "Steve /builder", "Steve inv");
        assertTrue(out.contains("[Console] This command can only be used by players."), out);
        // Without a service, the main menu offers a diamond pickaxe at slot 11 and a feather at
        // slot 15.
        assertTrue(out.contains("top 11: DIAMOND_PICKAXE") && out.contains("top 15: FEATHER"), out);
        buy("Alex", "15");
        buy("Bea", "11");
        out = run("Alex /builder", "Alex inv", "Bea /builder", "Bea inv");
        // Once a service is bought, the two layouts show a Pause clock at slot 13 and a Blocks
        // button at slot 11, instead of the purchase buttons.
        assertTrue(out.contains("top 13: CLOCK x1 \"Pause\"") && out.contains("top 11: BRICKS x1 \"Blocks\""), out);
    }

    @Test
    void blocksOpensThePickerOnlyForAnActiveCreativeService() throws Exception {
        boot();
        buy("Alex", "15");
        buy("Steve", "11");
        String out = run("Alex /builder blocks", "Steve /builder blocks", "Steve /builder pause",
                "Steve /builder blocks");
        assertTrue(out.contains("[Alex] [BuildersDream] You have no active service."), out);
        assertTrue(out.contains("[Steve] opened \"Builder Blocks\""), out);
        // endsWith pins the refusal to the last command: a paused Creative service cannot open the
        // picker, just like the FLY_ONLY one.
        assertTrue(out.endsWith("[Steve] [BuildersDream] You have no active service.\n"), out);
    }

    @Test
    void pauseRemovesEffectsAndDreamItems() throws Exception {
        boot();
        buy("Steve", "11");
        // A cleared clock, as after a snapshot, has no time elapsed to take off.
        service("Steve").setLastResumedAt(0);
        String out = run("Steve /builder pause", "Steve inv");
        // With no elapsed time subtracted, the full 3h of the Creative service is still left.
        assertTrue(out.contains("Service paused. Remaining: 3h 0m."), out);
        // No inventory line mentioning dream_item remains after pausing.
        assertFalse(out.contains("dream_item"), out);
        assertFalse(player("Steve").getAllowFlight() || player("Steve").hasPotionEffect(PotionEffectType.HASTE));
    }

    @Test
    void resumeRestoresEffectsAndTheMenuItem() throws Exception {
        boot();
        buy("Steve", "11");
        // The first resume, with nothing paused, is refused.
        String out = run("Steve /builder resume", "Steve /builder pause", "Steve /builder resume", "Steve inv");
        assertTrue(out.startsWith("[Steve] [BuildersDream] You have no active service."), out);
        // Some time runs between buying and pausing, and minutes are shown rounded down, so 3h
        // becomes 2h 59m. The menu item returns to hotbar slot 0.
        assertTrue(out.contains("Service resumed. Remaining: 2h 59m.") && out.contains("slot 0: NETHER_STAR"), out);
        assertTrue(player("Steve").isFlying() && player("Steve").hasPotionEffect(PotionEffectType.HASTE));
    }

    @Test
    void cancelEndsTheServiceWithoutRefund() throws Exception {
        boot();
        buy("Steve", "11");
        // The second cancel finds no service to end.
        String out = run("Steve /builder cancel", "Steve /builder cancel", "Steve inv");
        assertTrue(out.contains("Your service was cancelled.") && out.contains("You have no active service."), out);
        assertFalse(out.contains("NETHER_STAR") || player("Steve").getAllowFlight(), out);
        // The balance equals the after-purchase balance seen in the other Creative purchase tests,
        // so nothing was refunded.
        assertEquals(5_000_000, host.ledger().balance(player("Steve").getUniqueId()));
    }

    @Test
    void statusShowsTheRemainingTime() throws Exception {
        boot();
        assertTrue(run("join Steve", "Steve /builder status").contains("You have no active service."));
        buy("Steve", "15");
        // 5,430,000 ms is 1h 30m 30s; the status line shows 1h 30m, dropping the seconds.
        service("Steve").setRemainingMs(5_430_000);
        assertEquals("[Steve] Builder time: 1h 30m\n", run("Steve /builder status"));
    }

    @Test
    void searchOpensResultsOrSaysNothingWasFound() throws Exception {
        boot();
        buy("Steve", "11");
        String out = run("Steve /bd search oak", "Steve /bdream search zzz");
        // Results for "oak" fill two pages.
        assertTrue(out.contains("opened \"Search: oak (1/2)\""), out);
        assertTrue(out.contains("No blocks found for zzz."), out);
    }

    @Test
    void reloadRereadsConfigAndLanguageFilesAndReappliesEffects() throws Exception {
        boot();
        buy("Steve", "11");
        Path folder = dir.resolve("plugins/BuildersDream");
        // Edits the copied config and language files on disk. /builder reload must pick up both
        // the new wording and the new haste level, which the inventory dump lists as HASTE 5 for a
        // configured 4.
        Files.writeString(folder.resolve("config.yml"),
                Files.readString(folder.resolve("config.yml")).replace("haste-level: 70", "haste-level: 4"));
        Files.writeString(folder.resolve("lang/en_US.yml"),
                Files.readString(folder.resolve("lang/en_US.yml")).replace("Builder time:", "Time left:"));
        String out = run("/builder reload", "Steve /builder status", "Steve inv");
        assertTrue(out.contains("Configuration reloaded.") && out.contains("[Steve] Time left: 2h 59m"), out);
        assertTrue(out.contains("effects [HASTE 5 "), out);
    }

    @Test
    void forcecancelEndsAnotherPlayersServiceWithNameSuggestions() throws Exception {
        boot();
        buy("Steve", "11");
        // Tab completion for "St" offers Steve. The second forcecancel finds no service, an
        // unknown name gives "Player not found", and a non-op cannot use the subcommand at all.
        String out = run("join Admin op", "Admin tab /builder forcecancel St", "Admin /builder forcecancel Steve",
                "Admin /builder forcecancel Steve", "Admin /builder forcecancel Nobody",
                "Steve /builder forcecancel Admin");
        assertTrue(out.contains("suggestions: Steve") && out.contains("The service of Steve was cancelled."), out);
        assertTrue(out.contains("Steve has no active service.") && out.contains("Player not found."), out);
        assertTrue(out.contains("[Steve] Unknown or incomplete command"), out);
        assertNull(service("Steve"));
    }

    @Test
    void inspectShowsAnotherPlayersServiceWithNameSuggestions() throws Exception {
        boot();
        buy("Steve", "15");
        String out = run("join Admin op", "Steve /builder pause", "Admin tab /builder inspect s",
                "Admin /builder inspect Steve", "Admin /builder inspect Admin");
        assertTrue(out.contains("suggestions: Steve"), out);
        // The inspect line shows tier, remaining time, pauses used over the maximum, and the
        // paused state.
        assertTrue(out.contains("Steve: FLY_ONLY | remaining 2h 59m | pauses 1/3 | PAUSED"), out);
        assertTrue(out.contains("Admin has no active service."), out);
    }

    @Test
    void pausesAreLimitedPerTierAndCountedDown() throws Exception {
        boot("max-pauses: 3\n    haste-level", "max-pauses: 1\n    haste-level");
        buy("Steve", "11");
        buy("Alex", "15");
        String out = run("Steve /builder pause", "Steve /builder resume", "Steve /builder pause",
                "Alex /builder pause", "Alex /builder resume", "Alex /builder pause");
        // The Creative buyer gets one pause here: Pauses left drops to 0 and the next pause is
        // refused. The FLY_ONLY buyer still has 1 left after pausing.
        assertTrue(out.contains("[Steve] [BuildersDream] Service paused. Remaining: 2h 59m. Pauses left: 0."), out);
        assertTrue(out.contains("[Steve] [BuildersDream] You have used all 1 pauses."), out);
        assertTrue(out.contains("[Alex] [BuildersDream] Service paused. Remaining: 2h 59m. Pauses left: 1."), out);
        // A refused pause leaves the service running, so flight stays on.
        assertTrue(player("Steve").isFlying());
    }
}
