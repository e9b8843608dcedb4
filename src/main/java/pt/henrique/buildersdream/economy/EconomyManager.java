/*
 * Chooses between the MultiBank and Vault providers using the configured priority list, and
 * forwards balance, withdraw and deposit calls to the first provider that hooked successfully.
 * Both providers are initialised once in the constructor, but the choice is re-evaluated on every
 * call. When neither is available, calls return a completed future of 0.0 or false.
 */
package pt.henrique.buildersdream.economy;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Logger;

import pt.henrique.buildersdream.BuildersDream;
import pt.henrique.buildersdream.config.ConfigManager;

public class EconomyManager {

    private final MultiBankProvider multiBank;
    private final VaultProvider vault;
    private final List<String> priority;
    private final Logger logger;

    public EconomyManager(BuildersDream plugin, ConfigManager config) {
        this.logger = plugin.getLogger();
        // Keeps the list returned at this moment. A later ConfigManager.reload assigns a new list
        // to its own field, and this manager does not see that change.
        this.priority = config.getEconomyPriority();

        this.multiBank = new MultiBankProvider();
        multiBank.init(logger);

        this.vault = new VaultProvider();
        vault.init(logger);

        if (getActiveProvider() != null) {
            logger.info("[Economy] Active provider: " + getActiveProviderName());
        } else {
            logger.severe("[Economy] No economy provider available! Service purchases will fail.");
        }
    }

    public CompletableFuture<Double> getBalance(UUID uuid) {
        String provider = getActiveProvider();
        if ("MultiBank".equals(provider)) return multiBank.getBalance(uuid);
        if ("Vault".equals(provider)) return vault.getBalance(uuid);
        // A 0.0 here cannot be told apart from a real empty balance.
        return CompletableFuture.completedFuture(0.0);
    }

    public CompletableFuture<Boolean> withdraw(UUID uuid, double amount) {
        String provider = getActiveProvider();
        if ("MultiBank".equals(provider)) return multiBank.withdraw(uuid, amount);
        if ("Vault".equals(provider)) return vault.withdraw(uuid, amount);
        return CompletableFuture.completedFuture(false);
    }

    public CompletableFuture<Boolean> deposit(UUID uuid, double amount) {
        String provider = getActiveProvider();
        if ("MultiBank".equals(provider)) return multiBank.deposit(uuid, amount);
        if ("Vault".equals(provider)) return vault.deposit(uuid, amount);
        return CompletableFuture.completedFuture(false);
    }

    private String getActiveProvider() {
        // Names are matched case-insensitively and unknown names are skipped. With priority
        // [vault, MultiBank] and both providers hooked, Vault is chosen.
        for (String name : priority) {
            if ("MultiBank".equalsIgnoreCase(name) && multiBank.isAvailable()) return "MultiBank";
            if ("Vault".equalsIgnoreCase(name) && vault.isAvailable()) return "Vault";
        }
        return null;
    }

    public String getActiveProviderName() {
        String provider = getActiveProvider();
        // Gives "None" instead of null, so the name can go straight into log lines.
        return provider != null ? provider : "None";
    }

    public boolean isAvailable() {
        return getActiveProvider() != null;
    }
}
