/*
 * Sorts the server's placeable block materials into fixed picker categories and finds blocks by
 * their readable names. warmUp fills each constant's block list once: it walks Material.values()
 * and gives each material to the first constant, in declaration order, whose name parts it
 * contains. getBlocks and search only read those lists, so both see nothing until warmUp has run.
 * displayName turns a constant name such as OAK_PLANKS into words, and search matches queries
 * against those words rather than against the raw names.
 */
package pt.henrique.buildersdream.model;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.Material;

/**
 * Categories of the block picker, one per slot (at most 18). Each placeable material belongs to the
 * first category whose name rule matches it, so the order of the constants matters; MISC has no rule
 * and keeps every other block reachable.
 */
public enum BlockCategory {

    COLORED(Material.WHITE_WOOL, "category-colored", "WOOL", "CARPET", "CONCRETE", "TERRACOTTA"),
    GLASS(Material.GLASS, "category-glass", "GLASS"),
    /**
     * Order example: REDSTONE_TORCH contains both TORCH and REDSTONE, and REDSTONE_LAMP contains
     * LAMP. LIGHTING is declared before REDSTONE, so both land here. SOUL_LANTERN also lands here,
     * ahead of the SOUL_ part in TERRAIN.
     */
    LIGHTING(Material.LANTERN, "category-lighting",
            "TORCH", "LANTERN", "GLOWSTONE", "SHROOMLIGHT", "FROGLIGHT", "CANDLE", "LAMP", "END_ROD"),
    REDSTONE(Material.REDSTONE_BLOCK, "category-redstone",
            "REDSTONE", "PISTON", "OBSERVER", "REPEATER", "COMPARATOR", "LEVER", "BUTTON", "PRESSURE_PLATE",
            "HOPPER", "DROPPER", "DISPENSER", "DAYLIGHT", "TRIPWIRE", "TARGET", "RAIL", "TNT", "SCULK_SENSOR",
            "CRAFTER"),
    /**
     * COBBLESTONE_WALL also contains COBBLE and STONE, but it is placed here through _WALL because
     * this constant comes before STONE.
     */
    DOORS_FENCES(Material.OAK_DOOR, "category-doors-fences",
            "DOOR", "FENCE", "_WALL", "BARS", "LADDER", "SCAFFOLDING", "CHAIN"),
    STAIRS_SLABS(Material.STONE_BRICK_STAIRS, "category-stairs-slabs", "_STAIRS", "_SLAB"),
    /**
     * FLOWER_POT contains FLOWER, but POT claims it first because UTILITY is declared before
     * PLANTS.
     */
    UTILITY(Material.CRAFTING_TABLE, "category-utility",
            "CRAFTING_TABLE", "FURNACE", "SMOKER", "CHEST", "BARREL", "ANVIL", "TABLE", "LOOM", "GRINDSTONE",
            "STONECUTTER", "BELL", "CAULDRON", "COMPOSTER", "LECTERN", "BOOKSHELF", "_BED", "SHULKER_BOX",
            "BEACON", "BREWING_STAND", "CAMPFIRE", "POT", "JUKEBOX", "RESPAWN_ANCHOR", "LODESTONE", "CONDUIT",
            "BEEHIVE", "BEE_NEST"),
    PLANTS(Material.POPPY, "category-plants",
            "LEAVES", "SAPLING", "FLOWER", "TULIP", "POPPY", "DANDELION", "ORCHID", "ALLIUM", "BLUET", "DAISY",
            "CORNFLOWER", "LILY", "ROSE", "PEONY", "LILAC", "FERN", "SHORT_GRASS", "TALL_GRASS", "VINE",
            "MUSHROOM", "CACTUS", "SUGAR_CANE", "KELP", "CORAL", "BUSH", "AZALEA", "ROOTS", "SPROUTS", "FUNGUS",
            "SEAGRASS", "LICHEN", "DRIPLEAF", "PROPAGULE", "HAY_BLOCK", "MELON", "PUMPKIN", "MOSS_BLOCK"),
    WOOD(Material.OAK_LOG, "category-wood", "_LOG", "_WOOD", "PLANKS", "_STEM", "HYPHAE", "BAMBOO", "SIGN"),
    ORES(Material.DIAMOND_ORE, "category-ores",
            "_ORE", "ANCIENT_DEBRIS", "IRON_BLOCK", "GOLD_BLOCK", "DIAMOND_BLOCK", "EMERALD_BLOCK", "LAPIS_BLOCK",
            "COAL_BLOCK", "NETHERITE_BLOCK", "COPPER", "AMETHYST", "RAW_"),
    TERRAIN(Material.GRASS_BLOCK, "category-terrain",
            "DIRT", "GRASS_BLOCK", "PODZOL", "MYCELIUM", "FARMLAND", "SAND", "GRAVEL", "CLAY", "MUD", "SNOW",
            "ICE", "NETHERRACK", "SOUL_", "END_STONE", "NYLIUM", "OBSIDIAN", "MAGMA"),
    STONE(Material.STONE, "category-stone",
            "STONE", "COBBLE", "GRANITE", "DIORITE", "ANDESITE", "DEEPSLATE", "TUFF", "BASALT", "CALCITE",
            "DRIPSTONE", "BRICK", "PRISMARINE", "PURPUR", "QUARTZ"),
    MISC(Material.SPONGE, "category-misc");

    /**
     * Blocks that a survival player cannot obtain. Matched by name so that materials missing from an
     * older server version are simply never met.
     */
    private static final Set<String> EXCLUDED = Set.of(
            "BEDROCK", "BARRIER", "LIGHT", "COMMAND_BLOCK", "CHAIN_COMMAND_BLOCK", "REPEATING_COMMAND_BLOCK",
            "STRUCTURE_BLOCK", "STRUCTURE_VOID", "JIGSAW", "SPAWNER", "TRIAL_SPAWNER", "VAULT",
            "END_PORTAL_FRAME", "REINFORCED_DEEPSLATE", "BUDDING_AMETHYST", "PETRIFIED_OAK_SLAB", "FROGSPAWN",
            "TEST_BLOCK", "TEST_INSTANCE_BLOCK");

    /**
     * Set only inside the synchronized warmUp, so a second call, even from another thread, returns
     * at once instead of sorting again.
     */
    private static boolean warmedUp;

    private final Material icon;
    private final String langKey;
    private final String[] nameParts;
    /**
     * Starts as an empty immutable list. warmUp replaces it with an unmodifiable copy, so callers
     * of getBlocks cannot change a category's contents.
     */
    private List<Material> blocks = List.of();

    BlockCategory(Material icon, String langKey, String... nameParts) {
        this.icon = icon;
        this.langKey = langKey;
        this.nameParts = nameParts;
    }

    public Material getIcon() {
        return icon;
    }

    public String getLangKey() {
        return langKey;
    }

    /**
     * Empty until {@link #warmUp()} has run.
     */
    public List<Material> getBlocks() {
        return blocks;
    }

    /**
     * Sorts every placeable material into its category. Runs once; later calls do nothing.
     */
    public static synchronized void warmUp() {
        if (warmedUp) return;
        // The lists are built in a local map and assigned to the constants only at the end, so no
        // constant holds a half-filled list while the sort runs.
        Map<BlockCategory, List<Material>> sorted = new EnumMap<>(BlockCategory.class);
        for (BlockCategory category : values()) {
            sorted.put(category, new ArrayList<>());
        }
        for (Material mat : Material.values()) {
            // Keeps only materials that are both a block and an item. Air variants, legacy
            // constants and the excluded names are dropped before any matching, so an excluded
            // block never falls through to MISC.
            if (!mat.isBlock() || !mat.isItem() || mat.isAir() || mat.isLegacy() || isExcluded(mat)) continue;
            // Categories are tried in declaration order, and the break stops at the first match,
            // so each material joins exactly one list. MISC matches any name, so every material
            // that passes the filter ends up somewhere.
            for (BlockCategory category : values()) {
                if (category.matches(mat.name())) {
                    sorted.get(category).add(mat);
                    break;
                }
            }
        }
        for (BlockCategory category : values()) {
            // List.copyOf keeps the order in which Material.values() produced the blocks within
            // each category.
            category.blocks = List.copyOf(sorted.get(category));
        }
        warmedUp = true;
    }

    private boolean matches(String materialName) {
        // An empty rule, as MISC has, accepts every name; this is what makes MISC the catch-all.
        if (nameParts.length == 0) return true;
        for (String part : nameParts) {
            // A plain substring test, not a whole-word one. For example, LANTERN matches
            // SOUL_LANTERN and TABLE matches ENCHANTING_TABLE.
            if (materialName.contains(part)) return true;
        }
        return false;
    }

    public static boolean isExcluded(Material mat) {
        String name = mat.name();
        // The prefix test covers every INFESTED_ variant without listing each one in EXCLUDED.
        return EXCLUDED.contains(name) || name.startsWith("INFESTED_");
    }

    /**
     * Example: OAK_PLANKS gives "Oak Planks".
     */
    public static String displayName(Material mat) {
        StringBuilder name = new StringBuilder();
        for (String word : mat.name().toLowerCase(Locale.ROOT).split("_")) {
            // Skipping empty pieces keeps a doubled or leading underscore from adding an extra
            // space or calling charAt on an empty word.
            if (word.isEmpty()) continue;
            if (name.length() > 0) name.append(' ');
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return name.toString();
    }

    /**
     * Placeable blocks whose display name contains the query, ignoring case, in category order. A
     * block stands in one category only, so none is listed twice.
     */
    public static List<Material> search(String query) {
        // Both the query and each display name are lowercased with Locale.ROOT, so matching does
        // not depend on the server's locale.
        String needle = query.toLowerCase(Locale.ROOT);
        List<Material> results = new ArrayList<>();
        // Before warmUp every category is empty, so any query returns an empty list.
        for (BlockCategory category : values()) {
            for (Material mat : category.getBlocks()) {
                // Matching is against the spaced display name. So "oak planks" finds OAK_PLANKS
                // through "Oak Planks", while "oak_planks" finds nothing.
                if (displayName(mat).toLowerCase(Locale.ROOT).contains(needle)) {
                    results.add(mat);
                }
            }
        }
        return results;
    }
}
