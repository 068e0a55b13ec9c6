package app.signal;

import sun.misc.Signal;
import sun.misc.SignalHandler;

public final class SignalTrap implements SignalHandler {
    /**
     * Stateless, so one shared instance can serve every registered signal.
     */
    public static final SignalTrap INSTANCE = new SignalTrap();

    private SignalTrap() {
    }

    // Swallows the signal so the default action does not run.
    @Override
    public void handle(Signal signal) {
    }
}
