package pt.henrique.buildersdream;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SmokeTest extends ServerTestBase {

    @Test
    void buyingCreativeGivesFlightAndTheMenuItem() throws Exception {
        boot();
        String out = buy("Steve", "11");
        assertTrue(out.contains("You bought Creative for 50,000"), out);
        assertTrue(player("Steve").isFlying());
    }
}
