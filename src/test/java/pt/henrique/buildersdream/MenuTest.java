/*
 * Tests of the menus, driven by clicks on inventory slot numbers: the purchase confirm, the main
 * menu with a service, the block picker with its category and search pages, and the menu item.
 * Each test checks opened titles, cancelled click events, messages and the resulting inventory.
 */
package pt.henrique.buildersdream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class MenuTest extends ServerTestBase {

    @Test
    void confirmMenuBuysOrGoesBack() throws Exception {
        boot();
        String out = run("join Steve", "money Steve 100000", "Steve /builder", "Steve click 15", "Steve click 15",
                "Steve click 11", "Steve click 11");
        // In the confirm menu, slot 15 goes back to Builder Menu, while slot 11 then 11 opens and
        // confirms the Creative purchase.
        assertTrue(out.contains("Purchase\"\n(InventoryClickEvent cancelled)\n[Steve] opened \"Builder Menu\""), out);
        assertTrue(out.contains("You bought Creative for 50,000. Duration: 3h.") && out.contains("Use /builder"), out);
        // 5,000,000 hundredths is 50,000 left from the 100,000 given, after the 50,000 price.
        assertEquals(5_000_000, host.ledger().balance(player("Steve").getUniqueId()));
        assertTrue(player("Steve").isFlying() && player("Steve").hasPotionEffect(PotionEffectType.HASTE));
        // The menu item is placed in hotbar slot 0.
        assertEquals(Material.NETHER_STAR, player("Steve").getInventory().getItem(0).getType());
    }

    @Test
    void mainMenuWithAServiceRunsItsButtons() throws Exception {
        boot();
        buy("Steve", "11");
        String out = run("Steve /bd search stone", "Steve click 0", "Steve /builder", "Steve click 15",
                "Steve /builder", "Steve click 15", "Steve /builder", "Steve click 20", "Steve click 11");
        // Slot 15 of the main menu pauses the service, and the same slot resumes it on the next
        // visit.
        assertTrue(out.contains("Service paused.") && out.contains("Service resumed."), out);
        assertTrue(out.endsWith("opened \"Builder Blocks\"\n"), out);
        // The block taken from the search results into slot 1 is still a dream item after the
        // pause and resume.
        assertTrue(plugin().getServiceManager().isDreamItem(player("Steve").getInventory().getItem(1)));
        out = run("Steve /builder", "Steve click 49", "Steve inv", "Steve /builder", "Steve click 48");
        assertTrue(out.contains("own inventory") && out.contains("Your service was cancelled."), out);
    }

    @Test
    void pickerNavigatesAndDeletesDreamBlocks() throws Exception {
        boot();
        buy("Steve", "11");
        String out = run("Steve /bd search stone", "Steve click 0", "Steve click 1", "Steve click 2",
                "Steve /builder blocks", "Steve click 55 drop", "Steve click 55", "Steve click 24",
                "Steve click 56 shift", "Steve click 24 shift", "Steve inv");
        // Dropping from the picker is refused. The shift-click on 56 reports one deleted block,
        // and two single deletions follow.
        assertTrue(out.contains("Builder items cannot be dropped.") && out.contains("Deleted 1 builder blocks."), out);
        assertEquals(2, count(out, "Block deleted."), out);
        // After the deletions, hotbar slots 1 to 3 are empty.
        assertFalse(out.contains("slot 1:") || out.contains("slot 2:") || out.contains("slot 3:"), out);
        out = run("Steve click 0", "Steve /builder blocks", "Steve click 18", "Steve /builder blocks", "Steve click 22",
                "Steve inv");
        // The Colored category opens on page 1 of 3.
        assertTrue(out.contains("opened \"Colored Blocks (1/3)\"") && out.contains("opened \"Builder Menu\""), out);
        assertTrue(out.contains("own inventory"), out);
    }

    @Test
    void categoryMenuGivesAFullStackAndPages() throws Exception {
        boot();
        buy("Steve", "11");
        String out = run("Steve /builder blocks", "Steve click 0", "Steve click 3", "Steve click 53", "Steve click 45",
                "Steve click 49");
        // On a category page, 53 goes to the next page, 45 to the previous one, and 49 back to the
        // picker.
        assertTrue(out.contains("(2/3)\"") && out.endsWith("opened \"Colored Blocks (1/3)\"\n"
                + "(InventoryClickEvent cancelled)\n[Steve] opened \"Builder Blocks\"\n"), out);
        ItemStack wool = player("Steve").getInventory().getItem(1);
        // A category click gives a full stack of 64 into the first free slot after the menu item.
        assertTrue(wool.getType() == Material.WHITE_WOOL && wool.getAmount() == 64);
    }

    @Test
    void searchButtonTakesTheNextChatLineAsTheQuery() throws Exception {
        boot();
        buy("Steve", "11");
        String out = run("Steve /builder blocks", "Steve click 20", "Steve chat stone", "Steve click 53",
                "Steve click 45", "Steve click 49", "Steve click 20", "Steve chat cancel", "Steve chat hello");
        // Slot 20 of the picker asks for a chat query, and the stone results span two pages.
        assertTrue(out.contains("Type a search term in chat") && out.contains("opened \"Search: stone (2/2)\""), out);
        // The query line never reaches public chat.
        assertFalse(out.contains("<Steve> stone"), out);
        assertTrue(out.contains("(1/2)\"\n(InventoryClickEvent cancelled)\n[Steve] opened \"Builder Blocks\""), out);
        // Typing cancel ends the wait, so the next line goes to chat as usual.
        assertTrue(out.endsWith("Search cancelled.\n<Steve> hello\n"), out);
    }

    @Test
    void menuItemOpensTheMainMenuWithPermission() throws Exception {
        boot();
        buy("Steve", "11");
        String out = run("Steve hold 0", "Steve use", "Steve close");
        assertTrue(out.contains("opened \"Builder Menu\""), out);
        player("Steve").setPermission("buildersdream.use", false);
        // Without the permission, the use is cancelled and only the permission message is sent; no
        // menu opens.
        assertEquals("[Steve] [BuildersDream] You do not have permission to do that.\n"
                + "(PlayerInteractEvent cancelled)\n", run("Steve use"));
    }
}
