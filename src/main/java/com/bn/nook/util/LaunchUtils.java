package com.bn.nook.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.bn.nook.core.Constants;
import com.bn.nook.model.ContactData;
import com.bn.nook.model.product.Products;

import java.util.ArrayList;

/** 
 * Provide some external Activity start helper functions.
 */
public final class LaunchUtils extends CommonLaunchUtils {
	private static final String TAG = LaunchUtils.class.getSimpleName();
	/**
	 * A single background thread, started in the static initializer and kept for the life of the
	 * process, so all last-accessed updates run one at a time and off the caller's thread.
	 */
	private static Handler bgHandler;
	
	static {
    	HandlerThread bgHandlerThread = new HandlerThread(TAG + " - BG");
    	bgHandlerThread.start();
    	bgHandler = new Handler(bgHandlerThread.getLooper());
	}

	/**
	 * Static helpers only; not instantiable.
	 */
	private LaunchUtils() {}

    public static void launchApp(final Context ctx,final String appPackageName) {
    	// The database update is posted, not awaited, so the app may start before it runs. A
    	// failure there is logged and never stops the launch.
    	bgHandler.post(new Runnable() {
			public void run() {
				try {
			        Log.d(TAG, "Updating last accessed date for " + appPackageName);
			        // Record the launch of this package in the products database
			        int rowsUpdated = Products.updateLastAccessedDate(ctx, appPackageName);
			        Log.d(TAG, "Rows updated = " + rowsUpdated);
				} catch (Exception e) {
					Log.e(TAG, "Failed to update last accessed date for " + appPackageName, e);
				}
			}
    	});
    	
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(appPackageName);
        // No intent when the package is not installed or has no launcher activity.
        if (intent == null) {
            Log.w(TAG, "No launch intent for " + appPackageName);
            return;
        }
        // setFlags replaces any flags on the returned intent. NEW_TASK allows launching from a
        // non-Activity context; RESET_TASK_IF_NEEDED brings an existing task back the way a
        // launcher would.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		Log.d(TAG,"Starting activity with " + intent);
        ctx.startActivity(intent);
    }
    
    /**
     * Launch Recommendation screen
     * 
     * @param ctx
     *            the context to launch
     * @param ean
     *            the product identifier of either Book or App
     * @param colorType
     *            the resource id Style, which will be used for coloring.
     * @param fromComponentName
     *            the component name of the launch screen, from which the
     *            Activity is launched.
     */
    public static void launchRecommendationActivity(final Context ctx, final String ean, final int colorType, final String fromComponentName) {
        // share_mode picks the screen behind the one share action: 0 recommendation, 1 lending, 2
        // quote.
        Bundle launchBundle = new Bundle();
        launchBundle.putInt("share_mode", Constants.SHARE_MODE_RECOMMEND);
        launchBundle.putString("product_details_ean", ean);
        launchBundle.putString("component_name", fromComponentName);
        launchBundle.putBoolean("bn_social_activity", true);

        Intent recommendIntent = new Intent();
        recommendIntent.setAction("com.encore.intent.action.share");
        recommendIntent.putExtra("theme_type", colorType);
        // The bundle is merged after theme_type is set, so a theme_type key in the bundle would
        // override it. The keys do not overlap here.
        recommendIntent.putExtras(launchBundle);

        ctx.startActivity(recommendIntent);
    }

    /**
     * Launch Lending screen
     * 
     * @param ctx
     *            the context to launch
     * @param ean
     *            the product identifier of either Book or App
     * @param colorType
     *            the resource id Style, which will be used for coloring.
     * @param fromComponentName
     *            the component name of the launch screen, from which the
     *            Activity is launched.
     */
    public static void launchLendingActivity(final Context ctx, final String ean, final int colorType, final String fromComponentName) {
        Bundle launchBundle = new Bundle();
        // Same action and extras as the recommendation launch; only share_mode differs.
        launchBundle.putInt("share_mode", Constants.SHARE_MODE_LEND);
        launchBundle.putString("product_details_ean", ean);
        launchBundle.putString("component_name", fromComponentName);
        launchBundle.putBoolean("bn_social_activity", true);
        
        Intent lendIntent = new Intent();
        lendIntent.setAction("com.encore.intent.action.share");
        lendIntent.putExtra("theme_type", colorType);
        lendIntent.putExtras(launchBundle);

        ctx.startActivity(lendIntent);
    }
    
	/**
     * Launch ShareQuote screen
     *
     * @param ctx the context to launch
     * @param ean the ean of the product that user intends to quote
     * @param quote the quote to share
     * @param colorType the theme of share quote screen
     */
    public static void launchShareQuoteActivity(final Context ctx, final String ean, final String quote, final int colorType) {
        Bundle launchBundle = new Bundle();
        // The quote goes in product_details_desc, and no component_name is sent.
        launchBundle.putInt("share_mode", Constants.SHARE_MODE_QUOTE);
        launchBundle.putString("product_details_ean", ean);
        launchBundle.putString("product_details_desc", quote);
        launchBundle.putBoolean("bn_social_activity", true);
        
        Intent shareQuoteIntent = new Intent();
        shareQuoteIntent.setAction("com.encore.intent.action.share");
        shareQuoteIntent.putExtra("theme_type", colorType);
        shareQuoteIntent.putExtras(launchBundle);

        ctx.startActivity(shareQuoteIntent);
    }

	/**
	 * Launch the Read In Store terms screen.
	 */
	public static void launchReadInStoreTerms(Context context, String ean,
			long browseMinutes, String author, String title, long datePublished) {
		Intent intent = new Intent();
		intent.setAction("com.bn.nook.shop.action.readinstore.terms");
		intent.putExtra("ean", ean);
		// browse_minutes and date_published are long extras, so the receiver must read them as
		// longs.
		intent.putExtra("browse_minutes", browseMinutes);
		intent.putExtra("author", author);
		intent.putExtra("title", title);
		intent.putExtra("date_published", datePublished);
		context.startActivity(intent);
	}

    /**
     * Launch a contact selector activity.
     * @param ctx the context to launch.
     * @param isMultiSelect whether the action will allow multiple contacts pick
     *          or not. True is for multiple contacts pick.
     * @param contactData the contacts passed to the picker.
     */
    public static void launchContactPickerActivityForResult(Activity ctx,
                           boolean isMultiSelect, ArrayList<ContactData> contactData) {
        Intent selectContact = new Intent();
        selectContact.setAction("com.encore.intent.action.contact.pick");
        // The theme is fixed to 0 here rather than passed in.
        selectContact.putExtra("theme_type", 0);
        selectContact.putExtra("is_choice_mode_multiple", isMultiSelect);
        // An ArrayList resolves to putExtra(String, Serializable), so every ContactData in it must
        // be serializable.
        selectContact.putExtra("contact_infos", contactData);
        // REQUEST_CODE_PICK_CONTACT identifies this result in the caller's onActivityResult.
        ctx.startActivityForResult(selectContact, Constants.REQUEST_CODE_PICK_CONTACT);
    }
    
	/**
	 * Launch the contact information activity.
	 *
	 * @param ctx
	 *            the context to launch.
	 * @param contactInfo
	 *            the contact information.
	 */
	public static void launchContactInformationActivity(Context ctx,
			ContactData contactInfo) {
        Intent viewContact = new Intent();
        viewContact.setAction("com.encore.intent.action.contact.view");
        viewContact.putExtra("theme_type", 0);
        viewContact.putExtra("contact_infos", contactInfo);
        viewContact.putExtra("save_option", true);
        ctx.startActivity(viewContact); 
        
	}
	
	public static void launchPurchaseActivityForResult(Activity ctx, String ean) {
		Intent purchase = new Intent();
        purchase.setAction("com.encore.intent.action.purchase");
        purchase.putExtra("product_details_ean", ean);
        // Request code 1, while the Context overload below uses 7562 for the same action.
        ctx.startActivityForResult(purchase, 1);
	}
	
	/**
	 * Launch the purchase flow for the passed EAN.
	 * @param context the context to launch
	 * @param ean the product identifier to purchase
	 */
	public static void launchPurchaseActivity(final Context context, final String ean) {
    	Intent i = new Intent();
        i.setAction("com.encore.intent.action.purchase");
        i.putExtra("product_details_ean", ean);
        // Only an Activity can receive a result; any other context just starts the purchase
        // screen, in a new task.
        if (context instanceof Activity) {
        	Activity a = (Activity)context;
        	a.startActivityForResult(i, 7562);
        } else {
        	i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	context.startActivity(i);
        }
	}
	
	/**
     * Launch Like screen
     * 
     * @param ctx
     *            the context to launch
     * @param ean
     *            the product identifier of either Book or App
     * @param colorType
     *            the resource id Style, which will be used for coloring.
     * @param fromComponentName
     *            the component name of the launch screen, from which the
     *            Activity is launched.
     */
    public static void launchLikeActivity(final Context ctx, final String ean, final int colorType, final String fromComponentName) {
        // Like, rate and review send the same extras and differ only in action. None of them sets
        // share_mode or bn_social_activity.
        Bundle launchBundle = new Bundle();
        launchBundle.putString("product_details_ean", ean);
        launchBundle.putString("component_name", fromComponentName);

        Intent recommendIntent = new Intent();
        recommendIntent.setAction("com.encore.intent.action.share.like");
        recommendIntent.putExtra("theme_type", colorType);
        recommendIntent.putExtras(launchBundle);

        ctx.startActivity(recommendIntent);
    }
    
	/**
     * Launch Rate screen
     * 
     * @param ctx
     *            the context to launch
     * @param ean
     *            the product identifier of either Book or App
     * @param colorType
     *            the resource id Style, which will be used for coloring.
     * @param fromComponentName
     *            the component name of the launch screen, from which the
     *            Activity is launched.
     */
    public static void launchRateActivity(final Context ctx, final String ean, final int colorType, final String fromComponentName) {
        Bundle launchBundle = new Bundle();
        launchBundle.putString("product_details_ean", ean);
        launchBundle.putString("component_name", fromComponentName);

        Intent recommendIntent = new Intent();
        recommendIntent.setAction("com.encore.intent.action.share.rate");
        recommendIntent.putExtra("theme_type", colorType);
        recommendIntent.putExtras(launchBundle);

        ctx.startActivity(recommendIntent);
    }
    
	/**
     * Launch Rate And Review screen
     *
     * @param ctx
     *            the context to launch
     * @param ean
     *            the product identifier of either Book or App
     * @param colorType
     *            the resource id Style, which will be used for coloring.
     * @param fromComponentName
     *            the component name of the launch screen, from which the
     *            Activity is launched.
     */
    public static void launchRateAndReviewActivity(final Context ctx, final String ean, final int colorType, final String fromComponentName) {
        Bundle launchBundle = new Bundle();
        launchBundle.putString("product_details_ean", ean);
        launchBundle.putString("component_name", fromComponentName);

        Intent recommendIntent = new Intent();
        recommendIntent.setAction("com.encore.intent.action.share.review");
        recommendIntent.putExtra("theme_type", colorType);
        recommendIntent.putExtras(launchBundle);

        ctx.startActivity(recommendIntent);
    }
    
	/**
     * Launch Share Reading Status screen
     *
     * @param context
     *            the context to launch
     * @param ean
     *            the product identifier of either Book or App
     * @param currentPage
     *            the current page of the book
     * @param currentProcess
     *            the current progress of the book
     */
    public static void launchShareReadingStatusActivity(final Context context, final String ean, final int currentPage, final int currentProcess) {
        Bundle launchBundle = new Bundle();
        launchBundle.putString("product_details_ean", ean);
        launchBundle.putInt("read_share_status_page", currentPage);
        launchBundle.putInt("read_share_status_progress", currentProcess);

        // No theme_type is sent for this screen.
        Intent recommendIntent = new Intent();
        recommendIntent.setAction("com.encore.intent.action.share.reading.status");
        recommendIntent.putExtras(launchBundle);

        context.startActivity(recommendIntent);
    }
    
    /**
     * Launch the Recommend Receiver Activity
     * @param ctx the context to launch
     * @param ean the product identifier of either Book or App (A.K.A EAN).
     */
	public static void launchRecommendReceiverActivity(final Context ctx, final String ean)
	{
        Intent i = new Intent();
        i.setAction("com.encore.intent.action.recommend.receiver");
        i.putExtra("product_details_ean", ean);
        ctx.startActivity(i);
	}

	public static void launchLendMeReceiverActivity(final Context ctx, final String ean, final int colorType)
	{
        Intent i = new Intent();
        i.setAction("com.encore.intent.action.lend.receiver");
        i.putExtra("product_details_ean", ean);
        i.putExtra("theme_type", colorType);
        ctx.startActivity(i);
	}

	public static void launchLendMePurchaseActivity(final Context ctx, final String ean, final int colorType)
	{
        // Same action and extras as launchLendMeReceiverActivity.
        Intent i = new Intent();
        i.setAction("com.encore.intent.action.lend.receiver");
        i.putExtra("product_details_ean", ean);
        i.putExtra("theme_type", colorType);
        ctx.startActivity(i);
	}
	
	public static void launchDetailsActivity(final Context ctx, final String ean, final Uri contentUri, final int productType, final int colorType,
			boolean fromLibrary) {
        Intent i = new Intent();
        i.setAction("com.bn.nook.shop.action.show.details");
        i.putExtra("product_details_ean", ean);
        i.putExtra("product_details_extra_contenturi", contentUri);
        i.putExtra("product_details_type", productType);
        i.putExtra("theme_type", colorType);
        i.putExtra("product_details_launched_from_home", fromLibrary);
        // CLEAR_TOP reuses a details activity already in the task, removing the activities above
        // it instead of stacking another copy.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ctx.startActivity(i);
	}
	
    public static void launchDetailsActivity(final Context ctx, final String ean, final int productType, final int colorType) {
        // No content URI, and fromLibrary is false.
        launchDetailsActivity(ctx, ean, null, productType, colorType, false);
	}

    /**
     * Unlike the other overloads, this one sets product_details_launched_from_shop rather than
     * product_details_launched_from_home.
     */
    public static void launchDetailsActivity(final Context ctx, final String ean, final int productType, final int colorType, boolean fromShop) {
        Intent i = new Intent();
        i.setAction("com.bn.nook.shop.action.show.details");
        i.putExtra("product_details_ean", ean);
        // The cast selects putExtra(String, Parcelable); a bare null would be an ambiguous call.
        i.putExtra("product_details_extra_contenturi", (Uri) null);
        i.putExtra("product_details_type", productType);
        i.putExtra("theme_type", colorType);
        i.putExtra("product_details_launched_from_shop", fromShop);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ctx.startActivity(i);
	}

	public static void launchEndOfBookActivity(final Context ctx, final String ean, final int productType, final int colorType) {
		Intent intent = new Intent();
		// NEW_TASK lets this start from a non-Activity context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("com.bn.nook.shop.action.show.end");
		intent.putExtra("product_details_ean", ean);
		intent.putExtra("product_details_type", productType);
		intent.putExtra("theme_type", colorType);
		ctx.startActivity(intent);
	}
	
	public static void launchErrorDialog(final Context ctx, final String title, final String message, final int err, final String errCode, final String error) {
		// NEW_TASK lets the dialog be raised from a service or application context.
		Intent intent = new Intent("com.bn.nook.home.action.ERROR_DIALOG")
			.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
			.putExtra("title", title)
			.putExtra("message", message)
			.putExtra("err", err)
			.putExtra("errcode", errCode)
			.putExtra("error", error);
			
		ctx.startActivity(intent);
	}
}
