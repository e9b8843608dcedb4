// Replacement for MultiBank's Account: a player's primary account.
package pt.henrique.multibank.model;

public class Account {

    private final String accountId;

    public Account(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountId() { return accountId; }
}
