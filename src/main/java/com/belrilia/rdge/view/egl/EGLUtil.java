/*
 * Turns EGL error codes into log lines and exceptions, and logs every attribute of EGL configs
 * through a thread logger. Check drains the pending EGL errors and logs each one; Verify and both
 * Error overloads build on it and throw a RuntimeException whose text carries the code in decimal
 * and hex plus the name from getErrorName. printConfig walks two parallel arrays, one of attribute
 * constants and one of their names, and reads them at the same index. When an attribute read
 * fails, it calls checkEglError so the error is drained before later checks run.
 */
package com.belrilia.rdge.view.egl;

import android.opengl.EGL14;

import com.belrilia.rdge.util.BaseThreadLogger;
import com.belrilia.rdge.util.Log;

import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public abstract class EGLUtil {

	private static final String TAG = EGLUtil.class.getSimpleName();

	/**
	 * Parallel to configAttributeNames: entry i here is printed under name i there. Both hold 33
	 * entries in matching order, so an attribute must be added or moved in both arrays at the same
	 * position.
	 */
	private static final int[] namedConfigAttributes = {
			EGL10.EGL_BUFFER_SIZE, EGL10.EGL_ALPHA_SIZE, EGL10.EGL_BLUE_SIZE, EGL10.EGL_GREEN_SIZE,
			EGL10.EGL_RED_SIZE, EGL10.EGL_DEPTH_SIZE, EGL10.EGL_STENCIL_SIZE, EGL10.EGL_CONFIG_CAVEAT,
			EGL10.EGL_CONFIG_ID, EGL10.EGL_LEVEL, EGL10.EGL_MAX_PBUFFER_HEIGHT, EGL10.EGL_MAX_PBUFFER_PIXELS,
			EGL10.EGL_MAX_PBUFFER_WIDTH, EGL10.EGL_NATIVE_RENDERABLE, EGL10.EGL_NATIVE_VISUAL_ID,
			EGL10.EGL_NATIVE_VISUAL_TYPE, 0x3030 /* EGL_PRESERVED_RESOURCES, gone from SDK 35 */, EGL10.EGL_SAMPLES,
			EGL10.EGL_SAMPLE_BUFFERS, EGL10.EGL_SURFACE_TYPE, EGL10.EGL_TRANSPARENT_TYPE, EGL10.EGL_TRANSPARENT_RED_VALUE, 
			EGL10.EGL_TRANSPARENT_GREEN_VALUE, EGL10.EGL_TRANSPARENT_BLUE_VALUE, 
			EGL14.EGL_BIND_TO_TEXTURE_RGB, EGL14.EGL_BIND_TO_TEXTURE_RGBA, EGL14.EGL_MIN_SWAP_INTERVAL, 
			EGL14.EGL_MAX_SWAP_INTERVAL, EGL14.EGL_LUMINANCE_SIZE, EGL14.EGL_ALPHA_MASK_SIZE, 
			EGL14.EGL_COLOR_BUFFER_TYPE, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_CONFORMANT
	};
	
	private static final String[] configAttributeNames = {
			"EGL_BUFFER_SIZE", "EGL_ALPHA_SIZE", "EGL_BLUE_SIZE", "EGL_GREEN_SIZE",
			"EGL_RED_SIZE", "EGL_DEPTH_SIZE", "EGL_STENCIL_SIZE", "EGL_CONFIG_CAVEAT",
			"EGL_CONFIG_ID", "EGL_LEVEL", "EGL_MAX_PBUFFER_HEIGHT", "EGL_MAX_PBUFFER_PIXELS",
			"EGL_MAX_PBUFFER_WIDTH", "EGL_NATIVE_RENDERABLE", "EGL_NATIVE_VISUAL_ID",
			"EGL_NATIVE_VISUAL_TYPE", "EGL_PRESERVED_RESOURCES", "EGL_SAMPLES", 
			"EGL_SAMPLE_BUFFERS", "EGL_SURFACE_TYPE", "EGL_TRANSPARENT_TYPE", 
			"EGL_TRANSPARENT_RED_VALUE", "EGL_TRANSPARENT_GREEN_VALUE", "EGL_TRANSPARENT_BLUE_VALUE", 
			"EGL_BIND_TO_TEXTURE_RGB", "EGL_BIND_TO_TEXTURE_RGBA", "EGL_MIN_SWAP_INTERVAL", 
			"EGL_MAX_SWAP_INTERVAL", "EGL_LUMINANCE_SIZE", "EGL_ALPHA_MASK_SIZE", 
			"EGL_COLOR_BUFFER_TYPE", "EGL_RENDERABLE_TYPE", "EGL_CONFORMANT"
	};

	/**
	 * Filled once by the static block below; codes not listed here fall back to "<unrecognized>"
	 * in getErrorName.
	 */
	private static final Map<Integer, String> sErrorNameMap = new HashMap<Integer, String>(128);

	static {
		sErrorNameMap.put(EGL10.EGL_SUCCESS, "EGL_SUCCESS");
		sErrorNameMap.put(EGL10.EGL_NOT_INITIALIZED, "EGL_NOT_INITIALIZED");
		sErrorNameMap.put(EGL10.EGL_BAD_ACCESS, "EGL_BAD_ACCESS");
		sErrorNameMap.put(EGL10.EGL_BAD_ALLOC, "EGL_BAD_ALLOC");
		sErrorNameMap.put(EGL10.EGL_BAD_ATTRIBUTE, "EGL_BAD_ATTRIBUTE");
		sErrorNameMap.put(EGL10.EGL_BAD_CONTEXT, "EGL_BAD_CONTEXT");
		sErrorNameMap.put(EGL10.EGL_BAD_CONFIG, "EGL_BAD_CONFIG");
		sErrorNameMap.put(EGL10.EGL_BAD_CURRENT_SURFACE, "EGL_BAD_CURRENT_SURFACE");
		sErrorNameMap.put(EGL10.EGL_BAD_DISPLAY, "EGL_BAD_DISPLAY");
		sErrorNameMap.put(EGL10.EGL_BAD_SURFACE, "EGL_BAD_SURFACE");
		sErrorNameMap.put(EGL10.EGL_BAD_MATCH, "EGL_BAD_MATCH");
		sErrorNameMap.put(EGL10.EGL_BAD_PARAMETER, "EGL_BAD_PARAMETER");
		sErrorNameMap.put(EGL10.EGL_BAD_NATIVE_PIXMAP, "EGL_BAD_NATIVE_PIXMAP");
		sErrorNameMap.put(EGL10.EGL_BAD_NATIVE_WINDOW, "EGL_BAD_NATIVE_WINDOW");
		sErrorNameMap.put(EGL11.EGL_CONTEXT_LOST, "EGL_CONTEXT_LOST");
	}

	/**
	 * Throws only when Check finds at least one pending error; otherwise it returns after draining
	 * nothing.
	 */
	public static void Verify(String msg, EGL10 egl) {
		Verify(msg, false, egl);
	}

	/**
	 * Always throws, after first logging and draining any pending errors; if none were pending,
	 * the message says the code is unknown.
	 */
	public static void Error(String msg, EGL10 egl) {
		Verify(msg, true, egl);
	}

	/**
	 * Never returns normally. EGL_SUCCESS here means no real code was found, so the number is left
	 * out of the message. For EGL_BAD_ALLOC (0x3003) the text reads "EGL error 12291 - 0x3003 -
	 * 'EGL_BAD_ALLOC': msg".
	 */
	public static void Error(int eglError, String msg, EGL10 egl) {
		// Throw an exception
		if (EGL10.EGL_SUCCESS == eglError) {
			throw new RuntimeException(String.format("EGL error <unknown code>: %s", msg));
		} else {
			throw new RuntimeException(String.format(	"EGL error %d - 0x%x - '%s': %s", 
														eglError, eglError,
														getErrorName(eglError), msg));
		}
	}
	
	/**
	 * Logs every pending EGL error and returns the last one, or EGL_SUCCESS if none.
	 */
	public static int Check(String msg, EGL10 egl) {
		int retError = EGL10.EGL_SUCCESS;
		int error;
		// eglGetError hands back one error and resets it, so the loop runs until EGL_SUCCESS.
		// Every code is logged, but only the last one is returned.
		while (EGL10.EGL_SUCCESS != (error = egl.eglGetError())) {
			retError = error;
			Log.e(TAG, String.format(	"EGL error %d - 0x%x - '%s': %s", 
										error, error,
										getErrorName(error), msg));
		}
		return retError;
	}

	public static void Verify(String msg, boolean alwaysThrow, EGL10 egl) {
		int error = Check(msg, egl);
		// With alwaysThrow set, Error is reached even on EGL_SUCCESS, which yields the
		// unknown-code message.
		if (EGL10.EGL_SUCCESS != error || alwaysThrow) {
			Error(error, msg, egl);
		}
	}

	/**
	 * Logs pending EGL errors and reports whether there were any.
	 */
	public static boolean checkEglError(BaseThreadLogger.ThreadLogger L, String prompt, EGL10 egl) {
		// True when Check drained at least one error; each one is logged through Log.e with the
		// prompt as its message.
		return EGL10.EGL_SUCCESS != Check(prompt, egl);
	}

	/**
	 * Gets the name for an EGL error code.
	 */
	public static String getErrorName(int eglError) {
		// The lookup is by boxed code; for example EGL_BAD_MATCH maps to "EGL_BAD_MATCH", and any
		// code not put in the static block gives "<unrecognized>".
		if (sErrorNameMap.containsKey(eglError)) {
			return sErrorNameMap.get(eglError);
		}
		return "<unrecognized>";
	}

	/**
	 * Prints all the given configs
	 */
	public static void printConfigs(BaseThreadLogger.ThreadLogger L, int priority, EGL10 egl, EGLDisplay display,
									EGLConfig[] configs) {
		// The priority gate skips the whole loop, and every eglGetConfigAttrib call, when the
		// logger would drop this level.
		if (L.tl(priority)) {
			for (EGLConfig cfg : configs) {
				printConfig(L, priority, egl, display, cfg);
			}
		}
	}

	/**
	 * Prints the attributes of the given config.
	 */
	public static void printConfig(BaseThreadLogger.ThreadLogger L, int priority, EGL10 egl, EGLDisplay display,
									EGLConfig config) {
		if (L.tl(priority)) {
			// A single-element out array, reused for each attribute read.
			int[] value = new int[1];
			for (int i = 0; i < namedConfigAttributes.length; i++) {
				int attribute = namedConfigAttributes[i];
				String name = configAttributeNames[i];
				// A failed read logs the name as failed and drains the EGL error, then the loop
				// goes on to the next attribute.
				if (egl.eglGetConfigAttrib(display, config, attribute, value)) {
					L.l(priority, "  %s: %d", name, value[0]);
				} else {
					L.e("  %s: failed", name);
					checkEglError(L, "After eglGetConfigAttrib", egl);
				}
			}
		}
	}
}
