/*
 * Builds the /builder command tree with Brigadier and registers it, with the aliases bd and
 * bdream, through Paper's lifecycle COMMANDS event. Player subcommands open menus or query and
 * change the caller's service through ServiceManager, and they answer with LangManager messages.
 * Admin subcommands reload configuration or act on another online player. Player subcommands check
 * buildersdream.use inside their handlers, while requires gates the admin ones on
 * buildersdream.admin. Every handler returns SINGLE_SUCCESS, even after a denial or error message,
 * so all feedback comes from the messages sent.
 */
package pt.henrique.buildersdream.command;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import io.papermc.paper.command.brigadier.CommandSourceStack;
import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.plugin.lifecycle.event.LifecycleEventManager;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;

import java.util.List;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

import pt.henrique.buildersdream.BuildersDream;
import pt.henrique.buildersdream.config.ConfigManager;
import pt.henrique.buildersdream.config.LangManager;
import pt.henrique.buildersdream.gui.GuiListener;
import pt.henrique.buildersdream.manager.ServiceManager;
import pt.henrique.buildersdream.model.PlayerService;
import pt.henrique.buildersdream.model.ServiceState;

public class BuilderCommand {

    private final BuildersDream plugin;
    private final ServiceManager serviceManager;
    private final ConfigManager config;
    private final LangManager lang;
    private final GuiListener guiListener;

    public BuilderCommand(BuildersDream plugin, ServiceManager serviceManager,
                          ConfigManager config, LangManager lang, GuiListener guiListener) {
        this.plugin = plugin;
        this.serviceManager = serviceManager;
        this.config = config;
        this.lang = lang;
        this.guiListener = guiListener;
    }

    /**
     * Call once during onEnable. The tree is built inside the handler, so nothing is registered
     * until Paper fires the COMMANDS lifecycle event.
     */
    public void register() {
        LifecycleEventManager<Plugin> lifecycleManager = plugin.getLifecycleManager();
        lifecycleManager.registerEventHandler(LifecycleEvents.COMMANDS, event -> {
            Commands commands = event.registrar();

            LiteralArgumentBuilder<CommandSourceStack> builder =
                Commands.literal("builder")
                    // /builder — opens main menu GUI
                    .executes(ctx -> {
                        CommandSender sender = ctx.getSource().getSender();
                        // Only players get the main menu. Any other sender, such as the console,
                        // gets the player-only message instead.
                        if (sender instanceof Player p) {
                            // The permission is checked here rather than with requires, so a
                            // player without it still sees the command and gets the no-permission
                            // message.
                            if (!p.hasPermission("buildersdream.use")) {
                                lang.send(p, "no-permission");
                                return Command.SINGLE_SUCCESS;
                            }
                            guiListener.getMainMenuGui().open(p);
                        } else {
                            // No Player is available here, so null is passed as the player to
                            // getRaw, and the returned MiniMessage text is parsed and sent to the
                            // sender directly.
                            sender.sendMessage(
                                MiniMessage.miniMessage().deserialize(lang.getRaw(null, "player-only")));
                        }
                        return Command.SINGLE_SUCCESS;
                    })
                    // /builder blocks
                    .then(Commands.literal("blocks")
                        .executes(ctx -> {
                            CommandSender sender = ctx.getSource().getSender();
                            // Unlike the root command, this and the following player subcommands
                            // silently do nothing for non-player senders.
                            if (sender instanceof Player p) {
                                if (!p.hasPermission("buildersdream.use")) {
                                    lang.send(p, "no-permission");
                                    return Command.SINGLE_SUCCESS;
                                }
                                PlayerService svc = serviceManager.getService(p.getUniqueId());
                                // Three different failures give the same message: no service at
                                // all, a tier whose includesBlocks is false, or a service in any
                                // state other than ACTIVE.
                                if (svc == null || !svc.getTier().includesBlocks()
                                        || svc.getState() != ServiceState.ACTIVE) {
                                    lang.send(p, "service-not-active");
                                    return Command.SINGLE_SUCCESS;
                                }
                                guiListener.getBlockPickerGui().open(p);
                            }
                            return Command.SINGLE_SUCCESS;
                        }))
                    // /builder pause
                    .then(Commands.literal("pause")
                        .executes(ctx -> {
                            CommandSender sender = ctx.getSource().getSender();
                            if (sender instanceof Player p) {
                                if (!p.hasPermission("buildersdream.use")) {
                                    lang.send(p, "no-permission");
                                    return Command.SINGLE_SUCCESS;
                                }
                                // No service or state check is made here. The Player goes straight
                                // to ServiceManager, as with resume and cancel below.
                                serviceManager.pauseService(p);
                            }
                            return Command.SINGLE_SUCCESS;
                        }))
                    // /builder resume
                    .then(Commands.literal("resume")
                        .executes(ctx -> {
                            CommandSender sender = ctx.getSource().getSender();
                            if (sender instanceof Player p) {
                                if (!p.hasPermission("buildersdream.use")) {
                                    lang.send(p, "no-permission");
                                    return Command.SINGLE_SUCCESS;
                                }
                                serviceManager.resumeService(p);
                            }
                            return Command.SINGLE_SUCCESS;
                        }))
                    // /builder cancel
                    .then(Commands.literal("cancel")
                        .executes(ctx -> {
                            CommandSender sender = ctx.getSource().getSender();
                            if (sender instanceof Player p) {
                                if (!p.hasPermission("buildersdream.use")) {
                                    lang.send(p, "no-permission");
                                    return Command.SINGLE_SUCCESS;
                                }
                                serviceManager.cancelService(p);
                            }
                            return Command.SINGLE_SUCCESS;
                        }))
                    // /builder status
                    .then(Commands.literal("status")
                        .executes(ctx -> {
                            CommandSender sender = ctx.getSource().getSender();
                            if (sender instanceof Player p) {
                                if (!p.hasPermission("buildersdream.use")) {
                                    lang.send(p, "no-permission");
                                    return Command.SINGLE_SUCCESS;
                                }
                                PlayerService svc = serviceManager.getService(p.getUniqueId());
                                // Only a missing service is rejected. Unlike blocks, any state
                                // passes, so the remaining time is also shown for a service that
                                // is not ACTIVE.
                                if (svc == null) {
                                    lang.send(p, "service-not-active");
                                    return Command.SINGLE_SUCCESS;
                                }
                                lang.send(p, "service-timer", "{remaining}", svc.getRemainingFormatted());
                            }
                            return Command.SINGLE_SUCCESS;
                        }))
                    // /builder search <query>
                    .then(Commands.literal("search")
                        .then(Commands.argument("query", StringArgumentType.greedyString())
                            .executes(ctx -> {
                                CommandSender sender = ctx.getSource().getSender();
                                if (sender instanceof Player p) {
                                    if (!p.hasPermission("buildersdream.use")) {
                                        lang.send(p, "no-permission");
                                        return Command.SINGLE_SUCCESS;
                                    }
                                    String query = StringArgumentType.getString(ctx, "query");
                                    guiListener.openSearchResults(p, query);
                                }
                                return Command.SINGLE_SUCCESS;
                            })))
                    // /builder reload
                    .then(Commands.literal("reload")
                        .requires(src -> src.getSender().hasPermission("buildersdream.admin"))
                        .executes(ctx -> {
                            // Order matters here. reloadConfig rereads the file, so getConfig()
                            // then hands ConfigManager the fresh values, and the language files
                            // reload after that.
                            plugin.reloadConfig();
                            config.reload(plugin.getConfig());
                            lang.reload();
                            // For each online player whose service is ACTIVE, effects are removed
                            // and applied again so the reloaded configuration is used. Offline
                            // players and services in any other state are skipped.
                            for (var entry : serviceManager.getActiveServices().entrySet()) {
                                var target = Bukkit.getPlayer(entry.getKey());
                                if (target != null && target.isOnline()
                                        && entry.getValue().getState() == ServiceState.ACTIVE) {
                                    serviceManager.removeEffects(target, false);
                                    serviceManager.applyEffects(target, entry.getValue());
                                }
                            }
                            // Confirmation goes to a player sender as a language message, or
                            // otherwise to the plugin log.
                            CommandSender sender = ctx.getSource().getSender();
                            if (sender instanceof Player p) {
                                lang.send(p, "admin-reload");
                            } else {
                                plugin.getLogger().info("Configuration reloaded.");
                            }
                            return Command.SINGLE_SUCCESS;
                        }))
                    // /builder forcecancel <player>
                    .then(Commands.literal("forcecancel")
                        .requires(src -> src.getSender().hasPermission("buildersdream.admin"))
                        .then(Commands.argument("player", StringArgumentType.word())
                            .suggests((ctx, sb) -> {
                                // Suggestions are the online player names that start with the
                                // typed text, ignoring case, so typing "al" offers a player named
                                // "Alex".
                                String input = sb.getRemaining().toLowerCase();
                                for (Player p : Bukkit.getOnlinePlayers()) {
                                    if (p.getName().toLowerCase().startsWith(input)) {
                                        sb.suggest(p.getName());
                                    }
                                }
                                return sb.buildFuture();
                            })
                            .executes(ctx -> {
                                String targetName = StringArgumentType.getString(ctx, "player");
                                // getPlayerExact finds only an online player whose whole name
                                // matches, so a partial name or an offline player ends at
                                // player-not-found.
                                Player target = Bukkit.getPlayerExact(targetName);
                                CommandSender sender = ctx.getSource().getSender();
                                // Replies go only to a player sender. A console sender gets no
                                // feedback from this subcommand, even when the cancel happens.
                                Player p = sender instanceof Player pl ? pl : null;
                                if (target == null) {
                                    if (p != null) lang.send(p, "player-not-found");
                                    return Command.SINGLE_SUCCESS;
                                }
                                // Cancelling needs hasActiveService to be true, whereas inspect
                                // below only needs getService to return a service.
                                if (!serviceManager.hasActiveService(target.getUniqueId())) {
                                    if (p != null) {
                                        lang.send(p, "admin-no-service", "{player}", target.getName());
                                    }
                                    return Command.SINGLE_SUCCESS;
                                }
                                serviceManager.forceCancelService(target.getUniqueId());
                                if (p != null) {
                                    lang.send(p, "admin-force-cancel", "{player}", target.getName());
                                }
                                return Command.SINGLE_SUCCESS;
                            })))
                    // /builder inspect <player>
                    .then(Commands.literal("inspect")
                        .requires(src -> src.getSender().hasPermission("buildersdream.admin"))
                        .then(Commands.argument("player", StringArgumentType.word())
                            .suggests((ctx, sb) -> {
                                // Same online-name prefix suggestions as forcecancel.
                                String input = sb.getRemaining().toLowerCase();
                                for (Player p : Bukkit.getOnlinePlayers()) {
                                    if (p.getName().toLowerCase().startsWith(input)) {
                                        sb.suggest(p.getName());
                                    }
                                }
                                return sb.buildFuture();
                            })
                            .executes(ctx -> {
                                String targetName = StringArgumentType.getString(ctx, "player");
                                Player target = Bukkit.getPlayerExact(targetName);
                                CommandSender sender = ctx.getSource().getSender();
                                Player p = sender instanceof Player pl ? pl : null;
                                if (target == null) {
                                    if (p != null) lang.send(p, "player-not-found");
                                    return Command.SINGLE_SUCCESS;
                                }
                                PlayerService svc = serviceManager.getService(target.getUniqueId());
                                if (svc == null) {
                                    if (p != null) {
                                        lang.send(p, "admin-no-service", "{player}", target.getName());
                                    }
                                    return Command.SINGLE_SUCCESS;
                                }
                                String tierName = svc.getTier().name();
                                String remaining = svc.getRemainingFormatted();
                                // Pauses are shown as used over the tier's configured maximum, so
                                // two pauses used on a tier allowing three gives "2/3".
                                String pauses = svc.getPausesUsed() + "/" + config.getTierMaxPauses(svc.getTier());
                                String state = svc.getState().name();
                                // As with forcecancel, a console sender runs the lookup but
                                // receives no output.
                                if (p != null) {
                                    lang.send(p, "admin-inspect",
                                        "{player}", target.getName(),
                                        "{tier}", tierName,
                                        "{remaining}", remaining,
                                        "{pauses}", pauses,
                                        "{state}", state);
                                }
                                return Command.SINGLE_SUCCESS;
                            })));

            // The built tree is registered under builder with a description, and the aliases bd
            // and bdream reach the same nodes.
            commands.register(
                builder.build(),
                "BuildersDream main command",
                List.of("bd", "bdream"));
        });
    }
}
