package com.belrilia.rdge.view.gles20;

import android.opengl.GLES20;

import com.belrilia.rdge.util.Log;

public abstract class GLES20Util
{
    private static final String TAG = GLES20Util.class.getSimpleName();

    /**
     * Checks for GLES errors and throws a RuntimeException if one is
     * encountered.
     */
    public static void Verify(String msg)
    {
        Verify(msg, false);
    }

    /**
     * Logs any pending GLES errors and always throws a RuntimeException.
     */
    public static void Error(String msg)
    {
        Verify(msg, true);
    }

    /**
     * Checks for GLES error and returns whether no error was encountered.
     */
    public static boolean Check(String msg)
    {
        boolean allIsWell = true;
        int error;

        do
        {
            // glGetError returns one error flag per call, so the loop drains every pending error
            // and logs each one until GL_NO_ERROR.
            if( (error = GLES20.glGetError()) == GLES20.GL_NO_ERROR)
                break;
            allIsWell = false;
            Log.e(TAG, String.format("%s: GLES error: 0x%x", msg, error));
        }
        while(true);

        return allIsWell;
    }

    /**
     * Checks for GLES error and throws a runtime exception if an error was
     * encountered or if|alwaysThrow| is set to true.
     */
    public static void Verify(String msg, boolean alwaysThrow)
    {
        // Check runs first, so pending errors are logged and cleared even when alwaysThrow forces
        // the throw.
        if(!Check(msg) || alwaysThrow)
            throw new RuntimeException(String.format("GLES operation failed: %s", msg));
    }
}
