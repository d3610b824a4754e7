// A small replacement for the exchange's servers, for running and testing this app:
// what the swap position screens call besides the swap/* paths (the share card's advertised contract).
package exchange.server;

import static exchange.server.State.obj;
import static exchange.server.State.str;

/** Registered by one line in ExchangeServer: SwapUiRoutes.register(this). */
final class SwapUiRoutes {
    static void register(ExchangeServer s) {
        // The contract a user's share card may advertise: the user's "shareTarget" setting, "" when none.
        s.api("common/share_obtain_rate", true, r -> obj("target", r.user.has("shareTarget") ? str(r.user, "shareTarget") : ""));
    }
}
