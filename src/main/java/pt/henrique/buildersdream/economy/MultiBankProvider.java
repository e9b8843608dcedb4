/*
 * Connects at runtime to a MultiBank API found through Bukkit's ServicesManager, using reflection
 * so that no MultiBank type appears in this code. init resolves the API instance and every needed
 * Method once. Each later call chains asynchronous steps: look up the player's primary account,
 * read its id, then call the balance, withdraw or deposit method with an amount in cents. Any
 * failure along the chain, including reflective errors and failed futures, ends as 0.0 or false
 * rather than a thrown exception.
 */
package pt.henrique.buildersdream.economy;

import java.lang.reflect.Method;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.plugin.RegisteredServiceProvider;

public class MultiBankProvider {

    /**
     * Set to true only after every lookup in init succeeds. Each public method checks it before
     * using the Method fields.
     */
    private boolean available = false;
    private Object apiInstance;
    private Method getPrimaryAccountMethod;
    private Method getAccountIdMethod;
    private Method getBalanceCentsMethod;
    private Method withdrawMethod;
    private Method depositMethod;
    private Method isSuccessMethod;

    public void init(Logger logger) {
        try {
            Class<?> apiClass = Class.forName("pt.henrique.multibank.api.MultiBankApi");
            RegisteredServiceProvider<?> reg = Bukkit.getServicesManager().getRegistration(apiClass);
            // Also reached when the API class loads but no provider has registered it.
            if (reg == null || reg.getProvider() == null) {
                available = false;
                logger.info("[Economy] MultiBank plugin found but API not registered in ServicesManager.");
                return;
            }
            this.apiInstance = reg.getProvider();

            // These API methods are looked up on the registered object's runtime class, while
            // getAccountId is resolved on the named Account class.
            this.getPrimaryAccountMethod = apiInstance.getClass().getMethod("getPrimaryAccount", UUID.class);

            Class<?> accountClass = Class.forName("pt.henrique.multibank.model.Account");
            this.getAccountIdMethod = accountClass.getMethod("getAccountId");

            this.getBalanceCentsMethod = apiInstance.getClass().getMethod("getBalanceCents", String.class);
            this.withdrawMethod = apiInstance.getClass().getMethod("withdraw", String.class, long.class, String.class, UUID.class);
            this.depositMethod = apiInstance.getClass().getMethod("deposit", String.class, long.class, String.class, UUID.class);

            Class<?> resultClass = Class.forName("pt.henrique.multibank.economy.TransactionResult");
            this.isSuccessMethod = resultClass.getMethod("isSuccess");

            available = true;
            logger.info("[Economy] MultiBank API hooked successfully via ServicesManager.");
        } catch (ClassNotFoundException e) {
            available = false;
            logger.info("[Economy] MultiBank not found.");
        } catch (Exception e) {
            available = false;
            logger.warning("[Economy] MultiBank hook failed: " + e.getMessage());
        }
    }

    public boolean isAvailable() { return available; }

    public CompletableFuture<Double> getBalance(UUID uuid) {
        if (!available) return CompletableFuture.completedFuture(0.0);
        // thenCompose starts the balance call only after the account id arrives. The trailing
        // exceptionally turns any failed stage into 0.0, the same value an empty account gives.
        return getAccountId(uuid).thenCompose(accountId -> {
            if (accountId == null) return CompletableFuture.completedFuture(0.0);
            try {
                @SuppressWarnings("unchecked")
                CompletableFuture<Long> future = (CompletableFuture<Long>) getBalanceCentsMethod.invoke(apiInstance, accountId);
                // The API works in whole cents: 1500000 cents becomes 15000.0.
                return future.thenApply(cents -> cents / 100.0);
            } catch (Exception e) {
                return CompletableFuture.completedFuture(0.0);
            }
        }).exceptionally(ex -> 0.0);
    }

    public CompletableFuture<Boolean> withdraw(UUID uuid, double amount) {
        if (!available) return CompletableFuture.completedFuture(false);
        // Uses Math.round rather than a cast. 19.99 * 100 is 1998.9999999999998 in double, which
        // rounds to 1999 but would truncate to 1998.
        long cents = Math.round(amount * 100);
        return getAccountId(uuid).thenCompose(accountId -> {
            if (accountId == null) return CompletableFuture.completedFuture(false);
            try {
                CompletableFuture<?> future = (CompletableFuture<?>) withdrawMethod.invoke(
                        apiInstance, accountId, cents, "BuildersDream service purchase", uuid);
                return future.thenApply(result -> {
                    try {
                        // The result object's type is known only through reflection, so its
                        // success flag is read through isSuccessMethod.
                        return (boolean) isSuccessMethod.invoke(result);
                    } catch (Exception e) {
                        return false;
                    }
                });
            } catch (Exception e) {
                return CompletableFuture.completedFuture(false);
            }
        }).exceptionally(ex -> false);
    }

    public CompletableFuture<Boolean> deposit(UUID uuid, double amount) {
        if (!available) return CompletableFuture.completedFuture(false);
        // Uses the same cents conversion and success check as withdraw, but passes a refund reason
        // string.
        long cents = Math.round(amount * 100);
        return getAccountId(uuid).thenCompose(accountId -> {
            if (accountId == null) return CompletableFuture.completedFuture(false);
            try {
                CompletableFuture<?> future = (CompletableFuture<?>) depositMethod.invoke(
                        apiInstance, accountId, cents, "BuildersDream refund", uuid);
                return future.thenApply(result -> {
                    try {
                        return (boolean) isSuccessMethod.invoke(result);
                    } catch (Exception e) {
                        return false;
                    }
                });
            } catch (Exception e) {
                return CompletableFuture.completedFuture(false);
            }
        }).exceptionally(ex -> false);
    }

    /**
     * Completes with null, never exceptionally, when the account is missing or any reflective step
     * fails. Callers treat null as failure.
     */
    private CompletableFuture<String> getAccountId(UUID playerUuid) {
        try {
            @SuppressWarnings("unchecked")
            CompletableFuture<Object> future = (CompletableFuture<Object>) getPrimaryAccountMethod.invoke(apiInstance, playerUuid);
            return future.thenApply(account -> {
                if (account == null) return null;
                try {
                    return (String) getAccountIdMethod.invoke(account);
                } catch (Exception e) {
                    return null;
                }
            }).exceptionally(ex -> null);
        } catch (Exception e) {
            return CompletableFuture.completedFuture(null);
        }
    }
}
