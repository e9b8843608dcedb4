// Replacement for MultiBank's TransactionResult.
package pt.henrique.multibank.economy;

public class TransactionResult {

    private final boolean success;

    public TransactionResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() { return success; }
}
