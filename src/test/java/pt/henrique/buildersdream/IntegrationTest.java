package pt.henrique.buildersdream;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import pt.henrique.buildersdream.api.BuildersDreamApi;

class IntegrationTest extends ServerTestBase {

    /**
     * Portuguese no-service message, the text expected wherever pt_PT applies.
     */
    private static final String NO_SERVICE_PT = "Não tens nenhum serviço ativo.";

    /**
     * True when any slot holds a nether star, the material of the menu item.
     */
    private boolean holdsMenuItem(String name) {
        return Arrays.stream(player(name).getInventory().getContents())
                .anyMatch(item -> item != null && item.getType() == Material.NETHER_STAR);
    }

    @Test
    void playerSettingsSwitchOffTimerSoundMenuItemAndShortcut() throws Exception {
        boot();
        // All four player settings are switched off before buying, and the outputs of the whole
        // scenario are joined into one string for the checks.
        String out = run("setting Steve buildersdream.timer-display none",
                "setting Steve buildersdream.block-place-sound false",
                "setting Steve buildersdream.block-menu-item false",
                "setting Steve buildersdream.chat-shortcut false")
                + buy("Steve", "11")
                + run("Steve /builder blocks", "Steve click 0", "Steve click 0", "Steve close",
                        "Steve place 5 64 5", "tick 20");
        assertTrue(out.contains("You bought Creative") && out.contains("placed"), out);
        // None of the timer, sound, picker hint or menu item appears, while purchase and block
        // placement still work.
        assertFalse(out.contains("Builder time") || out.contains("(sound)")
                || out.contains("to open the block picker") || holdsMenuItem("Steve"), out);
    }

    @Test
    void apiAnswersForDreamItemsBlocksAndServicesUntilDisabled() throws Exception {
        boot();
        buy("Steve", "11");
        // Takes a block from the first category into slot 1 and places it at 5 64 5, so the API
        // has both a dream item and a dream block to report.
        run("Steve /builder blocks", "Steve click 0", "Steve click 0", "Steve close", "Steve hold 1",
                "Steve place 5 64 5");
        BuildersDreamApi api = host.server().getServicesManager().load(BuildersDreamApi.class);
        Player steve = player("Steve");
        String world = steve.getWorld().getName();
        assertTrue(api.isDreamItem(steve.getInventory().getItem(1)) && !api.isDreamItem(new ItemStack(Material.STONE))
                && api.isDreamBlock(world, 5, 64, 5) && !api.isDreamBlock(world, 6, 64, 5)
                && api.hasActiveService(steve.getUniqueId()) && !api.hasActiveService(UUID.randomUUID()));
        // Once the host stops, the plugin's API service is no longer registered.
        host.stop();
        assertNull(host.server().getServicesManager().load(BuildersDreamApi.class));
    }

    @Test
    void langFilesAreCopiedOnFirstStartAndEditsWinAfterReload() throws Exception {
        boot();
        Path en = dir.resolve("plugins/BuildersDream/lang/en_US.yml");
        // The Portuguese and French files are copied next to en_US on first start.
        assertTrue(Files.exists(en.resolveSibling("pt_PT.yml")) && Files.exists(en.resolveSibling("fr_FR.yml")));
        Files.writeString(en, Files.readString(en).replace("You have no active service.", "Nothing to manage."));
        String out = run("/builder reload", "join Steve", "Steve /builder status");
        assertTrue(out.contains("[Steve] [BuildersDream] Nothing to manage."), out);
    }

    @Test
    void eachPlayerGetsTheirLanguageAndUnknownOnesGetTheDefault() throws Exception {
        // Sets the server default language to pt_PT.
        boot("language: en_US", "language: pt_PT");
        String out = run("join Steve", "join Alex", "join Bob", "setting Steve language en_US",
                "setting Bob language de_DE", "Steve /builder status", "Alex /builder status", "Bob /builder status");
        // The player who chose en_US gets English. The one with no setting gets the pt_PT default,
        // and so does the one whose de_DE has no file.
        assertTrue(out.contains("[Steve] [BuildersDream] You have no active service.")
                && out.contains("[Alex] [BuildersDream] " + NO_SERVICE_PT)
                && out.contains("[Bob] [BuildersDream] " + NO_SERVICE_PT), out);
    }

    @Test
    void configuredLanguageWithoutAFileFallsBackToPortugueseWithAWarning() throws Exception {
        boot("language: en_US", "language: de_DE");
        String out = run("restart", "join Steve", "Steve /builder status");
        // With no file for the configured default, a warning names pt_PT as the fallback and
        // players get Portuguese.
        assertTrue(out.contains("Default language 'de_DE' not found! Falling back to pt_PT.")
                && out.contains("[Steve] [BuildersDream] " + NO_SERVICE_PT), out);
    }

    @Test
    void withoutSoftDependenciesPurchasesAreRefusedAndTheRestUsesDefaults() throws Exception {
        boot();
        buy("Steve", "11");
        host.stop();
        // boot(false) starts again after the stop, and the assertions below expect the optional
        // plugins to be reported as not found or not registered.
        boot(false);
        String out = run("restart", "join Steve", "join Alex", "money Alex 100000", "Alex /builder",
                "Alex click 11", "Alex click 11", "tick 20", "Alex hit Steve");
        assertTrue(out.contains("MultiBank plugin found but API not registered") && out.contains("Vault not found")
                && out.contains("PlayerSettings API not registered") && out.contains("CombatLOG API not registered"), out);
        // Without an economy, purchases are refused, but the service bought earlier keeps its
        // timer and menu item, and combat still grounds it.
        assertTrue(out.contains("[Alex] [BuildersDream] You need 50,000 (balance: 0).")
                && out.contains("[Steve] (action bar) Builder time") && holdsMenuItem("Steve")
                && out.contains("[Steve] [BuildersDream] Flight disabled: you are in combat."), out);
    }
}
