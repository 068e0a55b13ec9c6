/*
 * Installs SignalTrap.INSTANCE for SIGHUP, raises that signal, waits 200 ms for its handler, then
 * expects the test thread still running.
 */
package app.signal;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import sun.misc.Signal;

public class SignalTrapTest {

    @Test
    public void trappedSignalLeavesTheJvmRunning() throws InterruptedException {
        Signal hangUp = new Signal("HUP");
        Signal.handle(hangUp, SignalTrap.INSTANCE);
        Signal.raise(hangUp);
        Thread.sleep(200);
        assertTrue(Thread.currentThread().isAlive());
    }
}
