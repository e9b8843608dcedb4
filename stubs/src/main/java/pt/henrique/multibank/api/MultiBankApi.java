// Replacement for MultiBank's API service: one primary account a player, in cents, over the stand-in ledger.
package pt.henrique.multibank.api;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import pt.henrique.multibank.economy.TransactionResult;
import pt.henrique.multibank.model.Account;
import standin.Ledger;

public class MultiBankApi {

    private final Ledger ledger;

    public MultiBankApi(Ledger ledger) {
        this.ledger = ledger;
    }

    /** Every player's primary account is named by the player's UUID. */
    public CompletableFuture<Account> getPrimaryAccount(UUID owner) {
        return CompletableFuture.completedFuture(new Account(owner.toString()));
    }

    public CompletableFuture<Long> getBalanceCents(String accountId) {
        return CompletableFuture.completedFuture(ledger.balance(UUID.fromString(accountId)));
    }

    public CompletableFuture<TransactionResult> withdraw(String accountId, long cents, String reason, UUID actor) {
        boolean done = ledger.withdraw(UUID.fromString(accountId), cents);
        return CompletableFuture.completedFuture(new TransactionResult(done));
    }

    public CompletableFuture<TransactionResult> deposit(String accountId, long cents, String reason, UUID actor) {
        boolean done = ledger.deposit(UUID.fromString(accountId), cents);
        return CompletableFuture.completedFuture(new TransactionResult(done));
    }
}
