/*
 * Test helper that turns a System.exit call into a returned status: run installs a security
 * manager whose exit check throws ExitException, runs the action, and in all cases puts the
 * previous manager back.
 */
package com.zalvatra.anzenbokusu;

import java.security.Permission;

/** Turns System.exit into an ExitException while a screen is driven, so a test can read the status. */
public final class ExitTrap {
    public static class ExitException extends SecurityException {
        public final int status;

        ExitException(int status) {
            super("System.exit(" + status + ")");
            this.status = status;
        }
    }

    public interface Action {
        void run() throws Exception;
    }

    /** Runs the action; returns the exit status it asked for, or null when it did not exit. */
    @SuppressWarnings("removal")
    public static Integer run(Action action) throws Exception {
        SecurityManager previous = System.getSecurityManager();
        // Both checkPermission overrides allow everything, so only exit is intercepted and the
        // code under test otherwise runs unhindered.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitException(status);
            }
        });
        try {
            action.run();
            return null;
        } catch (ExitException e) {
            // The exception also unwinds whatever the action was doing, so code after the exit
            // call never runs.
            return e.status;
        } finally {
            System.setSecurityManager(previous);
        }
    }

    private ExitTrap() {
    }
}
