/*
 * Wraps a Vault Economy service behind the same future-returning methods as the MultiBank
 * provider. Every call here runs synchronously on the calling thread and returns an
 * already-completed future. init hooks only when the Vault plugin is present and an Economy
 * registration exists; otherwise each method returns 0.0 or false.
 */
package pt.henrique.buildersdream.economy;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.RegisteredServiceProvider;

public class VaultProvider {

    private boolean available = false;
    private Economy economy;

    public void init(Logger logger) {
        // Without the Vault plugin, available stays false and no registration lookup is attempted.
        if (Bukkit.getPluginManager().getPlugin("Vault") == null) {
            logger.info("[Economy] Vault not found.");
            return;
        }

        try {
            RegisteredServiceProvider<Economy> rsp = Bukkit.getServicesManager().getRegistration(Economy.class);
            // Vault can be installed while no plugin has registered an Economy service; that case
            // leaves available false.
            if (rsp != null) {
                economy = rsp.getProvider();
                available = true;
                logger.info("[Economy] Vault economy hooked successfully (" + economy.getName() + ").");
            } else {
                logger.warning("[Economy] Vault found but no economy provider registered.");
            }
        } catch (Exception e) {
            logger.warning("[Economy] Failed to hook Vault: " + e.getMessage());
        }
    }

    public boolean isAvailable() { return available; }

    public CompletableFuture<Double> getBalance(UUID uuid) {
        if (!available) return CompletableFuture.completedFuture(0.0);
        try {
            // An OfflinePlayer is looked up by UUID, so the call works whether or not the player
            // is online.
            OfflinePlayer player = Bukkit.getOfflinePlayer(uuid);
            return CompletableFuture.completedFuture(economy.getBalance(player));
        } catch (Exception e) {
            return CompletableFuture.completedFuture(0.0);
        }
    }

    public CompletableFuture<Boolean> withdraw(UUID uuid, double amount) {
        if (!available) return CompletableFuture.completedFuture(false);
        try {
            OfflinePlayer player = Bukkit.getOfflinePlayer(uuid);
            EconomyResponse response = economy.withdrawPlayer(player, amount);
            // Success is taken from the response, so a transaction Vault refuses gives false
            // rather than an exception.
            return CompletableFuture.completedFuture(response.transactionSuccess());
        } catch (Exception e) {
            return CompletableFuture.completedFuture(false);
        }
    }

    public CompletableFuture<Boolean> deposit(UUID uuid, double amount) {
        if (!available) return CompletableFuture.completedFuture(false);
        try {
            OfflinePlayer player = Bukkit.getOfflinePlayer(uuid);
            // A deposit that Vault reports as unsuccessful likewise yields false.
            EconomyResponse response = economy.depositPlayer(player, amount);
            return CompletableFuture.completedFuture(response.transactionSuccess());
        } catch (Exception e) {
            return CompletableFuture.completedFuture(false);
        }
    }
}
