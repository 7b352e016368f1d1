package com.belrilia.rdge.util;

/**
 * Wraps the static Log calls so every message gets this logger's tag as a prefix and the current
 * thread's name as the log tag. Its enable flag is fixed at construction.
 */
public class BaseThreadLogger {
	private static final boolean FORCE_ENABLE_ALL_LOGGING = false;
	private static final boolean FORCE_DISABLE_ALL_LOGGING = false;
	
	// PRIVATE -------------------------------------------------------------------------------------
	
	private final String mTag;
	private final boolean mLog;
	
	// PUBLIC -------------------------------------------------------------------------------------
	
	public BaseThreadLogger( String tag, boolean enable ) {
		mTag = tag;	
		// The subclasses have already applied their own force flags, so passing false, false here
		// leaves the flag unchanged.
		mLog = computeEnable( enable, false, false );
	}	
	
	// Conveniency for contexts like if() statements
	// Not used by logging functions, only by calling functions
	public boolean tl( final int logLevel ) {
		// This is the same check that l() makes, so a caller can skip building costly arguments
		// when l() would drop the message.
		return( Log.tl( logLevel, mLog ) );
	}

	/**
	 * Each level checks its gate first, so a disabled logger never concatenates the prefix or
	 * formats the arguments.
	 */
	public final void a( String message, Object... args ) { 
		if( Log.ta( mLog ) )
				Log.a( getTag(), mTag + message, args );
	}

    public final void d( String message, Object... args ) { 
		if( Log.td( mLog ) ) 
			Log.d( getTag(), mTag + message, args );
	}

    public final void e( String message, Object... args ) { 
		if( Log.te( mLog ) ) 
			Log.e( getTag(), mTag + message, args );
	}

    public final void w( String message, Object... args ) { 
		if( Log.tw( mLog ) ) 
			Log.w( getTag(), mTag + message, args );
	}

    public final void i( String message, Object... args ) { 
		if( Log.ti( mLog ) ) 
			Log.i( getTag(), mTag + message, args );
	}

    public final void v( String message, Object... args ) { 
		if( Log.tv( mLog ) ) 
			Log.v( getTag(), mTag + message, args );
	}

    public final void l( final int logLevel, String message, Object... args) {
		if( Log.tl( logLevel, mLog ) ) 
			Log.l( logLevel, getTag(), mTag + message, args );
	};
	
	// The current thread's name is used as the log tag
	private final String getTag() {
		return( Thread.currentThread().getName() );
	}
	
    /**
     * forceDisable wins over forceEnable. For example, (true, true, true) gives false and (false,
     * true, false) gives true.
     */
    protected final static boolean computeEnable( boolean value, final boolean forceEnable, final boolean forceDisable ) {
    	return( forceDisable ? false : ( forceEnable ? true : value ) );
    }	
	
	// Convenience class to put debug code in your project without much fear of committing debug code -- because ThreadTracer is hardcoded as disabled all the time 
	// Meanwhile, using ThreadLogger lets you make it clear that you are committing meaningful debugging code
	public static class ThreadTracer extends BaseThreadLogger {
		private static final boolean FORCE_ENABLE_ALL_LOGGING = false;					// ThreadTracer only these two settings are respected,
		private static final boolean FORCE_DISABLE_ALL_LOGGING = true;					// ... all logs on every ThreadTracer are completely
																						// .... disabled all the time (but things like 
																						// ... ThreadLogger aren't)
		
		public ThreadTracer( String tag, boolean doTrace ) {
			// FORCE_DISABLE_ALL_LOGGING is true here, so every tracer is off whatever doTrace
			// says. The tag is joined to messages with ".".
			super( tag + ".", computeEnable( doTrace, FORCE_ENABLE_ALL_LOGGING, FORCE_DISABLE_ALL_LOGGING ) );
		}
		
	}

	public static class ThreadLogger extends BaseThreadLogger {
		private static final boolean FORCE_ENABLE_ALL_LOGGING = false;
		private static final boolean FORCE_DISABLE_ALL_LOGGING = false;
		
		public ThreadLogger( String tag, boolean doLog ) {
			// Both flags are false, so doLog passes through unchanged. The tag is joined to
			// messages with " - ".
			super( tag + " - ", computeEnable( doLog, FORCE_ENABLE_ALL_LOGGING, FORCE_DISABLE_ALL_LOGGING ) );
		}
		
	}

}
