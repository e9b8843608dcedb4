package pt.henrique.buildersdream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import pt.henrique.buildersdream.model.PlayerService;

import standin.StandinServer;

/**
 * Boots the stand-in server in a temporary folder, loads BuildersDream from target/classes by its
 * plugin.yml as the server loads a jar, and drives it through the server console.
 */
abstract class ServerTestBase {

    @TempDir
    Path dir;

    StandinServer host;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /**
     * Starts with the soft dependencies and with config.yml edited by (old line, new line) pairs;
     * messages are in English unless a pair says otherwise.
     */
    void boot(String... configEdits) throws IOException {
        boot(true, configEdits);
    }

    void boot(boolean softDependencies, String... configEdits) throws IOException {
        String config;
        try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
            config = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("language: pt_PT", "language: en_US");
        }
        for (int i = 0; i + 1 < configEdits.length; i += 2) {
            config = config.replace(configEdits[i], configEdits[i + 1]);
        }
        Path pluginDir = dir.resolve("plugins/BuildersDream");
        Files.createDirectories(pluginDir);
        Files.writeString(pluginDir.resolve("config.yml"), config);
        host = new StandinServer(dir.toFile(), new PrintStream(out, true, StandardCharsets.UTF_8), softDependencies);
        host.loadPlugin(new File("target/classes"));
    }

    @AfterEach
    void stop() {
        if (host != null) host.stop();
    }

    /** Runs console lines and returns what the server printed meanwhile. */
    String run(String... lines) {
        out.reset();
        for (String line : lines) host.run(line);
        return out.toString(StandardCharsets.UTF_8);
    }

    BuildersDream plugin() {
        return (BuildersDream) host.plugin();
    }

    Player player(String name) {
        return host.server().getPlayerExact(name);
    }

    /** The live service of a player who has joined, online or not. */
    PlayerService service(String name) {
        return plugin().getServiceManager().getService(host.server().getKnownPlayer(name).getUniqueId());
    }

    static int count(String out, String text) {
        return (out.length() - out.replace(text, "").length()) / text.length();
    }

    /** Joins the player with money and buys a service through the main menu and its confirm menu. */
    String buy(String name, String tierSlot) {
        return run("join " + name, "money " + name + " 100000", name + " /builder",
                name + " click " + tierSlot, name + " click 11");
    }
}
