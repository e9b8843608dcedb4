// Stand-in for a Paper server: loads one plugin jar by its plugin.yml, installs replacements for the
// plugin's soft dependencies, and is driven from a console, one action a line. Each action fires the
// event that a real server fires and, when the event is not cancelled, does the plain vanilla outcome.
package standin;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import io.papermc.paper.command.brigadier.CommandSourceStack;
import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.event.player.AsyncChatEvent;
import io.papermc.paper.event.player.PlayerPickBlockEvent;
import io.papermc.paper.plugin.configuration.PluginMeta;
import io.papermc.paper.plugin.lifecycle.event.registrar.ReloadableRegistrarEvent;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Cow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.entity.Zombie;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockMultiPlaceEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerArmorStandManipulateEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;
import pt.henrique.combatlog.api.CombatLogApi;
import pt.henrique.multibank.api.MultiBankApi;
import pt.henrique.playersettings.api.PlayerSettingsApi;

public class StandinServer {

    /** How long a player-vs-player hit keeps both players in combat for the CombatLOG replacement. */
    public static final long COMBAT_TAG_MILLIS = 3000;

    private final File root;
    private final Server server;
    private final World world;
    private final ConsoleSender console = new ConsoleSender();
    private final Ledger ledger = new Ledger();
    private final PlayerSettingsApi settings = new PlayerSettingsApi();
    private final boolean softDependencies;
    private CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private File pluginFile;
    private URLClassLoader pluginLoader;
    private JavaPlugin plugin;
    private int spawned;

    public StandinServer(File root, PrintStream out, boolean softDependencies) {
        this.root = root;
        this.server = new Server(out);
        this.world = server.getWorld();
        this.softDependencies = softDependencies;
        Bukkit.setServer(server);
        if (softDependencies) installSoftDependencies();
    }

    public static void main(String[] args) throws IOException {
        boolean deps = !List.of(args).contains("--no-soft-depends");
        String jar = args.length > 0 ? args[args.length - 1] : null;
        if (jar == null || jar.startsWith("--")) {
            System.err.println("Usage: java -jar standin-server.jar [--no-soft-depends] <plugin.jar>");
            System.exit(2);
        }
        StandinServer host = new StandinServer(new File("."), System.out, deps);
        host.loadPlugin(new File(jar));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank() || line.startsWith("#")) continue;
            host.server.print("> " + line);
            host.run(line);
        }
        host.stop();
    }

    public Server server() { return server; }
    public JavaPlugin plugin() { return plugin; }
    public Ledger ledger() { return ledger; }

    // ------------------------------------------------------------------ plugins

    private void installSoftDependencies() {
        JavaPlugin vault = softDependency("Vault");
        server.getServicesManager().register(Economy.class, new LedgerEconomy(ledger), vault, ServicePriority.Normal);
        server.getServicesManager().register(MultiBankApi.class, new MultiBankApi(ledger),
                softDependency("MultiBank"), ServicePriority.Normal);
        server.getServicesManager().register(PlayerSettingsApi.class, settings,
                softDependency("PlayerSettings"), ServicePriority.Normal);
        JavaPlugin combatLog = softDependency("CombatLOG");
        CombatLogApi combat = new CombatLogApi(COMBAT_TAG_MILLIS);
        server.getServicesManager().register(CombatLogApi.class, combat, combatLog, ServicePriority.Normal);
        server.getPluginManager().registerEvents(combat, combatLog);
    }

    private JavaPlugin softDependency(String name) {
        SoftDependency dependency = new SoftDependency();
        dependency.init(server, new PluginMeta(name, "1.0", SoftDependency.class.getName()),
                new File(root, "plugins/" + name), getClass().getClassLoader(), logger(name));
        server.getPluginManager().addPlugin(dependency);
        return dependency;
    }

    private Logger logger(String name) {
        Logger logger = Logger.getLogger(name);
        for (Handler h : logger.getHandlers()) logger.removeHandler(h);
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                String level = record.getLevel() == Level.SEVERE ? "ERROR"
                        : record.getLevel() == Level.WARNING ? "WARN" : "INFO";
                server.print("[" + level + "] [" + name + "] " + record.getMessage());
                if (record.getThrown() != null) server.print(stackTrace(record.getThrown()));
            }
            @Override public void flush() {}
            @Override public void close() {}
        });
        return logger;
    }

    private static String stackTrace(Throwable t) {
        java.io.StringWriter text = new java.io.StringWriter();
        t.printStackTrace(new java.io.PrintWriter(text));
        return text.toString().trim();
    }

    /** Loads a plugin jar (or class folder) by its plugin.yml and enables it. */
    public void loadPlugin(File file) {
        pluginFile = file;
        enablePlugin();
    }

    private void enablePlugin() {
        try {
            pluginLoader = new URLClassLoader(new URL[] {pluginFile.toURI().toURL()}, getClass().getClassLoader());
            Map<String, Object> yml;
            try (InputStream in = pluginLoader.getResourceAsStream("plugin.yml")) {
                if (in == null) throw new IllegalArgumentException("No plugin.yml in " + pluginFile);
                yml = new Yaml().load(in);
            }
            // Only name, version and main are read from plugin.yml, while Paper also registers the
            // permissions and dependencies it declares.
            PluginMeta meta = new PluginMeta(String.valueOf(yml.get("name")), String.valueOf(yml.get("version")),
                    String.valueOf(yml.get("main")));
            plugin = (JavaPlugin) pluginLoader.loadClass(meta.getMainClass()).getDeclaredConstructor().newInstance();
            plugin.init(server, meta, new File(root, "plugins/" + meta.getName()), pluginLoader, logger(meta.getName()));
        } catch (Exception e) {
            throw new IllegalStateException("Could not load plugin " + pluginFile, e);
        }
        server.getPluginManager().addPlugin(plugin);
        server.print("[INFO] [Server] Enabling " + plugin.getName() + " v" + plugin.getPluginMeta().getVersion());
        try {
            plugin.onEnable();
        } catch (Throwable t) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), t);
            disablePlugin();
            return;
        }
        dispatcher = new CommandDispatcher<>();
        plugin.getLifecycleManager().fire(LifecycleEvents.COMMANDS, new ReloadableRegistrarEvent<>(new Commands(dispatcher)));
        server.print("[INFO] [Server] Done");
    }

    private void disablePlugin() {
        if (plugin == null) return;
        server.print("[INFO] [Server] Disabling " + plugin.getName());
        try {
            plugin.onDisable();
        } catch (Throwable t) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), t);
        }
        server.getScheduler().cancelTasks(plugin);
        server.getPluginManager().unregisterAll(plugin);
        server.getServicesManager().unregisterAll(plugin);
        server.getPluginManager().removePlugin(plugin);
        dispatcher = new CommandDispatcher<>();
        plugin = null;
        try {
            pluginLoader.close();
        } catch (IOException ignored) {
        }
    }

    /** Stops the server as a real one does: the plugin is disabled, then every player leaves. */
    public void stop() {
        disablePlugin();
        for (Player p : List.copyOf(server.getOnlinePlayers())) quit(p);
    }

    // ------------------------------------------------------------------ console

    /** Runs one console line, then one server tick (except for the tick verb itself). */
    public void run(String line) {
        try {
            if (!runLine(line.trim())) server.print("Unknown action: " + line);
        } catch (RuntimeException e) {
            server.print("Error: " + e);
        }
    }

    private boolean runLine(String line) {
        String[] w = line.split("\\s+");
        switch (w[0]) {
            case "tick" -> {
                int n = w.length > 1 ? Integer.parseInt(w[1]) : 1;
                for (int i = 0; i < n; i++) server.getScheduler().tick();
                return true;
            }
            case "join" -> join(w[1], w.length > 2 && w[2].equals("op"));
            case "quit" -> quit(online(w[1]));
            case "money" -> {
                UUID owner = new Player(w[1], null).getUniqueId();
                ledger.set(owner, Math.round(Double.parseDouble(w[2]) * 100));
                server.print("Balance of " + w[1] + ": " + w[2]);
            }
            case "setting" -> {
                UUID owner = new Player(w[1], null).getUniqueId();
                if (w[2].equals("language")) settings.setLanguage(owner, w[3]);
                else settings.set(owner, w[2], w[3]);
                server.print("Setting " + w[2] + " of " + w[1] + ": " + w[3]);
            }
            case "spawn" -> spawn(w[1], Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
            case "explode" -> explode(block(w, 1));
            case "restart" -> {
                stop();
                enablePlugin();
            }
            default -> {
                if (line.startsWith("/")) {
                    command(console, line.substring(1));
                } else if (w.length > 2 && w[1].equals("target")) {
                    target((Mob) entity(w[0]), online(w[2]));
                } else if (w.length > 1) {
                    return playerAction(online(w[0]), w, line.substring(w[0].length()).trim());
                } else {
                    return false;
                }
            }
        }
        server.getScheduler().tick();
        return true;
    }

    private boolean playerAction(Player p, String[] w, String rest) {
        if (rest.startsWith("/")) {
            command(p, rest.substring(1));
        } else {
            switch (w[1]) {
                case "tab" -> say(p, "suggestions: " + String.join(", ",
                        dispatcher.getCompletionSuggestions(rest.substring(rest.indexOf('/') + 1), () -> p)));
                case "chat" -> chat(p, rest.length() > 5 ? rest.substring(5) : "");
                case "click" -> click(p, Integer.parseInt(w[2]), w.length > 3 ? w[3] : "", w.length > 4 ? Integer.parseInt(w[4]) : 0);
                case "drag" -> {
                    Set<Integer> slots = new LinkedHashSet<>();
                    for (int i = 2; i < w.length; i++) slots.add(Integer.parseInt(w[i]));
                    drag(p, slots);
                }
                case "close" -> p.closeInventory();
                case "open" -> p.openInventory(new Inventory(InventoryType.CHEST, 27, null, Component.text("Chest")));
                case "give" -> give(p, material(w[2]), w.length > 3 ? Integer.parseInt(w[3]) : 1);
                case "hold" -> p.getInventory().setHeldItemSlot(Integer.parseInt(w[2]));
                case "inv" -> inventory(p);
                case "place" -> place(p, block(w, 2));
                case "break" -> breakBlock(p, block(w, 2));
                case "use" -> use(p, w.length > 2 ? block(w, 2) : null);
                case "pick" -> pick(p, block(w, 2));
                case "drop" -> drop(p);
                case "craft" -> craft(p);
                case "hit" -> damage(entity(w[2]), p, DamageCause.ENTITY_ATTACK, 1);
                case "shoot" -> damage(entity(w[2]), new Arrow(p, p), DamageCause.PROJECTILE, 2);
                case "fall" -> damage(p, null, DamageCause.FALL, 4);
                case "die" -> die(p);
                case "interact" -> interact(p, entity(w[2]));
                case "gamemode" -> p.setGameMode(GameMode.valueOf(w[2].toUpperCase(Locale.ROOT)));
                default -> { return false; }
            }
        }
        server.getScheduler().tick();
        return true;
    }

    private void say(Player p, String text) { server.print("[" + p.getName() + "] " + text); }

    /** Fires an event; prints when a plugin cancelled it. */
    private boolean fire(Event event) {
        server.getPluginManager().callEvent(event);
        boolean cancelled = event instanceof Cancellable c && c.isCancelled();
        if (cancelled) server.print("(" + event.getEventName() + " cancelled)");
        return !cancelled;
    }

    private Player online(String name) {
        Player p = server.getPlayerExact(name);
        if (p == null) throw new IllegalArgumentException(name + " is not online");
        return p;
    }

    private Entity entity(String name) {
        Player p = server.getPlayerExact(name);
        if (p != null) return p;
        for (Entity e : world.getEntities()) {
            if (e.getName().equals(name)) return e;
        }
        throw new IllegalArgumentException("No entity " + name);
    }

    private Block block(String[] w, int from) {
        return world.getBlockAt(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
    }

    private static Material material(String name) { return Material.valueOf(name.toUpperCase(Locale.ROOT)); }

    // ------------------------------------------------------------------ actions

    private void join(String name, boolean op) {
        Player p = server.getKnownPlayer(name);
        if (p == null) {
            p = new Player(name, new Location(world, 0.5, 64, 0.5));
            server.addPlayer(p);
        }
        p.setOp(op);
        p.setOnline(true);
        world.getEntities().add(p);
        server.print(name + " joined the game");
        // Only the join event fires here, while Paper fires pre-login and login events before it.
        fire(new PlayerJoinEvent(p));
    }

    private void quit(Player p) {
        fire(new PlayerQuitEvent(p));
        p.closeInventory();
        p.setOnline(false);
        world.getEntities().remove(p);
        server.print(p.getName() + " left the game");
    }

    private void command(org.bukkit.command.CommandSender sender, String input) {
        try {
            dispatcher.execute(input, () -> sender);
        } catch (CommandSyntaxException e) {
            sender.sendMessage(Component.text(e.getMessage()));
        }
    }

    private void chat(Player p, String text) {
        // Fired on the console thread here, while Paper fires a player's AsyncChatEvent off the
        // main thread.
        if (fire(new AsyncChatEvent(p, Component.text(text)))) server.print("<" + p.getName() + "> " + text);
    }

    private void click(Player p, int rawSlot, String how, int key) {
        ClickType type = switch (how) {
            case "shift" -> ClickType.SHIFT_LEFT;
            case "drop" -> ClickType.DROP;
            case "key" -> ClickType.NUMBER_KEY;
            case "offhand" -> ClickType.SWAP_OFFHAND;
            default -> ClickType.LEFT;
        };
        InventoryView view = p.getOpenInventory();
        if (!fire(new InventoryClickEvent(view, rawSlot, type, key))) return;
        Inventory inv = view.getInventory(rawSlot);
        if (inv == null) return;
        int slot = view.convertSlot(rawSlot);
        ItemStack current = inv.getItem(slot);
        PlayerInventory own = p.getInventory();
        switch (type) {
            case LEFT -> {
                ItemStack cursor = p.getItemOnCursor();
                // Cursor and slot are always swapped, while vanilla merges a cursor stack into a
                // slot holding the same item.
                inv.setItem(slot, cursor);
                p.setItemOnCursor(current);
            }
            case SHIFT_LEFT -> {
                if (current == null) return;
                // With only the player's own inventory open, shift-click moves nothing here, while
                // vanilla moves the stack between hotbar and main storage.
                Inventory other = inv == view.getTopInventory() ? own
                        : view.getTopInventory().getType() == InventoryType.CRAFTING ? null : view.getTopInventory();
                if (other == null) return;
                inv.setItem(slot, other.addItem(current.clone()).get(0));
            }
            case NUMBER_KEY -> {
                ItemStack hotbar = own.getItem(key);
                own.setItem(key, current);
                inv.setItem(slot, hotbar);
            }
            case SWAP_OFFHAND -> {
                ItemStack offhand = own.getItem(40);
                own.setItem(40, current);
                inv.setItem(slot, offhand);
            }
            case DROP -> {
                // The whole stack drops here, while in vanilla Q drops one item and only Ctrl+Q
                // drops the stack.
                if (current != null && dropped(p, current)) inv.setItem(slot, null);
            }
            default -> { }
        }
    }

    private void drag(Player p, Set<Integer> rawSlots) {
        ItemStack cursor = p.getItemOnCursor();
        if (cursor.getType().isAir()) return;
        InventoryView view = p.getOpenInventory();
        if (!fire(new InventoryDragEvent(view, cursor.clone(), rawSlots))) return;
        int each = Math.max(1, cursor.getAmount() / rawSlots.size());
        for (int raw : rawSlots) {
            Inventory inv = view.getInventory(raw);
            int slot = view.convertSlot(raw);
            // Slots that hold items are skipped even when the item matches, while vanilla tops
            // those up.
            if (inv == null || inv.getItem(slot) != null || cursor.getAmount() < each) continue;
            ItemStack put = cursor.clone();
            put.setAmount(each);
            inv.setItem(slot, put);
            cursor.setAmount(cursor.getAmount() - each);
        }
        p.setItemOnCursor(cursor.getAmount() > 0 ? cursor : null);
    }

    private void give(Player p, Material material, int amount) {
        ItemStack stack = new ItemStack(material, amount);
        // Leftovers that do not fit are not dropped, while vanilla /give drops them at the player.
        p.getInventory().addItem(stack);
        say(p, "got " + stack);
    }

    private void inventory(Player p) {
        InventoryView view = p.getOpenInventory();
        Inventory top = view.getTopInventory();
        say(p, top.getType() == InventoryType.CRAFTING ? "own inventory"
                : "open: " + (view.title() == null ? top.getType() : Player.plain(view.title())));
        // Runs of equal items (menu filler) print as one line.
        for (int i = 0, end; i < top.getSize(); i = end + 1) {
            end = i;
            if (top.getItem(i) == null) continue;
            while (end + 1 < top.getSize() && String.valueOf(top.getItem(end + 1)).equals(top.getItem(i).toString())) end++;
            say(p, "  top " + (end > i ? i + "-" + end : i) + ": " + top.getItem(i));
        }
        PlayerInventory own = p.getInventory();
        for (int i = 0; i < own.getSize(); i++) {
            if (own.getItem(i) != null) say(p, "  slot " + i + ": " + own.getItem(i));
        }
        say(p, "  ender chest: " + count(p.getEnderChest()) + " stack(s); cursor: "
                + (p.getItemOnCursor().getType().isAir() ? "empty" : p.getItemOnCursor()));
        say(p, "  held " + own.getHeldItemSlot() + "; allow-flight " + p.getAllowFlight() + "; flying " + p.isFlying()
                + "; game mode " + p.getGameMode() + "; health " + p.getHealth() + "; effects " + p.getActivePotionEffects());
    }

    private static int count(Inventory inv) {
        int n = 0;
        for (ItemStack item : inv.getContents()) if (item != null) n++;
        return n;
    }

    private void place(Player p, Block block) {
        PlayerInventory inv = p.getInventory();
        ItemStack hand = inv.getItemInMainHand();
        if (!hand.getType().isBlock() || hand.getType().isAir()) {
            say(p, "has no block in hand");
            return;
        }
        String name = hand.getType().name();
        BlockPlaceEvent event;
        List<Block> blocks = new ArrayList<>(List.of(block));
        if (name.endsWith("_DOOR") || name.endsWith("_BED")) {
            // A door's upper half always goes up and a bed's head toward +x, while vanilla puts a
            // bed's head the way the player faces.
            blocks.add(name.endsWith("_DOOR")
                    ? world.getBlockAt(block.getX(), block.getY() + 1, block.getZ())
                    : world.getBlockAt(block.getX() + 1, block.getY(), block.getZ()));
            List<BlockState> states = new ArrayList<>();
            for (Block b : blocks) states.add(b.getState());
            event = new BlockMultiPlaceEvent(states, p, EquipmentSlot.HAND);
        } else {
            event = new BlockPlaceEvent(block, p, EquipmentSlot.HAND);
        }
        if (!fire(event)) return;
        // Blocks are replaced whatever they hold, while vanilla refuses to place into an occupied,
        // non-replaceable block.
        for (Block b : blocks) b.setType(hand.getType());
        if (p.getGameMode() != GameMode.CREATIVE) hand.setAmount(hand.getAmount() - 1);
        if (hand.getAmount() <= 0) inv.setItemInMainHand(null);
        say(p, "placed " + block);
    }

    private void breakBlock(Player p, Block block) {
        Material type = block.getType();
        if (type.isAir()) return;
        // Ores start at a fixed 3 xp and a block drops only itself, while vanilla draws ore xp
        // from a range per ore and chooses drops by block and tool.
        BlockBreakEvent event = new BlockBreakEvent(block, p, type.name().endsWith("_ORE") ? 3 : 0);
        if (!fire(event)) return;
        block.setType(Material.AIR);
        say(p, "broke " + type + "; drops " + (event.isDropItems() ? List.of(new ItemStack(type)) : List.of())
                + ", xp " + event.getExpToDrop());
    }

    private void use(Player p, Block block) {
        ItemStack hand = p.getInventory().getItemInMainHand();
        ItemStack item = hand.getType().isAir() ? null : hand;
        Action action = block == null ? Action.RIGHT_CLICK_AIR : Action.RIGHT_CLICK_BLOCK;
        if (!fire(new PlayerInteractEvent(p, action, item, block, EquipmentSlot.HAND))) return;
        Material type = block == null ? Material.AIR : block.getType();
        if (type == Material.ENDER_CHEST) {
            p.openInventory(p.getEnderChest());
        } else if (type == Material.CHEST || type == Material.BARREL) {
            // Opens a new empty inventory each time, while vanilla shows the contents kept in the
            // chest or barrel.
            p.openInventory(new Inventory(InventoryType.CHEST, 27, null, Component.text("Chest")));
        } else {
            say(p, "used " + (item == null ? "an empty hand" : item.getType()) + (block == null ? "" : " on " + block));
        }
    }

    /** Middle click: the source is a slot already holding the block, the target the held or a free hotbar slot. */
    private void pick(Player p, Block block) {
        PlayerInventory inv = p.getInventory();
        Material type = block.getBlockData().getPlacementMaterial();
        int source = -1;
        for (int i = 0; i < 36 && source == -1; i++) {
            if (inv.getItem(i) != null && inv.getItem(i).getType() == type) source = i;
        }
        int target = inv.getHeldItemSlot();
        for (int i = 0; i < 9 && inv.getItem(target) != null; i++) {
            if (inv.getItem(i) == null) target = i;
        }
        if (!fire(new PlayerPickBlockEvent(p, block, source, target))) return;
        if (source != -1) {
            ItemStack moved = inv.getItem(source);
            inv.setItem(source, inv.getItem(target));
            inv.setItem(target, moved);
        } else if (p.getGameMode() == GameMode.CREATIVE) {
            inv.setItem(target, new ItemStack(type));
        }
        inv.setHeldItemSlot(target);
        say(p, "picked " + type + " into slot " + target);
    }

    private void drop(Player p) {
        PlayerInventory inv = p.getInventory();
        ItemStack hand = inv.getItemInMainHand();
        // The whole held stack drops, while vanilla Q drops one item.
        if (!hand.getType().isAir() && dropped(p, hand)) inv.setItemInMainHand(null);
    }

    /** Fires the drop of a stack, by Q in hand or in a window; false when a plugin kept it. */
    private boolean dropped(Player p, ItemStack stack) {
        if (!fire(new PlayerDropItemEvent(p, new Item(stack.clone(), p)))) return false;
        say(p, "dropped " + stack);
        return true;
    }

    /** The stand-in's one recipe: the first ingredient in the grid makes one of itself. */
    private void craft(Player p) {
        InventoryView view = p.getOpenInventory();
        if (!(view.getTopInventory() instanceof CraftingInventory grid)) {
            say(p, "has no crafting grid open");
            return;
        }
        grid.setResult(null);
        for (ItemStack ingredient : grid.getMatrix()) {
            if (ingredient != null) {
                grid.setResult(new ItemStack(ingredient.getType()));
                break;
            }
        }
        // Fired only by the craft action, while Paper fires it whenever the grid's contents
        // change.
        server.getPluginManager().callEvent(new PrepareItemCraftEvent(view));
        say(p, "crafting result: " + (grid.getResult() == null ? "none" : grid.getResult()));
    }

    private void damage(Entity victim, Entity damager, DamageCause cause, double amount) {
        EntityDamageEvent event = damager == null ? new EntityDamageEvent(victim, cause)
                : new EntityDamageByEntityEvent(damager, victim, cause);
        if (!fire(event)) return;
        // Health falls by the fixed amount, while Paper first reduces damage by armor, effects and
        // enchantments.
        if (victim instanceof LivingEntity living) living.setHealth(living.getHealth() - amount);
        server.print(victim.getName() + " took " + amount + " " + cause + " damage"
                + (damager == null ? "" : " from " + damager.getName()));
    }

    private void die(Player p) {
        List<ItemStack> drops = new ArrayList<>();
        for (ItemStack item : p.getInventory().getContents()) if (item != null) drops.add(item.clone());
        fire(new PlayerDeathEvent(p, drops));
        // The inventory is always cleared and health restored at once, while Paper keeps the
        // inventory when the event's keepInventory is set and restores the player only on respawn,
        // firing PlayerRespawnEvent.
        for (int i = 0; i < p.getInventory().getSize(); i++) p.getInventory().setItem(i, null);
        p.setHealth(20);
        say(p, "died; drops " + drops);
    }

    private void interact(Player p, Entity entity) {
        Event event = entity instanceof ArmorStand
                ? new PlayerArmorStandManipulateEvent(p, p.getInventory().getItemInMainHand(), EquipmentSlot.HAND)
                : new PlayerInteractEntityEvent(p, EquipmentSlot.HAND);
        if (fire(event)) say(p, "interacted with " + entity.getName());
    }

    private void spawn(String kind, double x, double y, double z) {
        Location at = new Location(world, x, y, z);
        String name = kind + (++spawned);
        Entity entity = switch (kind) {
            case "zombie" -> new Zombie(name, at);
            case "cow" -> new Cow(name, at);
            case "armorstand" -> new ArmorStand(name, at);
            default -> throw new IllegalArgumentException("Cannot spawn " + kind);
        };
        // The entity is added with no event, while Paper fires an EntitySpawnEvent or a subclass
        // of it for a spawned entity.
        world.getEntities().add(entity);
        server.print("Spawned " + name);
    }

    private void target(Mob mob, Player target) {
        if (!fire(new EntityTargetLivingEntityEvent(mob, target))) return;
        mob.setTarget(target);
        server.print(mob.getName() + " targets " + target.getName());
    }

    /** Destroys the non-air blocks around a point; a bed or respawn anchor there is a block explosion. */
    private void explode(Block center) {
        List<Block> blocks = new ArrayList<>();
        // The whole 3x3x3 cube is taken, while vanilla reach depends on explosion power and each
        // block's blast resistance.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    Block b = world.getBlockAt(center.getX() + dx, center.getY() + dy, center.getZ() + dz);
                    if (!b.getType().isAir()) blocks.add(b);
                }
            }
        }
        Material type = center.getType();
        Event event = type == Material.RESPAWN_ANCHOR || type.name().endsWith("_BED")
                ? new BlockExplodeEvent(center, blocks)
                : new EntityExplodeEvent(new Entity("tnt", UUID.randomUUID(), center.getLocation()), blocks);
        if (!fire(event)) return;
        List<ItemStack> drops = new ArrayList<>();
        for (Block b : blocks) {
            // Every destroyed block drops here, while vanilla drops each by the event's yield.
            drops.add(new ItemStack(b.getType()));
            b.setType(Material.AIR);
        }
        server.print("Explosion destroyed " + blocks.size() + " block(s); drops " + drops);
    }
}
