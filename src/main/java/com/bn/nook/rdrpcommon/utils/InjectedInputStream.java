package com.bn.nook.rdrpcommon.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Passes the wrapped stream through and, after a case-insensitive match of the marker, emits the
 * injection text as UTF-8 bytes before further bytes. The injection stream is never reset, so
 * injection happens only after the first match.
 */
public class InjectedInputStream extends InputStream {
    private boolean need2inject = false;
    private int curIndex = 0;
    private int injectionLength = 0;
    private StringBuilder sb;
    private InputStream main;
    private InputStream injection;

    public InjectedInputStream(InputStream is, String injection, String markerString) {
        if (injection != null) {
            byte[] bytes = injection.getBytes(StandardCharsets.UTF_8);
            this.injectionLength = bytes.length;
            this.injection = new ByteArrayInputStream(bytes);
        }

        main = is;
        // With a null marker, the stream is a plain pass-through.
        if (markerString != null)
            sb = new StringBuilder(markerString);
    }

    public int read() throws IOException {
        int ch;
        if (sb == null) {
            ch = main.read();
        } else {
            // Injected characters are returned right after the marker's final byte.
            if (need2inject) {
                ch = injection.read();
                if (ch != -1)
                    return ch;
                else
                    need2inject = false;
            }

            ch = main.read();
            if (Character.toLowerCase(sb.charAt(curIndex)) == Character.toLowerCase((char) ch)) {
                curIndex++;
            } else {
                // The character that broke the match may still start the marker anew.
                curIndex = Character.toLowerCase(sb.charAt(0)) == Character.toLowerCase((char) ch) ? 1 : 0;
            }

            if (curIndex == sb.length()) {
                need2inject = injection != null;
                curIndex = 0;
            }
        }
        return ch;
    }

    public int available() throws IOException {
        return main.available() + (sb != null ? injectionLength : 0);
    }

    /**
     * Reads byte by byte through read() so marker matching also applies to bulk reads. Returns -1
     * only if nothing was read.
     */
    public int read(byte[] b, int off, int len) throws IOException {
        for (int i = 0; i < len; ++i) {
            int ch = read();
            if (ch == -1)
                return i == 0 ? -1 : i;
            else
                b[off + i] = (byte) ch;
        }
        return len;
    }

    /**
     * Always throws, so callers must read through the data instead.
     */
    public long skip(long n) throws IOException {
        throw new IOException(" not supported operation!!!");
    }

    /**
     * Closes both the wrapped stream and the injection stream.
     */
    public void close() throws IOException {
        main.close();
        if (injection != null) {
            injection.close();
        }
    }
}
