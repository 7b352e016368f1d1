/*
 * Shows a text tip with an arrow near a screen point, fading in and out. showTipBubbleWithText
 * works out x and y, then writes them into the layout: y becomes top_standoff's height and x
 * becomes left_standoff's width. It then sets the text, size and arrow drawable. The bubble sits
 * above the point unless there is no room, in which case it goes below. Its arrow is drawn at the
 * left or right corner. Tapping hides it unless a listener is given, and the fade-out's end sets
 * it GONE.
 */
package com.bn.nook.rdrpcommon.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bn.nook.rdrpcommon.R;

public class TipBubble extends RelativeLayout {
   private static String TAG = TipBubble.class.getSimpleName();
   private TextView mTopBubble;
   private TextView mLeftBubble;
   private TextView mTipBubble;
   private Animation showAnimation;
   private Animation hideAnimation;
   /**
    * Field initializers run after the superclass constructor and before init(), so getContext() is
    * already usable here.
    */
   private int mArrowPadding = getContext().getResources().getDimensionPixelSize(R.dimen.tip_bubble_arrow_padding);

   public TipBubble(Context context) {
      this(context, null);
   }
   
   public TipBubble(Context context, AttributeSet attrs) {
      super(context, attrs);
      init();
   }
   
   private void init() {
      LayoutInflater inflater = (LayoutInflater)getContext()
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       inflater.inflate(R.layout.tip_bubble, this, true);

       mTopBubble = (TextView) findViewById(R.id.top_standoff);
       mLeftBubble = (TextView) findViewById(R.id.left_standoff);
       mTipBubble = (TextView) findViewById(R.id.tip_bubble);

       showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
       hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
       hideAnimation.setAnimationListener(new Animation.AnimationListener() {
         @Override
         public void onAnimationEnd(Animation animation) {
            setVisibility(View.GONE);
         }

         @Override
         public void onAnimationStart(Animation animation) {
         }

         @Override
         public void onAnimationRepeat(Animation animation) {
         }
       });
   }

   public void showTipBubbleWithText(int tipszID, int centerX, int centerY, int width, int height, int lines, OnClickListener listener, boolean isLeft) {
      int pad = 10;
      boolean left = isLeft;
      // Clamping centerX to at least mArrowPadding + 10 keeps x = centerX - mArrowPadding no
      // smaller than the 10-pixel pad.
      if (centerX < mArrowPadding + pad)
      {
         centerX = mArrowPadding + pad;
      }
      int x = centerX - mArrowPadding;
      if (x < 0)
      {
         x = pad;
      }
      else if ((x + width) > ((Activity)getContext()).getWindowManager().
            getDefaultDisplay().getWidth() || !isLeft)
      {
         left = false;
         x = (centerX - width) + mArrowPadding - (pad * 2);
      }
      
      // A zero height is derived from the line count: lines times the font size plus top and
      // bottom padding, e.g. 2 × 20 + 10 + 10 = 60.
      if (height == 0)
      {
         height = (int)((lines * getContext().getResources().getDimension(R.dimen.tip_bubble_font_size)) +
               getContext().getResources().getDimension(R.dimen.tip_bubble_paddingTop) +
               getContext().getResources().getDimension(R.dimen.tip_bubble_paddingBottom));
      }
      // The bubble normally sits 20 pixels above the point. If centerY is below height plus
      // tip_bubble_view_height, it moves to 5 pixels below the point instead, with y no smaller
      // than tip_bubble_view_height + 5.
      int y = ((centerY - height) - (pad * 2));
      if (centerY < (height + getContext().getResources().getDimension(R.dimen.tip_bubble_view_height)))
      {
         y = centerY + 5;
         if (y < (getContext().getResources().getDimension(R.dimen.tip_bubble_view_height) + 5))
         {
            y = (int)getContext().getResources().getDimension(R.dimen.tip_bubble_view_height) + 5;
         }
      }
      
      mTopBubble.setHeight(y);
      mLeftBubble.setWidth(x);
      mLeftBubble.setHeight(height +
            (int)getContext().getResources().getDimension(R.dimen.tip_bubble_font_size));
      
      mTipBubble.setText(tipszID);
      mTipBubble.setTextColor(Color.BLACK);
      mTipBubble.setLines(lines);
      if (width != 0)
      {
         mTipBubble.setWidth(width);
      }
      if (height != 0)
      {
         mTipBubble.setHeight(height + (pad * 2));
      }
      mTipBubble.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources()
            .getDimension(R.dimen.tip_bubble_font_size));
      mTipBubble.setBackgroundResource(R.drawable.c_tip);
      
      // Without a listener, a tap on the bubble fades it out.
      if (listener != null)
      {
         setOnClickListener(listener);
      }
      else
      {
         setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               hide();
            }
        });
      }
      // Sets the arrow drawable for the chosen side and offsets it under the body.
      getArrowBottomImage(left, width, height);
      
      mTipBubble.setPadding(getContext().getResources().getDimensionPixelSize(R.dimen.tip_bubble_paddingLeft),
            getContext().getResources().getDimensionPixelSize(R.dimen.tip_bubble_paddingTop),
            getContext().getResources().getDimensionPixelSize(R.dimen.tip_bubble_paddingRight),
            getContext().getResources().getDimensionPixelSize(R.dimen.tip_bubble_paddingBottom));
      
      setVisibility(View.VISIBLE);
      startAnimation(showAnimation);
   }
   
   /**
    * A top padding of height + 9 puts the arrow under the body. Horizontally it sits mArrowPadding
    * from the left, or width - mArrowPadding for the right-corner arrow.
    */
   private ImageView getArrowBottomImage(boolean isLeft, int width, int height) {
      ImageView image = (ImageView) findViewById(R.id.tip_bubble_bottom_arrow);
      if (isLeft)
      {
         image.setImageResource(R.drawable.c_tip_bl);
         image.setPadding(mArrowPadding, (height + 9), 0, 0);
      }
      else
      {
         image.setImageResource(R.drawable.c_tip_br);
         image.setPadding(width - mArrowPadding, (height + 9), 0, 0);
      }
      return image;
   }

   /**
    * Only a visible bubble fades out; the hide animation's listener then sets it GONE.
    */
   public void hide() {
      if(getVisibility()==View.VISIBLE) {
         startAnimation(hideAnimation);
      }
    }
}
