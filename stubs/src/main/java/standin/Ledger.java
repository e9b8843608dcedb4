// Stand-in economy data: the one in-memory ledger that the Vault and MultiBank replacements both read, in cents.
package standin;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Ledger {

    private final Map<UUID, Long> cents = new ConcurrentHashMap<>();

    public long balance(UUID owner) { return cents.getOrDefault(owner, 0L); }

    public void set(UUID owner, long amount) { cents.put(owner, amount); }

    /** Takes the amount, or nothing when the balance is short. */
    public synchronized boolean withdraw(UUID owner, long amount) {
        if (amount < 0 || balance(owner) < amount) return false;
        cents.put(owner, balance(owner) - amount);
        return true;
    }

    public synchronized boolean deposit(UUID owner, long amount) {
        if (amount < 0) return false;
        cents.put(owner, balance(owner) + amount);
        return true;
    }
}
