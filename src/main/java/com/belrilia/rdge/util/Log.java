/*
 * Wraps android.util.Log with level constants, enable-flag gates and short per-level helpers.
 * Every helper funnels into l(), which drops anything below MIN_LEVEL and prints the text built by
 * format(). The t* gates apply the same MIN_LEVEL test together with the caller's own flag, so a
 * caller can skip building arguments when nothing would be written.
 */
package com.belrilia.rdge.util;

import java.util.IllegalFormatException;

/**
 * The engine's levelled logger. Messages are formatted only when arguments are given, and are
 * written through android.util.Log. The t* gates tell whether a logger with the given enable flag
 * writes at that level.
 */
public final class Log {
    /**
     * These reuse android.util.Log's constants, so l() passes them straight to println and the >=
     * tests follow Android's order, with VERBOSE lowest and ASSERT highest.
     */
    public static final int VERBOSE = android.util.Log.VERBOSE;
    public static final int DEBUG = android.util.Log.DEBUG;
    public static final int INFO = android.util.Log.INFO;
    public static final int WARN = android.util.Log.WARN;
    public static final int ERROR = android.util.Log.ERROR;
    public static final int ASSERT = android.util.Log.ASSERT;

    /** Messages below this level are dropped. */
    private static final int MIN_LEVEL = VERBOSE;

    private Log() {
    }

    /**
     * True only when enabled is set and level is at least MIN_LEVEL; with MIN_LEVEL at VERBOSE,
     * the six constants here always pass, so the result is just enabled.
     */
    public static boolean tl( final int level, final boolean enabled ) {
        return enabled && level >= MIN_LEVEL;
    }

    public static boolean ta( final boolean enabled ) { return tl( ASSERT, enabled ); }
    public static boolean te( final boolean enabled ) { return tl( ERROR, enabled ); }
    public static boolean tw( final boolean enabled ) { return tl( WARN, enabled ); }
    public static boolean ti( final boolean enabled ) { return tl( INFO, enabled ); }
    public static boolean td( final boolean enabled ) { return tl( DEBUG, enabled ); }
    public static boolean tv( final boolean enabled ) { return tl( VERBOSE, enabled ); }

    /** Always written, whatever the level gate says. */
    public static void a( final String tag, final String fmt, final Object... args ) { l( ASSERT, tag, fmt, args ); }
    public static void e( final String tag, final String fmt, final Object... args ) { l( ERROR, tag, fmt, args ); }
    public static void w( final String tag, final String fmt, final Object... args ) { l( WARN, tag, fmt, args ); }
    public static void i( final String tag, final String fmt, final Object... args ) { l( INFO, tag, fmt, args ); }
    public static void d( final String tag, final String fmt, final Object... args ) { l( DEBUG, tag, fmt, args ); }
    public static void v( final String tag, final String fmt, final Object... args ) { l( VERBOSE, tag, fmt, args ); }

    /**
     * A level below MIN_LEVEL returns before format() runs, so a dropped message never pays for
     * String.format.
     */
    public static void l( final int level, final String tag, final String fmt, final Object... args ) {
        if( level < MIN_LEVEL )
            return;
        android.util.Log.println( level, tag, format( fmt, args ) );
    }

    /**
     * A message with no arguments is written as it is, so a '%' in it (a GL info log, say) does
     * no harm. A bad format is written unformatted.
     */
    static String format( final String fmt, final Object... args ) {
        // Null or empty args skip String.format entirely; String.valueOf turns a null fmt into the
        // text "null".
        if( args == null || args.length == 0 )
            return String.valueOf( fmt );
        try {
            return String.format( fmt, args );
        } catch( IllegalFormatException e ) {
            // For example, format("%d", "x") throws IllegalFormatConversionException, a subclass
            // of IllegalFormatException, and the raw "%d" is returned.
            return fmt;
        }
    }
}
