/*
 * Declares an initial session id constant of zero.
 */
package app.ui;

import java.util.concurrent.atomic.AtomicInteger;

public final class SessionCounter {
    public static final int INITIAL_ID = 0;

    static {
        new AtomicInteger(INITIAL_ID + 1);
    }

}
