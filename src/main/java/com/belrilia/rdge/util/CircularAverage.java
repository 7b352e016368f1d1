/*
 * Keeps the last capacity samples in a fixed ring with a running sum, so each new sample costs one
 * subtraction and one addition, and the average divides by the filled count.
 */
package com.belrilia.rdge.util;

//Circular buffer for finding moving averages
public final class CircularAverage {
    private static final String TAG = CircularAverage.class.getSimpleName();

    private final long[] mSamples;
    private int mNext = 0;
    private long mSum = 0;
    private boolean mFull = false;

    public CircularAverage( final int capacity ) {
        Log.d( TAG, "SampleBuffer( capacity=%d )", capacity );
        mSamples = new long[capacity];
    }

    public void addSample( final long sample ) {
        if( mFull ) {
            mSum -= mSamples[mNext];
        }
        mSamples[ mNext++ ] = sample;
        mSum += sample;

        if( mNext >= mSamples.length ) {
            mNext = 0;
            mFull = true;
        }
    }

    public float getAverage() {
        // Before the ring first wraps, only the first mNext slots count; with no samples this
        // gives 0f/0, which is NaN.
        return (float)mSum / ( !mFull ? mNext : mSamples.length );
    }
}
