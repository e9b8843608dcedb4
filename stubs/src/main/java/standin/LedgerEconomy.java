// Replacement for a Vault economy plugin: Vault's Economy service over the stand-in ledger.
package standin;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.economy.EconomyResponse.ResponseType;

import org.bukkit.OfflinePlayer;

public class LedgerEconomy implements Economy {

    private final Ledger ledger;

    public LedgerEconomy(Ledger ledger) {
        this.ledger = ledger;
    }

    @Override
    public String getName() { return "Ledger"; }

    @Override
    public double getBalance(OfflinePlayer player) { return ledger.balance(player.getUniqueId()) / 100.0; }

    @Override
    public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        boolean done = ledger.withdraw(player.getUniqueId(), Math.round(amount * 100));
        return new EconomyResponse(amount, getBalance(player), done ? ResponseType.SUCCESS : ResponseType.FAILURE,
                done ? null : "Insufficient funds");
    }

    @Override
    public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        boolean done = ledger.deposit(player.getUniqueId(), Math.round(amount * 100));
        return new EconomyResponse(amount, getBalance(player), done ? ResponseType.SUCCESS : ResponseType.FAILURE,
                done ? null : "Invalid amount");
    }
}
