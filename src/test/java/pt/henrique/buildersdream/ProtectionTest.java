/*
 * Checks how the plugin guards builder-mode items and blocks by booting a server for each test,
 * scripting players through console lines and reading what the server prints. Every test boots
 * before its first run, and most do it through builder(), which leaves Steve with a purchased
 * service and a dream cobblestone stack in hand. Assertions either count or search the text
 * returned by a single run call, or read item and block state afterwards through the service
 * manager, the block tracker and Steve's inventory slots.
 */
package pt.henrique.buildersdream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class ProtectionTest extends ServerTestBase {

    /** Steve buys Creative and holds a dream cobblestone stack in hotbar slot 1. */
    private void builder() throws Exception {
        boot();
        buy("Steve", "11");
        run("Steve /builder search cobblestone", "Steve click 6", "Steve close", "Steve hold 1");
    }

    /** Alex, without a service, places plain blocks at x 64 0 for x = 0, 1, ... */
    private void alexPlaces(String... materials) {
        run("join Alex");
        // Each material is given and then placed before the next one, so each block comes from the
        // item just handed over; for ("dirt", "chest") that puts dirt at 0 64 0 and a chest at 1
        // 64 0.
        for (int x = 0; x < materials.length; x++) run("Alex give " + materials[x], "Alex place " + x + " 64 0");
    }

    private boolean dream(ItemStack item) {
        return plugin().getServiceManager().isDreamItem(item);
    }

    private ItemStack slot(int i) {
        return player("Steve").getInventory().getItem(i);
    }

    private boolean tracked(int x, int y) {
        return plugin().getBlockTracker().isTracked("world", x, y, 0);
    }

    @Test
    void dreamItemsCannotBeDroppedAndVanishOnDeath() throws Exception {
        builder();
        String out = run("Steve drop", "Steve die");
        assertTrue(out.contains("(PlayerDropItemEvent cancelled)"), out);
        assertTrue(out.contains("[Steve] died; drops []"), out);
    }

    @Test
    void dreamItemCannotEnterAChestButMovesInOwnInventory() throws Exception {
        builder();
        // Four steps aim at the chest: the number-key swap into chest slot 0, the shift-click,
        // dropping the carried stack on slot 0, and the drag. These give the four refusals, while
        // the plain clicks on 55 only lift the stack and put it back. After close, clicks 37 and
        // 10 move the stack inside Steve's own inventory, which must still work.
        String out = run("Steve open chest", "Steve click 0 key 1", "Steve click 55 shift", "Steve click 55",
                "Steve click 0", "Steve drag 0 1", "Steve click 55", "Steve close", "Steve click 37", "Steve click 10");
        assertEquals(4, count(out, "Builder items cannot be moved there."), out);
        assertTrue(dream(slot(10)));
    }

    @Test
    void dreamItemAndBundleCannotBeCombined() throws Exception {
        builder();
        // The clicks alternate between the dream stack and the bundle. They try once to put the
        // dream stack onto the bundle and once to put the bundle onto the dream stack, so exactly
        // two refusals are expected.
        String out = run("Steve give bundle", "Steve click 37", "Steve click 38", "Steve click 37", "Steve click 38",
                "Steve click 37");
        assertEquals(2, count(out, "Builder items cannot be moved there."), out);
    }

    @Test
    void dreamKelpCannotGoOnACampfire() throws Exception {
        builder();
        alexPlaces("campfire");
        String out = run("Steve /builder search kelp", "Steve click 0", "Steve close", "Steve hold 2", "Steve use 0 64 0");
        assertTrue(out.endsWith("[Steve] [BuildersDream] Builder items cannot be used here.\n(PlayerInteractEvent cancelled)\n"), out);
    }

    @Test
    void placedDreamBlockIsTrackedWithASound() throws Exception {
        builder();
        String out = run("Steve place 0 64 0");
        assertTrue(out.contains("[Steve] (sound) BLOCK_AMETHYST_BLOCK_PLACE"), out);
        assertTrue(tracked(0, 64));
    }

    @Test
    void handRefillTopsUpDreamBlocksOnly() throws Exception {
        builder();
        // Trace: the first dirt goes to the offhand (index 40) and the second fills hotbar slot 2.
        // Placing from the dream stack leaves slot 1 topped up to 64. Placing plain dirt from slot
        // 2 takes it from 2 to 1 and leaves 1 64 0 untracked, so the result reads 64 1 2 false.
        run("Steve give dirt 2", "Steve click 38 offhand", "Steve give dirt 2", "Steve place 0 64 0", "Steve hold 2",
                "Steve place 1 64 0");
        assertEquals("64 1 2 false",
                slot(1).getAmount() + " " + slot(2).getAmount() + " " + slot(40).getAmount() + " " + tracked(1, 64));
    }

    @Test
    void dreamBlockWithoutCreativeServiceCannotBePlaced() throws Exception {
        builder();
        // The copy is taken before cancel and put back after it, so the place attempt uses a dream
        // item while Steve has no service.
        ItemStack kept = slot(1).clone();
        run("Steve /builder cancel");
        player("Steve").getInventory().setItem(1, kept);
        String out = run("Steve place 0 64 0");
        assertTrue(out.contains("(BlockPlaceEvent cancelled)"), out);
    }

    @Test
    void breakingWithAServiceDropsNothingButContainersKeepTheirDrops() throws Exception {
        builder();
        alexPlaces("dirt", "chest");
        String out = run("Steve break 0 64 0", "Steve break 1 64 0");
        assertTrue(out.contains("broke DIRT; drops [], xp 0"), out);
        assertTrue(out.contains("broke CHEST; drops [CHEST x1]"), out);
    }

    @Test
    void noDropMessageComesOnceForBreaksInARow() throws Exception {
        builder();
        alexPlaces("dirt", "dirt");
        String out = run("Steve break 0 64 0", "Steve break 1 64 0");
        assertEquals(1, count(out, "Blocks broken in builder mode drop nothing."), out);
    }

    @Test
    void trackedBlockBrokenWithoutServiceDropsNothingAndIsUntracked() throws Exception {
        builder();
        run("Steve place 0 65 0", "join Alex");
        String out = run("Alex break 0 65 0");
        assertTrue(out.contains("broke COBBLESTONE; drops [], xp 0"), out);
        assertFalse(tracked(0, 65));
    }

    @Test
    void explosionDestroysTrackedBlocksWithoutDrops() throws Exception {
        builder();
        run("Steve place 0 65 0");
        alexPlaces("dirt");
        // Alex's dirt at 0 64 0 is the one reported, with its drop. The tracked cobblestone above
        // it must end as air and no longer be tracked, without adding a drop.
        String out = run("explode 0 64 0");
        assertTrue(out.contains("destroyed 1 block(s); drops [DIRT x1]"), out);
        assertTrue(host.server().getWorld().getBlockAt(0, 65, 0).getType() == Material.AIR && !tracked(0, 65));
    }

    @Test
    void trackedPumpkinAndCakeRefuseShearsAndBites() throws Exception {
        builder();
        run("Steve /builder search pumpkin", "Steve click 0", "Steve /builder search cake", "Steve click 0",
                "Steve close", "Steve hold 2", "Steve place 0 64 0", "Steve hold 3", "Steve place 1 64 0", "join Alex",
                "Alex give shears");
        String out = run("Alex use 0 64 0", "Alex hold 1", "Alex use 1 64 0");
        assertEquals(2, count(out, "(PlayerInteractEvent cancelled)"), out);
    }

    @Test
    void pickBlockGivesAFullDreamStackIntoTheHotbar() throws Exception {
        builder();
        alexPlaces("stone");
        run("Steve hold 2", "Steve pick 0 64 0");
        assertTrue(dream(slot(2)) && slot(2).getType() == Material.STONE && slot(2).getAmount() == 64);
    }

    @Test
    void pickBlockSwapsAStoredDreamStackAndMovesPlainItemsAside() throws Exception {
        boot();
        buy("Steve", "11");
        alexPlaces("cobblestone", "stone");
        // The 512 dirt arrive before the dream stack is taken, so the inventory is crowded.
        // Picking cobblestone must bring the stored dream stack to slot 1, and picking stone must
        // put a dream stone stack in slot 2 with plain dirt pushed to slot 10.
        run("Steve give dirt 512", "Steve /builder search cobblestone", "Steve click 6", "Steve close",
                "Steve hold 1", "Steve pick 0 64 0", "Steve hold 2", "Steve pick 1 64 0");
        assertTrue(dream(slot(1)) && slot(1).getType() == Material.COBBLESTONE);
        assertTrue(dream(slot(2)) && slot(2).getType() == Material.STONE && slot(10).getType() == Material.DIRT);
    }

    @Test
    void pickBlockIsUnavailableForExcludedBlocksAndLeftToCreativeMode() throws Exception {
        builder();
        alexPlaces("bedrock", "stone");
        // Bedrock is refused with an action-bar message. Once Steve is in creative mode the pick
        // is left to the game and yields plain stone.
        String out = run("Steve hold 2", "Steve pick 0 64 0", "Steve gamemode creative", "Steve pick 1 64 0");
        assertTrue(out.contains("[Steve] (action bar) This block is not available."), out);
        assertTrue(slot(2).getType() == Material.STONE && !dream(slot(2)));
    }
}
