/*
 * Builds a linked GLES 2.0 program from vertex and fragment shader source and looks up attribute
 * and uniform locations in it. The constructor compiles both shaders with createShader, attaches
 * them, links, and then deletes them. Any failure on the way deletes whatever shaders and program
 * exist and rethrows as a RuntimeException. destruct deletes the program and can be called more
 * than once.
 */
package com.belrilia.rdge.view.gles20;

import android.opengl.GLES20;

import com.belrilia.rdge.util.Log;

public class ShaderProgram
{
    private static final String TAG = ShaderProgram.class.getSimpleName();
    private int mProgram;

    public ShaderProgram(String vsSource, String fsSource)
    {
        int vShader, fShader;

        mProgram = GLES20.glCreateProgram();
        // A zero handle means creation failed; Error logs, then throws before the try block, so
        // there is nothing to clean up yet.
        if(mProgram == 0)
            GLES20Util.Error("glCreateProgram");

        // Both handles start at 0 so the catch block can tell which shaders exist; destroyShader
        // skips a 0 handle.
        vShader = fShader = 0;
        try
        {
            vShader = createShader(GLES20.GL_VERTEX_SHADER, vsSource);
            fShader = createShader(GLES20.GL_FRAGMENT_SHADER, fsSource);

            GLES20.glAttachShader(mProgram, vShader);
            GLES20Util.Verify("glAttachShader");

            GLES20.glAttachShader(mProgram, fShader);
            GLES20Util.Verify("glAttachShader");

            GLES20.glLinkProgram(mProgram);
            {
                int[] linkStatus = new int[1];
                GLES20.glGetProgramiv(mProgram, GLES20.GL_LINK_STATUS, linkStatus, 0);
                if(linkStatus[0] != GLES20.GL_TRUE)
                {
                    Log.e(TAG, GLES20.glGetProgramInfoLog(mProgram));
                    GLES20Util.Error("glLinkProgram");
                }
            }
        }
        catch(Throwable t)
        {
            // If the fragment shader fails to compile, fShader is still 0 and only the vertex
            // shader and the program are deleted here.
            destroyShader(fShader);
            destroyShader(vShader);
            destruct();
            // The GLES20Util exception is wrapped again, so callers see a RuntimeException whose
            // cause is the original failure.
            throw new RuntimeException(t);
        }
        // The linked program keeps what it needs; the shaders are freed with it.
        destroyShader(fShader);
        destroyShader(vShader);
    }

    public int getProgram()
    {
        return mProgram;
    }

    /**
     * Finds the location of an attribute variable in the GLES program.
     */
    public int getAttribLocation(String attribName)
    {
        int location = GLES20.glGetAttribLocation(mProgram, attribName);
        // GL returns -1 for a name that is not an active attribute; Error then throws, so the
        // method never returns -1.
        if(location == -1 || !GLES20Util.Check("glGetAttribLocation"))
            GLES20Util.Error(String.format("glGetAttribLocation( %1$s )", attribName));
        return location;
    }

    /**
     * Finds the location of a uniform variable in the GLES program.
     */
    public int getUniformLocation(String uniformName)
    {
        int location = GLES20.glGetUniformLocation(mProgram, uniformName);
        if(location == -1 || !GLES20Util.Check("glGetUniformLocation"))
            GLES20Util.Error(String.format("glGetUniformLocation( %1$s )", uniformName));
        return location;
    }

    /**
     * Deletes the program and resets mProgram to 0, so a repeated call does nothing.
     */
    public void destruct()
    {
        if(mProgram != 0)
        {
            GLES20.glDeleteProgram(mProgram);
            mProgram = 0;
        }
    }

    /**
     * Compiles one shader and returns its handle. On a compile failure it logs the info log,
     * deletes the shader and throws, so the caller never receives a half-built handle.
     */
    private static int createShader(int shaderType, String source)
    {
        int shader = GLES20.glCreateShader(shaderType);
        // Failure here throws before the try block, so no shader needs to be deleted.
        if(shader == 0)
            GLES20Util.Error("glCreateShader");

        try
        {
            GLES20.glShaderSource(shader, source);

            GLES20.glCompileShader(shader);
            {
                int[] compileStatus = new int[1];
                GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
                if(compileStatus[0] == GLES20.GL_FALSE)
                {
                    Log.e(TAG, GLES20.glGetShaderInfoLog(shader));
                    GLES20Util.Error("glCompileShader");
                }
            }
        }
        catch(Throwable t)
        {
            GLES20.glDeleteShader(shader);
            throw new RuntimeException(t);
        }

        return shader;
    }

    private static void destroyShader(int shader)
    {
        if(shader != 0)
            GLES20.glDeleteShader(shader);
    }
}
