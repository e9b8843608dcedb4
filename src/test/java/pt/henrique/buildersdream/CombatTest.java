/*
 * Server-level tests of how combat affects a builder service. They cover four behaviours: a fight
 * grounds a flying builder, flight returns after a quiet period, mob hits count only when
 * configured, and hostile mobs cannot target builders. Each test boots the test server, buys a
 * tier through menu slot 11 (Creative, as the command tests show) and drives players with text
 * commands. It then asserts on the collected output and on the players' state.
 */
package pt.henrique.buildersdream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.entity.Mob;
import org.junit.jupiter.api.Test;

class CombatTest extends ServerTestBase {

    /**
     * Message sent whenever flight is taken away; counting it shows how many times a player was
     * grounded.
     */
    private static final String GROUNDED = "Flight disabled: you are in combat.";

    /**
     * Finds the spawned zombie by the name the test server gives it, zombie1; orElseThrow fails
     * the test if no such entity exists.
     */
    private Mob zombie() {
        return (Mob) host.server().getWorld().getEntities().stream()
                .filter(e -> e.getName().equals("zombie1")).findFirst().orElseThrow();
    }

    @Test
    void pvpHitGroundsAFlyingBuilderOnceAndCancelsFallDamage() throws Exception {
        boot();
        buy("Steve", "11");
        String out = run("join Alex", "Alex hit Steve", "Alex hit Steve", "Steve fall");
        // Two hits produce one message: a builder who is already grounded is not grounded again.
        assertEquals(1, count(out, GROUNDED), out);
        // The fall is cancelled as damage while flight is off after the hit.
        assertTrue(out.contains("(EntityDamageEvent cancelled)") && !player("Steve").getAllowFlight(), out);
    }

    @Test
    void flightReturnsOnlyAfterACleanPeriodWithoutNewHits() throws Exception {
        boot("tag-seconds: 10", "tag-seconds: 1");
        buy("Steve", "11");
        run("join Alex", "Alex hit Steve");
        // Sleeping 3.1 s of real time and then ticking lets the combat tag run out, which the next
        // output confirms with the combat-over line. The hit that follows must not ground again.
        Thread.sleep(3100);
        String out = run("tick 10", "Alex hit Steve");
        assertTrue(out.contains("Combat over. Flight returns in 60 seconds.") && !out.contains(GROUNDED), out);
        Thread.sleep(3100);
        // 10 + 1190 = 1200 ticks, the 60 seconds at 20 ticks per second, still leave the player
        // not flying. Only the further 10 ticks in the next run bring flight back.
        run("tick 10", "tick 1190");
        assertFalse(player("Steve").isFlying());
        out = run("tick 10", "Steve fall");
        assertTrue(out.contains("Flight restored.") && player("Steve").isFlying(), out);
        // Once flight is restored, fall damage is no longer cancelled, so the full 4.0 is taken.
        assertTrue(out.contains("Steve took 4.0 FALL damage"), out);
    }

    @Test
    void mobHitsGroundABuilderOnlyWhenConfiguredAndArmorStandsNever() throws Exception {
        boot();
        buy("Steve", "11");
        run("spawn zombie 3 64 3", "spawn armorstand 2 64 2", "Steve hit zombie1");
        assertTrue(player("Steve").isFlying());
        Path config = dir.resolve("plugins/BuildersDream/config.yml");
        // Switches the mob option in the copied config on disk. /builder reload must read it
        // before the next hits count.
        Files.writeString(config, Files.readString(config)
                .replace("mob-combat-disables-fly: false", "mob-combat-disables-fly: true"));
        run("/builder reload", "Steve hit armorstand2");
        // An armor stand hit leaves flight on even with mob combat enabled.
        assertTrue(player("Steve").isFlying());
        run("Steve hit zombie1");
        assertFalse(player("Steve").isFlying());
    }

    @Test
    void hostileMobsCannotTargetBuildersButCowsCan() throws Exception {
        boot();
        buy("Steve", "11");
        String out = run("join Alex", "spawn zombie 3 64 3", "spawn cow 1 64 1",
                "zombie1 target Steve", "zombie1 target Alex", "cow2 target Steve");
        // zombie1 was refused the builder but took the other player, while the cow could still
        // target the builder.
        assertTrue(out.contains("zombie1 targets Alex") && out.contains("cow2 targets Steve"), out);
        assertFalse(out.contains("zombie1 targets Steve"), out);
    }

    @Test
    void buyingOrResumingDropsTheTargetAZombieHolds() throws Exception {
        boot();
        String out = run("join Steve", "money Steve 100000", "spawn zombie 3 64 3", "zombie1 target Steve",
                "Steve /builder", "Steve click 11", "Steve click 11");
        // A target the zombie held before buying is cleared when the service starts. The next line
        // checks the same clearing on resume after a pause.
        assertTrue(out.contains("zombie1 targets Steve") && zombie().getTarget() == null, out);
        out = run("Steve /builder pause", "zombie1 target Steve", "Steve /builder resume");
        assertTrue(out.contains("zombie1 targets Steve") && zombie().getTarget() == null, out);
    }
}
