// Replacement for MultiBank's Account: a player's primary account.
package pt.henrique.multibank.model;

import java.util.UUID;

public class Account {

    private final String accountId;
    private final UUID owner;

    public Account(String accountId, UUID owner) {
        this.accountId = accountId;
        this.owner = owner;
    }

    public String getAccountId() { return accountId; }
    public UUID getOwner() { return owner; }
}
