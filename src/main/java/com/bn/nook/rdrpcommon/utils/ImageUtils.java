/*
 * Loads, combines and scales bitmaps for the reader while trying to cope with low memory. Decoders
 * read either a file path or a stream from ContentReader. Several of them retry up to three times
 * after an OutOfMemoryError, calling onOutOfMemory between attempts. loadScaledMultiBitmap first
 * measures both images with a bounds-only decode to pick one sample size, then loadMultiBitmap
 * decodes them at that size and joins them side by side. createScaledBitmap borrows a single
 * shared Matrix and hands it to createBitmap, which draws the scaled source onto a larger
 * ARGB_8888 bitmap with room for an optional shadow.
 */
package com.bn.nook.rdrpcommon.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Debug;
import android.util.Log;

import com.bn.nook.rdrpcommon.content.ContentReader;

import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {
    private static final String TAG = "AF/DRP/ImageUtils";

    private ImageUtils() {
    }

    /**
     * Tries up to three times, calling onOutOfMemory after each OutOfMemoryError; if every attempt
     * fails, d stays null and null is returned.
     */
    public static Drawable getResource(Resources res, int id) {
        Drawable d = null;
        int retries = 3;
        for (int i = 0; i < retries; i++) {
            try {
                d = res.getDrawable(id);
                break;
            } catch (OutOfMemoryError e) {
                onOutOfMemory();
                continue;
            }
        }
        return d;
    }

    /**
     * Decodes a bitmap file based on a file path
     *
     * @param path                  File path
     * @param supportsTransparency If false, the output will use a Bitmap.Config
     *                              of RGB_565 instead of the default ARGB_4444
     * @return Bitmap object read from the input file path.
     */
    public static Bitmap decodeBitmapFile(String path,
            boolean supportsTransparency) {
        Bitmap bitmap = null;
        int retries = 3;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        if (!supportsTransparency) {
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
        } else {
            opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
        }
        // Same three-attempt retry as getResource; a null result can mean repeated
        // OutOfMemoryError or a file BitmapFactory could not decode.
        for (int i = 0; i < retries; i++) {
            try {
                bitmap = BitmapFactory.decodeFile(path, opt);
                break;
            } catch (OutOfMemoryError e) {
                onOutOfMemory();
                continue;
            }
        }
        return bitmap;
    }

    /**
     * Only asks the VM to collect garbage; the retry loops call it so that memory may be freed
     * before the next decode.
     */
    public static void onOutOfMemory() {
        System.gc();
    }

    /**
     * Returns 2 when the screen size is unknown, when neither image opens, or on IOException.
     * Otherwise it takes the smaller of the size ratios against width and height and rounds it
     * up. For example, 1600 combined pixels over a width of 800 gives 2, and a ratio of 2.1
     * gives 3.
     */
    private static final int calculateBitmapSampleSize(String pageImage, String textImage, int width, int height) {
        int sampleSize = 2;
        
        // fall back to the default sample size if the screen size is unknown
        if ((width <= 0) || (height <= 0)) {
            return sampleSize;
        }
        
        InputStream pageStream = null;
        InputStream textStream = null;
        try {
            if (pageImage != null) {
                pageStream = ContentReader.getInstance().get(pageImage);
            }
            
            if (textImage != null) {
                textStream = ContentReader.getInstance().get(textImage);
            }
            
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Bounds-only decoding fills outWidth and outHeight without allocating pixels, so
            // measuring both images is cheap.
            opts.inJustDecodeBounds = true;
            
            int imageCount = 0;
            int imageWidth = 0;
            int imageHeight = 0;
            int textWidth = 0;
            int textHeight = 0;
            
            if (pageStream != null) {
                BitmapFactory.decodeStream(pageStream, null, opts);
                imageWidth = opts.outWidth;
                imageHeight = opts.outHeight;
                imageCount++;
            }
            
            if (textStream != null) {
                // The same options object is reused, which is why the page image's size is copied
                // out before this second decode overwrites it.
                BitmapFactory.decodeStream(textStream, null, opts);
                textWidth = opts.outWidth;
                textHeight = opts.outHeight;
                imageCount++;
            }
            
            if ( imageCount > 0 ) {
                // below comparison parameters needs to take additional screen 
                // rotation cases when code is modified in future.
                float hCompare = (float)(imageWidth + textWidth) / width;
                float vCompare = (float)(imageHeight + textHeight) / height;
                float grandScalingFactor = Math.min(hCompare, vCompare);
                sampleSize = new Double(Math.ceil(grandScalingFactor)).intValue();
            }
        } catch (IOException e) {
            Log.e(TAG, "Bitmap sample size calculation error");
        } finally {
            // Both streams are closed here whether measuring succeeded or threw.
            try {
                if (pageStream != null) {
                    pageStream.close();
                }
                
                if (textStream != null) {
                    textStream.close();
                }
            } catch (IOException e) {
                Log.d(TAG, "Input stream close error");
            }
        }
                
        return sampleSize;
    }
    
    public static final Bitmap loadScaledMultiBitmap(String pageImage, String textImage, boolean imageIsRightSide, int width, int height) {
        // One sample size is measured from both names and applied to both images, so the two
        // halves shrink by the same factor.
        int sampleSize = calculateBitmapSampleSize(pageImage, textImage, width, height);
        return loadMultiBitmap(pageImage, textImage, imageIsRightSide, sampleSize);
    }
    
    public static final Bitmap loadMultiBitmap(String pageImage, String textImage, boolean imageIsRightSide) {
        // Sample size 1 decodes both images at full resolution.
        return loadMultiBitmap(pageImage, textImage, imageIsRightSide, 1);
    }
    
    /**
     * A page image that cannot be decoded gives null. With a null textImage, the page bitmap is
     * returned unchanged.
     */
    private static final Bitmap loadMultiBitmap(String pageImage, String textImage, boolean imageIsRightSide, int sampleSize) {
    
        // Read first image (mandatory)
        Log.d (TAG, "Loading image " + pageImage + " / " + textImage + " with sample size " + sampleSize);
        // loadScaledBitmapFromStream returns null on a read or repeated memory failure, and a null
        // page image makes the whole result null.
        Bitmap firstBitmap = loadScaledBitmapFromStream(pageImage, sampleSize);
        Bitmap finalBitmap = firstBitmap;
        
        // Read second image (optional); an empty name leaves a blank half
        if (textImage != null && firstBitmap != null) {
            Bitmap secondBitmap = null;
            if (!("").equals(textImage)) {
                secondBitmap = loadScaledBitmapFromStream(textImage, sampleSize);
            }
    
            int firstWidth = firstBitmap.getWidth();
            // With no second bitmap, the missing half takes the first image's width, so an empty
            // textImage still yields a double-width result with one black half.
            int secondWidth = (secondBitmap != null ? secondBitmap.getWidth() : firstWidth);
            
            // The composite's height comes from the page image alone.
            finalBitmap = Bitmap.createBitmap(
                            firstWidth + secondWidth,
                            firstBitmap.getHeight(),
                            Bitmap.Config.RGB_565
                            );
            finalBitmap.setDensity(firstBitmap.getDensity());
            Canvas canvas = new Canvas(finalBitmap);
            canvas.drawColor(Color.BLACK);
            // Example: with a 600-pixel-wide page and imageIsRightSide set, the page is drawn at
            // x=600 and the text at x=0. Otherwise the page is at 0 and the text at 600.
            canvas.drawBitmap(firstBitmap, (imageIsRightSide ? firstBitmap.getWidth() : 0), 0, null);
            if (secondBitmap != null) {
                canvas.drawBitmap(secondBitmap, (imageIsRightSide ? 0 : firstBitmap.getWidth()), 0, null);
            }
            // The sources are recycled once copied, so only the composite stays usable for the
            // caller.
            firstBitmap.recycle();
            if (secondBitmap != null) {
                secondBitmap.recycle();
            } 
            
        } else {
            finalBitmap = firstBitmap;
        }
        return finalBitmap;
    }
    
    
    public static final Bitmap loadScaledBitmapFromFile( String file, int targetWidth, int targetHeight, final boolean supportsTransparency)
    {
       /*
        * First decode with inJustDecodeBounds=true to check dimensions
        */
       final BitmapFactory.Options options = new BitmapFactory.Options();
       options.inJustDecodeBounds = true;
       byte[] conversionTempBuffer = new byte[16 * 1024];
       options.inTempStorage = conversionTempBuffer;
       options.inPreferredConfig = supportsTransparency ? Bitmap.Config.ARGB_4444 : Bitmap.Config.RGB_565;
       // Only bounds are read here; inTempStorage gives the decoder a 16KB scratch buffer for both
       // passes.
       BitmapFactory.decodeFile(file, options);

       // Picks the dimension farther from its target. Example: a 1200x3000 image for an 800x800
       // target is off by 2200 in height and 400 in width, so height drives the sample size.
       final Boolean scaleByHeight = Math.abs(options.outHeight - targetHeight) >= Math.abs(options.outWidth - targetWidth);
       // 2 bytes per pixel, sample only if the image takes at least 16KB
       if (options.outHeight * options.outWidth * 2 >= 16 * 1024) {
               // Rounds the ratio down to a power of two. Example: 3000/800 is 3 after integer
               // division, log2(3) is about 1.58, floor gives 1, so inSampleSize is 2.
               options.inSampleSize =
                       (int) Math.pow(2d, Math.floor(
                       Math.log(scaleByHeight ?
                               (double)(options.outHeight / targetHeight) :
                               (double)(options.outWidth / targetWidth)) / Math.log(2d)));
       }

       // Decode bitmap with inSampleSize set
       options.inJustDecodeBounds = false;
       // The second pass decodes pixels with the same config, buffer and sample size.
       return BitmapFactory.decodeFile(file, options);
    }
    
    public static final Bitmap loadScaledBitmapFromStream(String file) {
       return loadScaledBitmapFromStream(file, 1);
    }
    
    public static final Bitmap loadScaledBitmapFromStream(String file, int scale) {
       final BitmapFactory.Options options = new BitmapFactory.Options();
       // Images from ContentReader are always decoded without an alpha channel.
       options.inPreferredConfig = Bitmap.Config.RGB_565;
       options.inSampleSize = scale;
       Bitmap bitmap = null;
       InputStream is = null;
       // If ContentReader cannot open the name, the error is logged and the method falls through
       // to return null.
       try {
          is = ContentReader.getInstance().get(file);
       } catch (IOException e) {
          Log.e(ImageUtils.class.getSimpleName(), e.getMessage());   
       }
       if (is != null) {
          try {
             // Returns on the first successful decode. After an OutOfMemoryError it logs native
             // heap usage, requests garbage collection and tries again, at most three times.
             for (int i = 0; i < 3; i++) {
                try {
                   bitmap = BitmapFactory.decodeStream(is, null, options);
                   return bitmap;
                    } catch (OutOfMemoryError e) {
                        Log.v(TAG, "OutOfMemoryError() " + file + "\n" +
                                "Native size: " + Debug.getNativeHeapAllocatedSize() + "\n" +
                                "Native free: " + Debug.getNativeHeapFreeSize());
                        onOutOfMemory();
                        continue;
                    }
             }
          }
          finally {
                 // The stream is closed on every exit from the loop, including the early return;
                 // close errors are ignored.
                 try {
                      is.close();
                   } catch (IOException e) {
                      
                   }
          }
       }
       return null;
    }
    
    /**
     * Shared paint with anti-aliasing and bitmap filtering, so scaled images are smoothed.
     */
    private static final Paint SCALE_PAINT = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * A single cached Matrix, taken and returned under the Bitmap.class lock so the handoff is
     * visible across threads.
     */
    private static volatile Matrix sScaleMatrix;
    
    public static Bitmap createScaledBitmap(final Bitmap src, int dstWidth,
            int dstHeight, float shadowSize, boolean shadowBottom, Paint shadowPaint) {
        if (src == null) {
            return null;
        }
        
        Matrix m = null;
        // Taking the matrix and nulling the field means a concurrent caller finds null and
        // allocates its own instead of sharing one in use.
        synchronized(Bitmap.class) {
            // small pool of just 1 matrix
            m = sScaleMatrix;
            sScaleMatrix = null;
        }
      
        if (m == null) {
            m = new Matrix();
        }
       
        final int width = src.getWidth();
        final int height = src.getHeight();
        // Each axis is scaled on its own, so the aspect ratio is not kept. Example: a 400x200
        // source sized to 200x200 gives sx 0.5 and sy 1.0.
        final float sx = dstWidth  / (float)width;
        final float sy = dstHeight / (float)height;
        m.setScale(sx, sy);
        final Bitmap b = createBitmap(src, 0, 0, width, height, m, shadowSize, shadowBottom, shadowPaint);
        synchronized (Bitmap.class) {
            // The matrix goes back to the pool after use; if another thread returned one in the
            // meantime, that one is replaced.
            sScaleMatrix = m;
        }
        
        return b;
    }
    
    private static Bitmap createBitmap(final Bitmap source, int x, int y, int width, int height,
            Matrix m, float shadowSize, boolean shadowBottom, Paint shadowPaint) {
        Bitmap bitmap;
        int wCopy = width;
        int hCopy = height;
        Canvas canvas = new Canvas();
        // Shifts drawing by half the shadow size so the image sits inside the extra margin.
        canvas.translate(shadowSize/2, shadowSize/2);
        Rect srcRect = new Rect(x, y, x + width, y + height);
        RectF dstRect = new RectF(0, 0, width, height);
        
        if (m == null || m.isIdentity()) {
            // Without a transform the shadow paint is discarded, so only the margin is added and
            // no shadow rectangle is drawn.
            bitmap = Bitmap.createBitmap((int)shadowSize + wCopy, (int)(shadowBottom ? shadowSize/2 : shadowSize) + hCopy, Bitmap.Config.ARGB_8888);
            shadowPaint = null;
        } else {
            RectF deviceR = new RectF();
            // Maps the source rectangle through the matrix to get the scaled size. Example:
            // 100x100 at scale 0.5 gives 50x50; with a shadow size of 4 the bitmap is 54x54, or 52
            // tall when shadowBottom is set.
            m.mapRect(deviceR, dstRect);
            wCopy = Math.round(deviceR.width());
            hCopy = Math.round(deviceR.height());
            bitmap = Bitmap.createBitmap((int)shadowSize + wCopy, (int)(shadowBottom ? shadowSize/2 : shadowSize) + hCopy, Bitmap.Config.ARGB_8888);
            // Moves the transformed origin back to the top-left, so content the matrix would shift
            // does not land outside the bitmap.
            canvas.translate(-deviceR.left, -deviceR.top);
            canvas.concat(m);
        }
        
        
        // setBitmap resets the canvas matrix, so the shift and transform set above are put back.
        Matrix shift = canvas.getMatrix();
        canvas.setBitmap(bitmap);
        canvas.setMatrix(shift);
        // the shadow is only drawn when a paint is available
        if (shadowPaint != null) {
            // Drawn in source coordinates before the image, so the same matrix places the
            // rectangle directly behind the scaled image.
            canvas.drawRect(0, 0, width, height, shadowPaint);
        }
        canvas.drawBitmap(source, srcRect, dstRect, SCALE_PAINT);
        return bitmap;
    }

}
