/*
 * setPath gives an ImgFetcher this drawable's handler and queues it through the activity's
 * addAppTask. Each BitmapHolder the handler accepts replaces the thumbnail: the old one is
 * recycled, and the fetched bitmap is scaled to the thumbnail size and then recycled. Bounds
 * follow the new size and an invalidate is scheduled 50 ms later. draw paints the thumbnail at the
 * origin, or transparent until one exists.
 */
package com.bn.nook.rdrpcommon.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.bn.nook.rdrpcommon.Constants;
import com.bn.nook.rdrpcommon.RDRPCommonActivity;
import com.bn.nook.rdrpcommon.model.BitmapHolder;
import com.bn.nook.rdrpcommon.tasks.ImgFetcher;
import com.bn.nook.rdrpcommon.utils.ImageUtils;

/******
 * Drawable showing a scaled page thumbnail that is fetched in the background.
 */
public class TocDrawable extends Drawable {

   private int position;
   private String path;
   private Paint paint = new Paint();

   private Bitmap imageBitmap;
   /**
    * The no-argument Handler binds to the looper of the thread that constructs the drawable, so
    * results are handled on that thread.
    */
   private Handler handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
         BitmapHolder bh = (BitmapHolder)msg.obj;

         if(bh.getPage() == position) {
            if (imageBitmap != null) {
               if(imageBitmap != null) {
                  imageBitmap.recycle();
               }
               imageBitmap = null;
            }

            imageBitmap = ImageUtils.createScaledBitmap
                    (bh.getBmp(), //bitmap
                            Constants.THUMBNAIL_WIDTH, //width
                            Constants.THUMBNAIL_HEIGHT, //height
                            0,
                            true,
                            paint);

            // Once scaled, the full-size source is not needed, so it is recycled and cleared from
            // the holder.
            if(bh.getBmp() != null) {
               bh.getBmp().recycle();
            }

            bh.setBmp(null);

            if(imageBitmap != null) {
               setBounds(0, 0, imageBitmap.getWidth(), imageBitmap.getHeight());
            }

            // scheduleSelf goes through the drawable's callback, so the redraw happens only while
            // a callback is set.
            scheduleSelf(new Runnable() {
               @Override
               public void run() {
                  invalidateSelf();
               }
            }, 50);
         }
      }
   };

   public void draw(Canvas canvas) {
      if(imageBitmap != null) {
         canvas.drawBitmap(imageBitmap, 0.0f, 0.0f, null);
      }
      else {
         canvas.drawColor(Color.TRANSPARENT);
      }
   }

   @Override
   public void setAlpha(int alpha) {
   }

   @Override
   public void setColorFilter(ColorFilter cf) {
   }

   @Override
   public int getOpacity() {
      return PixelFormat.UNKNOWN;
   }

   /**
    * A changed path or page starts a fetch, as a result for another page is dropped.
    */
   public void setPath(String path, int page, RDRPCommonActivity context) {

      boolean need2reload = false;

      // The first call always fetches because path is still null; the same path and page again
      // does nothing.
      if(this.path == null || !this.path.equals(path) || this.position != page) {
         need2reload = true;
      }

      this.position = page;
      this.path = path;
      if(need2reload) {
         ImgFetcher imgFetchTask = new ImgFetcher(path, null, page);
         imgFetchTask.setHandler(handler);
         context.addAppTask(imgFetchTask);
      }
   }
}
