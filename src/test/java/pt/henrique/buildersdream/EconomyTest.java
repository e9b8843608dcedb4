/*
 * Tests of payment: which economy provider is chosen from the configured priority, refusal when
 * funds are short, and a refund when the buyer quits mid-payment. The ledger counts hundredths:
 * giving 100,000 shows as 10,000,000 after the refund.
 */
package pt.henrique.buildersdream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.Test;

import pt.henrique.buildersdream.model.ServiceTier;

class EconomyTest extends ServerTestBase {

    @Test
    void multiBankIsTheDefaultProviderAndPaysThePrice() throws Exception {
        boot();
        assertTrue(run("restart").contains("[Economy] Active provider: MultiBank"));
        buy("Steve", "15");
        // 8,500,000 hundredths is 85,000 left after the FLY_ONLY purchase.
        assertEquals(8_500_000, host.ledger().balance(player("Steve").getUniqueId()));
    }

    @Test
    void priorityOfOnlyVaultPaysThroughVault() throws Exception {
        // Removes the MultiBank entry so Vault is the only provider left in the priority list.
        boot("    - MultiBank\n", "");
        assertTrue(run("restart").contains("[Economy] Active provider: Vault"));
        assertTrue(buy("Steve", "11").contains("You bought Creative for 50,000."));
        assertEquals(5_000_000, host.ledger().balance(player("Steve").getUniqueId()));
    }

    @Test
    void priorityNamingNothingInstalledRefusesPurchases() throws Exception {
        // The priority names only a provider that is not installed, so no economy is active and
        // purchases see a balance of 0.
        boot("- MultiBank\n    - Vault", "- Gold");
        assertTrue(run("restart").contains("[Economy] No economy provider available!"));
        assertTrue(buy("Steve", "11").contains("You need 50,000 (balance: 0)."));
        assertNull(service("Steve"));
    }

    @Test
    void notEnoughMoneyIsRefusedWithoutWithdrawingOrGranting() throws Exception {
        boot();
        String out = run("join Steve", "Steve /builder", "Steve click 11", "Steve click 11");
        assertTrue(out.contains("[Steve] [BuildersDream] You need 50,000 (balance: 0)."), out);
        assertEquals(0, host.ledger().balance(player("Steve").getUniqueId()));
        assertFalse(player("Steve").getAllowFlight());
        assertNull(service("Steve"));
    }

    @Test
    void buyerLeavingDuringPaymentIsRefunded() throws Exception {
        boot();
        run("join Steve", "money Steve 100000");
        UUID uuid = player("Steve").getUniqueId();
        // Calls purchaseService directly and quits with no command run in between. The buyer must
        // get the full 100,000 back and no service may be kept.
        plugin().getServiceManager().purchaseService(player("Steve"), ServiceTier.CREATIVE);
        run("quit Steve");
        assertEquals(10_000_000, host.ledger().balance(uuid));
        assertNull(plugin().getServiceManager().getService(uuid));
    }
}
