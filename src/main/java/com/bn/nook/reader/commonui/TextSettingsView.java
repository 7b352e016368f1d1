/*
 * Shows a panel of reading controls (font family, theme, font size, line spacing, margin and a
 * publisher-defaults toggle) and forwards each choice to a TextSettingsActionInterface. A tap
 * clears its group's selection, marks the tapped view, caches its numeric id and posts a message
 * that the private handler delivers 300 ms later. Any earlier pending message of the same kind is
 * dropped first, so rapid taps collapse into one call. The init methods work the other way: they
 * read current values from the action interface, look them up in the ReaderCommonUIConstants maps
 * and mark the matching view, caching the same ids. Those cached ids are what the publisher toggle
 * hands back when switched off. The action interface must be set before initControls or
 * setTypefaces runs, since both read from it.
 */
package com.bn.nook.reader.commonui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class displays the font and text settings for the page. It also handles
 * publisher defaults.
 */
public class TextSettingsView extends RelativeLayout implements View.OnClickListener {

   private String TAG = getClass().getSimpleName();
   /**
    * Font list given to setTypefaces; while null, initFontStyleTextSettings returns without
    * touching the font slots. Position i in the list is shown in mTypefaceViews[i].
    */
   private List<TypefaceInfo> mTypefaces;

   /**
    * Created with Handler's no-argument constructor, so messages run on the looper of the thread
    * that built the view. Each message kind becomes one call on mActionContext, with arg1 carrying
    * the chosen id for the five setting kinds.
    */
   private class UiHandler extends Handler {

      private static final int MSG_FONT_CHANGE = 101;
      private static final int MSG_THEME_CHANGE = 102;
      private static final int MSG_FONT_SIZE_CHANGE = 103;
      private static final int MSG_LINE_SPACE_CHANGE = 104;
      private static final int MSG_MARGIN_CHANGE = 105;
      /**
       * The book-defaults and app-settings kinds carry no arg1 and are posted as empty messages.
       */
      private static final int MSG_BOOK_DEFAULTS = 106;
      private static final int MSG_APP_SETTINGS = 107;

      @Override
      public void handleMessage(Message msg) {
         switch (msg.what) {
         case MSG_FONT_CHANGE:
            mActionContext.setFontFamily(msg.arg1);
            switchToUserSettings ();
            break;

         case MSG_THEME_CHANGE:
            mActionContext.setBackgroundTheme(msg.arg1);
            switchToUserSettings ();
            break;

         case MSG_FONT_SIZE_CHANGE:
            mActionContext.setFontSize(msg.arg1);
            switchToUserSettings ();
            break;

         case MSG_LINE_SPACE_CHANGE:
            mActionContext.setLineSpacing(msg.arg1);
            switchToUserSettings ();
            break;

         case MSG_MARGIN_CHANGE:
            mActionContext.setMargin(msg.arg1);
            switchToUserSettings ();
            break;

         case MSG_BOOK_DEFAULTS:
            mActionContext.setBookDefaults();
            break;

         case MSG_APP_SETTINGS:
            // Hands back the ids cached by the send and init methods, so the restored values are
            // the last ones the user picked or the panel showed.
            mActionContext.restoreBookSettings(mFontFamilyId, mFontSizeId,
                  mLineSpacingId, mMarginId, mBgId);
            break;

         default:
            break;
         }
      }
   }

   private final static int THEME_BOX_HEIGHT = 130;

   private Context mContext;
   private ScrollView mThemeLayout;
   private ScrollView mFontLayout;
   private RelativeLayout blockView;
   private RelativeLayout disableView;

   private LinearLayout mMainLayout;
   private UiHandler mHandler;
   /**
    * Holds only the most recently built message; the send methods replace it on every call.
    */
   private Message mMessage;
   private Drawable mSelectedDrawable;

   // Layout id vars to be used to save book defaults / restore to app default.
   private int mFontFamilyId = 1;
   /**
    * Like mFontFamilyId, each id starts at 1, the id the first button of its group sends. It is
    * overwritten by the matching send method on a tap, and by the matching init method when a
    * current value matches a map entry.
    */
   private int mFontSizeId = 1;
   private int mLineSpacingId = 1;
   private int mMarginId = 1;
   private int mBgId = 1; // theme

   private ToggleButton mPublisherToggle;

   /**
    * Receiver of every setting change and source of current values. It stays null after the two
    * standard constructors until setActionContext is called, and all init methods dereference it.
    */
   private TextSettingsActionInterface mActionContext;

   private ImageView mBubbleTipDown;

   /**
    * Button arrays indexed by id minus one: eight font sizes, nine font slots, three margins,
    * three line spacings and six themes.
    */
   private ImageView[] mFontSizeArray;
   private TextView[] mSizes;
   private ImageView[] mMarginArray;
   private ImageView[] mLineSpaceArray;
   private TextView[] mThemesArray;

   // Used to get device resolution
   private DisplayMetrics mDisplayMetrics;

   public TextSettingsView(Context context) {
      super(context);
      mContext = context;
      init();
   }

   public TextSettingsView(Context context, AttributeSet attrs) {
      super(context, attrs);
      mContext = context;
      init();
   }

   /**
    * The only constructor that sets mActionContext, and so the only one where init also fills the
    * controls from current values.
    */
   public TextSettingsView(TextSettingsActionInterface context) {
      super(context.getContext());
      mContext = context.getContext();
      mActionContext = context;
      init();
   }

   /**
    * The context must be an Activity, since the cast below throws ClassCastException for any other
    * Context. This method inflates the layout into this view and wires every listener; the
    * controls are filled only when mActionContext is already set.
    */
   private void init() {
      mDisplayMetrics = new DisplayMetrics();
      ((Activity) mContext).getWindowManager().getDefaultDisplay()
            .getMetrics(mDisplayMetrics);

      mSelectedDrawable = mContext.getResources().getDrawable(
            R.drawable.check_blue_nav);

      mHandler = new UiHandler();
      mMessage = new Message();

      LayoutInflater inflater = (LayoutInflater) getContext()
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      inflater.inflate(R.layout.textsettings_view, this, true);
      setLayoutParams(new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT));

      // Registering this as click listener makes the panel and the two overlays below clickable.
      // Taps on them are then consumed by the empty onClick instead of reaching views behind.
      setOnClickListener(this);
      initTextSizeChangeActions();
      initLineSpaceChangeActions();
      initMarginSpaceChangeActions();

      blockView = (RelativeLayout) findViewById(R.id.block_view);
      blockView.setOnClickListener(this);
      disableView = (RelativeLayout) findViewById(R.id.disable_view);
      disableView.setOnClickListener(this);

      mPublisherToggle = (ToggleButton) findViewById(R.id.toggle_pub_settings);
      mPublisherToggle
            .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

               @Override
               public void onCheckedChanged(CompoundButton buttonView,
                     boolean isChecked) {
                  if (isChecked) {
                     // user clicked "on" button for "publisher only" settings;
                     // keep activity informed of this so that the book's
                     // default settings can be set too
                     sendSetBookDefaultsHandlerMessage();
                     // The overlay is shown while publisher settings are on; showAllOptions
                     // rebuilds this state from the toggle after a PDF hide.
                     disableView.setVisibility(VISIBLE);
                  } else {
                     /*
                      * user clicked "off" button for "publisher only" settings
                      * ; send this info to the activity
                      */
                     sendRestoreAppSettingsHandlerMessage();
                     disableView.setVisibility(GONE);
                  }
               }
            });

      mMainLayout = (LinearLayout) findViewById(R.id.main_textsettings_layout);
      mMainLayout.setLayoutParams(new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT));
      mFontLayout = (ScrollView) findViewById(R.id.font_layout);
      mThemeLayout = (ScrollView) findViewById(R.id.theme_layout);

      mMainLayout.measure(0, 0);

      // Each of the six theme listeners below sends its 1-based id and then checks the tapped
      // view. sendThemeChangeHandlerMessage clears all six before the check is applied, so
      // swapping the two steps would erase the new checkmark.
      mThemesArray = new TextView[6];

      mThemesArray[0] = (TextView) findViewById(R.id.theme_1);

      mThemesArray[0].setOnClickListener(new OnClickListener() {

         @Override
         public void onClick(View v) {

            sendThemeChangeHandlerMessage(1);
            ((TextView) v)
                  .setCompoundDrawablesWithIntrinsicBounds(mSelectedDrawable,
                        null, null, null);
            v.setSelected(true);
         }
      });

      mThemesArray[1] = (TextView) findViewById(R.id.theme_2);
      mThemesArray[1].setOnClickListener(new OnClickListener() {

         @Override
         public void onClick(View v) {
            sendThemeChangeHandlerMessage(2);
            ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(
                  mSelectedDrawable, null, null, null);
            v.setSelected(true);
         }
      });

      mThemesArray[2] = (TextView) findViewById(R.id.theme_3);
      mThemesArray[2].setOnClickListener(new OnClickListener() {

         @Override
         public void onClick(View v) {
            sendThemeChangeHandlerMessage(3);
            ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(
                  mSelectedDrawable, null, null, null);
            v.setSelected(true);
         }
      });

      mThemesArray[3] = (TextView) findViewById(R.id.theme_4);
      mThemesArray[3].setOnClickListener(new OnClickListener() {

         @Override
         public void onClick(View v) {
            sendThemeChangeHandlerMessage(4);
            ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(
                  mSelectedDrawable, null, null, null);
            v.setSelected(true);
         }
      });

      mThemesArray[4] = (TextView) findViewById(R.id.theme_5);
      mThemesArray[4].setOnClickListener(new OnClickListener() {

         @Override
         public void onClick(View v) {
            sendThemeChangeHandlerMessage(5);
            ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(
                  mSelectedDrawable, null, null, null);
            v.setSelected(true);
         }
      });

      mThemesArray[5] = (TextView) findViewById(R.id.theme_6);
      mThemesArray[5].setOnClickListener(new OnClickListener() {

         @Override
         public void onClick(View v) {
            sendThemeChangeHandlerMessage(6);
            ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(
                  mSelectedDrawable, null, null, null);
            v.setSelected(true);
         }
      });

      // Nine font slots are looked up now but are labelled and given listeners only in
      // setTypefaces, which hides the slots past the list size.
      mTypefaceViews = new TextView[9];
      mTypefaceViews[0] = (TextView) findViewById(R.id.font_1);
      mTypefaceViews[1] = (TextView) findViewById(R.id.font_2);
      mTypefaceViews[2] = (TextView) findViewById(R.id.font_3);
      mTypefaceViews[3] = (TextView) findViewById(R.id.font_4);
      mTypefaceViews[4] = (TextView) findViewById(R.id.font_5);
      mTypefaceViews[5] = (TextView) findViewById(R.id.font_6);
      mTypefaceViews[6] = (TextView) findViewById(R.id.font_7);
      mTypefaceViews[7] = (TextView) findViewById(R.id.font_8);
      mTypefaceViews[8] = (TextView) findViewById(R.id.font_9);
      
      // Without an action context nothing can be read yet. Users of the other constructors must
      // call setActionContext and then initControls.
      if (mActionContext != null)
      {
         initControls ();
      }

   }
   
   /**
    * Marks the current font family, theme, font size, margin and line spacing. Requires
    * mActionContext.
    */
   public void initControls ()
   {
      initFontStyleTextSettings();
      initThemeTextSettings();
      initViews();
   }
   
   

   /**
    * This method initializes the font size, margin and line spacing selections
    * from the current settings of the action context.
    */
   private void initViews() {
      initFontSizeTextSettings();
      initMarginSizeTextSettings();
      initLineSpacingTextSettings();

      invalidate();
   }

   /**
    * The five send methods share one pattern. They clear the group, cache the id at once so
    * MSG_APP_SETTINGS sees it even before delivery, then replace any pending message of the same
    * kind with one due in 300 ms. Example: tapping size 3 and then size 5 within 300 ms removes
    * the first message, so only setFontSize(5) reaches the interface, while mFontSizeId is already
    * 5.
    */
   private void sendFontChangeHandlerMessage(int id) {

      resetFontStyleTextSettings();
      // A fresh Message each time, since one still waiting in the queue cannot be sent again or
      // safely changed.
      mMessage = new Message();
      mMessage.arg1 = id;
      mFontFamilyId = id;

      mMessage.what = UiHandler.MSG_FONT_CHANGE;
      mHandler.removeMessages(UiHandler.MSG_FONT_CHANGE);
      mHandler.sendMessageDelayed(mMessage, 300);

   }

   private void sendThemeChangeHandlerMessage(int id) {

      resetThemeTextSettings();

      mMessage = new Message();
      mMessage.arg1 = id;
      mBgId = id; // theme id assigned
      mMessage.what = UiHandler.MSG_THEME_CHANGE;
      mHandler.removeMessages(UiHandler.MSG_THEME_CHANGE);
      mHandler.sendMessageDelayed(mMessage, 300);

   }

   private void sendTextSizeChangeHandlerMessage(int id) {

      resetFontSizeTextSettings();
      mMessage = new Message();
      mMessage.arg1 = id;
      mFontSizeId = id; // font size id
      mMessage.what = UiHandler.MSG_FONT_SIZE_CHANGE;
      mHandler.removeMessages(UiHandler.MSG_FONT_SIZE_CHANGE);
      mHandler.sendMessageDelayed(mMessage, 300);

   }

   private void sendLineSpaceChangeHandlerMessage(int id) {

      resetLineSpaceTextSettings();
      mMessage = new Message();
      mMessage.arg1 = id;
      mLineSpacingId = id;
      mMessage.what = UiHandler.MSG_LINE_SPACE_CHANGE;
      mHandler.removeMessages(UiHandler.MSG_LINE_SPACE_CHANGE);
      mHandler.sendMessageDelayed(mMessage, 300);

   }

   private void sendMarginChangeHandlerMessage(int id) {

      resetMarginTextSettings();
      mMessage = new Message();
      mMessage.arg1 = id;
      mMarginId = id;
      mMessage.what = UiHandler.MSG_MARGIN_CHANGE;
      mHandler.removeMessages(UiHandler.MSG_MARGIN_CHANGE);
      mHandler.sendMessageDelayed(mMessage, 300);

   }

   /**
    * Book defaults and app restore are debounced separately. Toggling on and then off within 300
    * ms leaves one of each pending, and they run in the order posted.
    */
   private void sendSetBookDefaultsHandlerMessage() {

      mHandler.removeMessages(UiHandler.MSG_BOOK_DEFAULTS);
      mHandler.sendEmptyMessageDelayed(UiHandler.MSG_BOOK_DEFAULTS, 300);
   }

   private void sendRestoreAppSettingsHandlerMessage() {
      mHandler.removeMessages(UiHandler.MSG_APP_SETTINGS);
      mHandler.sendEmptyMessageDelayed(UiHandler.MSG_APP_SETTINGS, 300);
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
   }

   private TextView mTypefaceViews[];
   
   /**
    * Marks the typeface whose name equals getDefaultFontFamily() and caches its id; every other
    * slot gets its label and face but no checkmark. Names are compared exactly and
    * case-sensitively, so with no match mFontFamilyId keeps its previous value. The default name
    * must not be null, because compareTo would throw. The list must have at most nine entries, the
    * size of mTypefaceViews.
    */
   private void initFontStyleTextSettings() {
      if (mTypefaces == null)
         return;
      String currentTypefaceName = mActionContext.getDefaultFontFamily();
      
      resetFontStyleTextSettings();
      for (int i = 0; i < mTypefaces.size(); i++)
      {
         TypefaceInfo typeface = mTypefaces.get (i);
         
         TextView view = mTypefaceViews[i];
         if (typeface.name.compareTo(currentTypefaceName)==0)
         {
            mFontFamilyId = typeface.id;
            view.setText (typeface.name);
            // Typeface.createFromFile reads the font file at typeface.path every time this runs.
            view.setTypeface(Typeface.createFromFile(typeface.path));
            view.setCompoundDrawablesWithIntrinsicBounds(mSelectedDrawable,
                   null, null, null);
            view.setSelected(true);
         }
         else
         {
            view.setText (typeface.name);
            view.setTypeface(Typeface.createFromFile(typeface.path));
            view.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            view.setSelected(false);
         }
      }
  
   }

   /**
    * Skips null slots, which findViewById returns when an id is absent from the inflated layout.
    */
   private void resetFontStyleTextSettings() {
      for (View view : mTypefaceViews) {
         if (view == null) continue;
         ((TextView)view).setCompoundDrawablesWithIntrinsicBounds(null, null, null,
               null);
         view.setSelected(false);
      }
   }

   /**
    * Maps the current theme number to its background value, then selects every BGCOLOR_MAP entry
    * with that same value. Two theme ids sharing a value would both be checked, and mBgId would
    * take whichever the map yields last. Keys must stay within 1 to 6 because they index
    * mThemesArray directly. If the current theme is not a key, key is null, nothing matches, all
    * six are cleared and mBgId is unchanged.
    */
   private void initThemeTextSettings() {

      int theme = mActionContext.getDefaultTheme();
      String key = ReaderCommonUIConstants.BGCOLOR_MAP.get(theme);

      resetThemeTextSettings();
      Set<Map.Entry<Integer, String>> entries = ReaderCommonUIConstants.BGCOLOR_MAP
            .entrySet();
      for (Iterator<Map.Entry<Integer, String>> iterator = entries.iterator(); iterator
            .hasNext();) {
         Map.Entry<Integer, String> entry = iterator
               .next();
         Integer themeId = entry.getKey();
         String backGroundValue = entry.getValue();
         if (backGroundValue != null && (backGroundValue.equals(key))) {
            mBgId = themeId;
            mThemesArray[themeId - 1]
                  .setCompoundDrawablesWithIntrinsicBounds(mSelectedDrawable,
                        null, null, null);

            mThemesArray[themeId - 1].setSelected(true);

         } else {
              mThemesArray[themeId - 1].setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                 null);
            mThemesArray[themeId - 1].setSelected(false);
         }
      }

   }

   /**
    * Uses Double.equals against the boxed current size, so matching is exact: 1.5 from the
    * interface selects only an entry stored as exactly 1.5. Only a match is set selected; other
    * buttons are not cleared here, and mFontSizeId keeps its previous value when nothing matches.
    * Keys must lie in 1 to 8.
    */
   private void initFontSizeTextSettings() {

      double fontSize = mActionContext.getDefaultFontSize();

      Set<Map.Entry<Integer, Double>> entries = ReaderCommonUIConstants.FONTSIZE_MAP
            .entrySet();
      for (Iterator<Map.Entry<Integer, Double>> iterator = entries.iterator(); iterator
            .hasNext();) {
         Map.Entry<Integer, Double> entry = iterator
               .next();
         Integer fontSizeId = entry.getKey();
         Double size = entry.getValue();
         if (size != null && (size.equals(fontSize))) {
            mFontSizeId = fontSizeId;
            mFontSizeArray[fontSizeId - 1].setSelected(true);
            Log.d(TAG, "*** initFontSizeTextSettings Text SIZE ID IS  :"
                  + fontSizeId);

         }
      }

   }

   /**
    * Sets all three margin buttons from the map, selecting only where the stored margin equals the
    * current one and clearing the rest. Keys must lie in 1 to 3.
    */
   public void initMarginSizeTextSettings() {

      int marginSize = mActionContext.getDefaultMargin();

      Set<Map.Entry<Integer, Integer>> entries = ReaderCommonUIConstants.MARGIN_SIZE_MAP
            .entrySet();
      for (Iterator<Map.Entry<Integer, Integer>> iterator = entries.iterator(); iterator
            .hasNext();) {
         Map.Entry<Integer, Integer> entry = iterator
               .next();
         Integer marginId = entry.getKey();
         Integer margin = entry.getValue();

         if (margin != null && (margin.equals(marginSize))) {
            mMarginId = marginId;

            mMarginArray[marginId - 1].setSelected(true);

         } else {
            mMarginArray[marginId - 1].setSelected(false);
         }
      }
   }

   /**
    * As with font size, only the matching button is marked and the others are left as they are.
    * Keys 1 to 3 index mLineSpaceArray.
    */
   public void initLineSpacingTextSettings() {

      int lineSpace = mActionContext.getDefaultLineSpacing();

      Set<Map.Entry<Integer, Integer>> entries = ReaderCommonUIConstants.LINE_HEIGHT_MAP
            .entrySet();
      for (Iterator<Map.Entry<Integer, Integer>> iterator = entries.iterator(); iterator
            .hasNext();) {
         Map.Entry<Integer, Integer> entry = iterator
               .next();
         Integer lineId = entry.getKey();
         Integer lineHeight = entry.getValue();

         if (lineHeight != null && (lineHeight.equals(lineSpace))) {
            mLineSpacingId = lineId;
            mLineSpaceArray[lineId - 1].setSelected(true);

         }
      }
   }

   private void resetThemeTextSettings() {
      for (TextView theme : mThemesArray) {
         if (theme == null) {
            continue;
         }
         theme.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
         theme.setSelected(false);
      }
   }

   private void resetFontSizeTextSettings() {
      for (ImageView textSize : mFontSizeArray) {
         if (textSize == null) {
            continue;
         }

         textSize.setSelected(false);
      }
   }

   private void resetMarginTextSettings() {
      for (ImageView margin : mMarginArray) {
         if (margin == null) {
            continue;
         }

         margin.setSelected(false);
      }
   }

   private void resetLineSpaceTextSettings() {
      for (ImageView lineSpace : mLineSpaceArray) {
         if (lineSpace == null) {
            continue;
         }

         lineSpace.setSelected(false);
      }
   }

   @Override
   public void onClick(View v) {

      switch (v.getId()) {

      default:

         break;

      }

   }
   
   /**
    * Only makes the font and theme areas visible again. The other sections hidden by
    * hideOptionsForPDF stay hidden until showAllOptions runs.
    */
   public void resetTextSettingsView ()
   {
      mThemeLayout.setVisibility(VISIBLE);
      mFontLayout.setVisibility(VISIBLE);
   }

   private void switchToUserSettings () {
   }

   
   /**
    * Does not refresh the controls; call initControls afterwards to show the interface's current
    * values.
    */
   public void setActionContext(TextSettingsActionInterface context) {
      mActionContext = context;
   }

   /**
    * Each of the eight size buttons sends its 1-based position, and the send call clears the group
    * before the tapped view is marked. Size, margin and line-spacing buttons show selection only
    * through the selected state, with no checkmark drawable.
    */
   private void initTextSizeChangeActions() {

      mFontSizeArray = new ImageView[8];

      mFontSizeArray[0] = (ImageView) findViewById(R.id.font_size_1);
      mFontSizeArray[0].setOnClickListener(new OnClickListener() {

         @Override
         public void onClick(View v) {

            sendTextSizeChangeHandlerMessage(1);
            v.setSelected(true);

         }
      });

      mFontSizeArray[1] = (ImageView) findViewById(R.id.font_size_2);
      mFontSizeArray[1].setOnClickListener(new OnClickListener() {

         @Override
         public void onClick(View v) {
            sendTextSizeChangeHandlerMessage(2);
            v.setSelected(true);
         }
      });

      mFontSizeArray[2] = (ImageView) findViewById(R.id.font_size_3);
      mFontSizeArray[2].setOnClickListener(new OnClickListener() {

         @Override
         public void onClick(View v) {
            sendTextSizeChangeHandlerMessage(3);
            v.setSelected(true);
         }
      });

      mFontSizeArray[3] = (ImageView) findViewById(R.id.font_size_4);
      mFontSizeArray[3].setOnClickListener(new OnClickListener() {

         @Override
         public void onClick(View v) {
            sendTextSizeChangeHandlerMessage(4);
            v.setSelected(true);
         }
      });

      mFontSizeArray[4] = (ImageView) findViewById(R.id.font_size_5);
      mFontSizeArray[4].setOnClickListener(new OnClickListener() {

         @Override
         public void onClick(View v) {
            sendTextSizeChangeHandlerMessage(5);
            v.setSelected(true);
         }
      });

      mFontSizeArray[5] = (ImageView) findViewById(R.id.font_size_6);
      mFontSizeArray[5].setOnClickListener(new OnClickListener() {

         @Override
         public void onClick(View v) {
            sendTextSizeChangeHandlerMessage(6);
            v.setSelected(true);
         }
      });

      mFontSizeArray[6] = (ImageView) findViewById(R.id.font_size_7);
      mFontSizeArray[6].setOnClickListener(new OnClickListener() {

         @Override
         public void onClick(View v) {
            sendTextSizeChangeHandlerMessage(7);
            v.setSelected(true);
         }
      });

      mFontSizeArray[7] = (ImageView) findViewById(R.id.font_size_8);
      mFontSizeArray[7].setOnClickListener(new OnClickListener() {

         @Override
         public void onClick(View v) {
            sendTextSizeChangeHandlerMessage(8);
            v.setSelected(true);
         }
      });

   }

   /**
    * Three line-spacing buttons with ids 1 to 3, using the same clear-then-mark order as the size
    * buttons.
    */
   private void initLineSpaceChangeActions() {

      mLineSpaceArray = new ImageView[3];

      mLineSpaceArray[0] = (ImageView) findViewById(R.id.linespace_1);
      mLineSpaceArray[0].setOnClickListener(new OnClickListener() {

         @Override
         public void onClick(View v) {
            sendLineSpaceChangeHandlerMessage(1);
            v.setSelected(true);
         }
      });

      mLineSpaceArray[1] = (ImageView) findViewById(R.id.linespace_2);
      mLineSpaceArray[1].setOnClickListener(new OnClickListener() {

         @Override
         public void onClick(View v) {
            sendLineSpaceChangeHandlerMessage(2);
            v.setSelected(true);
         }
      });

      mLineSpaceArray[2] = (ImageView) findViewById(R.id.linespace_3);
      mLineSpaceArray[2].setOnClickListener(new OnClickListener() {

         @Override
         public void onClick(View v) {
            sendLineSpaceChangeHandlerMessage(3);
            v.setSelected(true);
         }
      });

   }

   /**
    * Three margin buttons with ids 1 to 3, using the same clear-then-mark order as the size
    * buttons.
    */
   private void initMarginSpaceChangeActions() {

      mMarginArray = new ImageView[3];

      mMarginArray[0] = (ImageView) findViewById(R.id.margin_1);
      mMarginArray[0].setOnClickListener(new OnClickListener() {

         @Override
         public void onClick(View v) {
            sendMarginChangeHandlerMessage(1);
            v.setSelected(true);

         }
      });

      mMarginArray[1] = (ImageView) findViewById(R.id.margin_2);
      mMarginArray[1].setOnClickListener(new OnClickListener() {

         @Override
         public void onClick(View v) {
            sendMarginChangeHandlerMessage(2);
            v.setSelected(true);

         }
      });

      mMarginArray[2] = (ImageView) findViewById(R.id.margin_3);
      mMarginArray[2].setOnClickListener(new OnClickListener() {

         @Override
         public void onClick(View v) {
            sendMarginChangeHandlerMessage(3);
            v.setSelected(true);

         }
      });

   }

   /**
    * Hides the font and theme areas, the text table and publisher sections and their labels. The
    * overlay is hidden even when the toggle is on. The toggle and its label go INVISIBLE rather
    * than GONE, so they keep their space.
    */
   public void hideOptionsForPDF() {

      mFontLayout.setVisibility(View.GONE);
      mThemeLayout.setVisibility(View.GONE);
      findViewById(R.id.text_table_layout).setVisibility(View.GONE);
      findViewById(R.id.text_pub_settings_layout).setVisibility(View.GONE);
      findViewById(R.id.font_theme_lable).setVisibility(View.GONE);
      findViewById(R.id.line_margin_lable).setVisibility(View.GONE);
      disableView.setVisibility(View.GONE);
      hidePublisherSettings();

   }

   public void showAllOptions() {

      mFontLayout.setVisibility(View.VISIBLE);
      mThemeLayout.setVisibility(View.VISIBLE);
      findViewById(R.id.text_table_layout).setVisibility(View.VISIBLE);
      findViewById(R.id.text_pub_settings_layout).setVisibility(View.VISIBLE);
      findViewById(R.id.font_theme_lable).setVisibility(View.VISIBLE);
      findViewById(R.id.line_margin_lable).setVisibility(View.VISIBLE);
      findViewById(R.id.toggle_pub_settings).setVisibility(View.VISIBLE);
      findViewById(R.id.publisher_settings_lable).setVisibility(View.VISIBLE);

      // The overlay follows the toggle: it returns only when publisher settings are on, because
      // hideOptionsForPDF hid it whatever the toggle state.
      if (mPublisherToggle.isChecked()) {
         disableView.setVisibility(View.VISIBLE);
      }

   }

   public void hidePublisherSettings() {

      findViewById(R.id.toggle_pub_settings).setVisibility(View.INVISIBLE);
      findViewById(R.id.publisher_settings_lable).setVisibility(View.INVISIBLE);

   }

   /**
    * Fills the nine font slots from the list in order and hides and untags slots past its end;
    * each shown slot carries its TypefaceInfo as a tag so the tap listener can read the id.
    * Example: five fonts fill slots 0 to 4 and hide slots 5 to 8. Needs a non-null list and,
    * because it ends with initFontStyleTextSettings, a set action context.
    */
   public void setTypefaces (List<TypefaceInfo> typefaces)
   {
      mTypefaces = typefaces;
      for (int i = 0; i < mTypefaceViews.length; i++)
      {
         TextView view = mTypefaceViews[i];
         if (i < typefaces.size())
         {
            TypefaceInfo typeface = typefaces.get (i);
            view.setVisibility(View.VISIBLE);
            view.setText(typeface.name);
            view.setTypeface(Typeface.createFromFile(typeface.path));
            view.setTag (typeface);
            view.setOnClickListener(new OnClickListener ()
            {

               @Override
               public void onClick(View v)
               {
                  // A null tag means a later call with a shorter list hid this slot; the tap is
                  // then ignored.
                  TypefaceInfo typeface = (TypefaceInfo)v.getTag();
                  if (typeface != null) {
                     sendFontChangeHandlerMessage(typeface.id);
                     ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(mSelectedDrawable, null, null, null);
                     v.setSelected(true);
                  }
               }
            });
         }
         else 
         {
            view.setVisibility(View.GONE);
            view.setTag(null);
         }
      }
      initFontStyleTextSettings();
   }

   /**
    * Changes the existing LinearLayout params in place without calling setLayoutParams, so the new
    * margin shows once the tip view is next laid out. The tip's parent must be a LinearLayout for
    * the cast to succeed.
    */
   public void setBubbleTipDownLeftMargin(int leftMargin)
   {
      ImageView bubbleTipDown = (ImageView) findViewById(R.id.bubble_tip_down);
      LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) bubbleTipDown.getLayoutParams();
      lp.leftMargin = leftMargin;
   }

}
