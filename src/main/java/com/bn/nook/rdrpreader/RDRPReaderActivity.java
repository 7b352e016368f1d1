/*
 * Reader activity for DRP content, built on the shared reader activity. onCreate loads settings,
 * registers the URL intercept handler and receivers for device shutdown and read-position replies,
 * then passes the launch intent to onNewIntent. onNewIntent picks bookDNA and ean and opens the
 * product. The last-read page is saved in onStop, on shutdown and in onUmsConnected. Stored
 * positions come back either as GOTO_LRP, which jumps straight to the page, or through lrpReceiver
 * as OTHER_LRP_CHECK_CMD, which asks the user in a confirmation dialog. Stopping always finishes
 * the activity.
 */
package com.bn.nook.rdrpreader;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.UrlInterceptHandler;
import android.webkit.UrlInterceptRegistry;

import com.bn.nook.rdrpcommon.ISettings;
import com.bn.nook.rdrpcommon.RDRPCommonActivity;
import com.bn.nook.rdrpcommon.bookmarks.IBookmarkHandler;
import com.bn.nook.rdrpcommon.content.ContentReader;
import com.bn.nook.rdrpcommon.controllers.IScaleGestureDetector;
import com.bn.nook.rdrpcommon.model.Page;
import com.bn.nook.rdrpreader.model.LRP;
import com.bn.nook.reader.commonui.ReaderCommonConfView;
import com.bn.nook.util.PerfLog;
import com.bn.nook.util.Usage;

public class RDRPReaderActivity extends RDRPCommonActivity implements UrlInterceptHandler {

	private RDRPReaderApp app;

	private String ean = null;

	/**
	 * Handler message codes for this activity; handleUIMessage dispatches on them.
	 */
	protected static final int OTHER_LRP_CHECK_CMD = 3456000;
	protected static final int GOTO_LRP = 3456001;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Settings are loaded before the base class's onCreate runs, so they are ready for all of
		// its setup; they get the handler once that onCreate has made it.
		Settings.getInstance().loadSettings(this);
		super.onCreate(savedInstanceState);
		Settings.getInstance().setHandler(handler);

		app = (RDRPReaderApp) getApplication();

		// Interception is switched back on if it was disabled, then this activity registers as a
		// handler; onDestroy unregisters it.
		if (UrlInterceptRegistry.urlInterceptDisabled()) {
			UrlInterceptRegistry.setUrlInterceptDisabled(false);
		}
		UrlInterceptRegistry.registerHandler(this);

		IntentFilter umsFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		umsFilter.addDataScheme("file");

		IntentFilter filter = new IntentFilter(Intent.ACTION_SHUTDOWN);
		registerReceiver(readerDeviceShutdownReceiver, filter);

		IntentFilter lrpFilter = new IntentFilter("com.bn.nook.intent.action.do.get.readposition.done");
		registerReceiver(lrpReceiver, lrpFilter);

		// The launch intent goes through the same path as any later intent.
		onNewIntent(getIntent());

		// Every callback returns false, so this listener consumes no gesture.
		touchEventsController.setExternalListener(new GestureDetector.OnGestureListener() {

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}

			@Override
			public void onShowPress(MotionEvent e) {

			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {

			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				return false;
			}

			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers are unregistered and settings are saved only after the base teardown has
		// run.
		if (readerDeviceShutdownReceiver != null) {
			this.unregisterReceiver(readerDeviceShutdownReceiver);
		}
		if (lrpReceiver != null)
			this.unregisterReceiver(lrpReceiver);
		Settings.getInstance().saveSettings();
		UrlInterceptRegistry.unregisterHandler(this);
	}

	@Override
	protected void showErrorDialog(String msg) {

		// Errors are shown by starting a separate activity; its result comes back under the
		// ERROR_CMD request code.
		startActivityForResult(
				new Intent("com.bn.nook.home.action.ERROR_DIALOG").putExtra("color", 0).putExtra("title", getResources().getString(R.string.fatal_error))
						.putExtra("message", msg).putExtra("err", -1), ERROR_CMD);
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		if (lastReadAlertDialog != null && lastReadAlertDialog.isShowing()){
			lastReadAlertDialog.dismiss();
		}
		
		// The position is saved only when curPageIndex is a valid index into pages.
		if (pages != null && curPageIndex >= 0 && curPageIndex < pages.size()) {
			Page curPage = pages.get(orientation == Configuration.ORIENTATION_PORTRAIT ? curPageIndex : curPageIndex);
			LRP.saveLastReadPoint(curPage.getPageNumber(), bookDna, ean, this);
		}
		// stopReader(true) here, and false in onPause, makes onStop the only path that can send
		// the sync broadcast; finish means a stopped reader never resumes.
		stopReader(true);
		usageLog(Usage.DrpReader__product_closed.name(), null);
		finish();
	}

	private BroadcastReceiver readerDeviceShutdownReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Saves the position on shutdown the same way onStop does, but does not sync or
			// finish.
			if (pages != null && curPageIndex >= 0 && curPageIndex < pages.size()) {
				Page curPage = pages.get(orientation == Configuration.ORIENTATION_PORTRAIT ? curPageIndex : curPageIndex);
				LRP.saveLastReadPoint(curPage.getPageNumber(), bookDna, ean, RDRPReaderActivity.this);
			}
		}

	};

	public void stopReader(boolean sync) {
		Log.v("AF/DRP/RDRPCommonActivity", "Stop drp reader, sync:" + sync);
		sendIntentToSyncUserData(sync);
	}
	
	private void sendIntentToSyncUserData(boolean stopReader) {

		// A sync broadcast is sent only when asked, for bookDna 0 with unsaved changes.
		if (stopReader && bookDna == 0 && app.isDirty()) {
			Intent intent = new Intent("com.bn.nook.intent.action.do.sync");
			intent.putExtra("com.bn.intent.extra.do.sync.category", -2);
			intent.putExtra("com.bn.intent.extra.do.sync.reason.bookclosed", true);
			sendBroadcast(intent);
		} else {
			 Log.v("AF/DRP/RDRPCommonActivity", "Do not sync");
		}

	}

	@Override
	protected IBookmarkHandler getBookmarkHandler() {
		return app.getBookmarkHandler();
	}

	@Override
	protected void perfLogStart(Action action) {
		switch (action) {
		case GO_TO_PAGE:
			PerfLog.start("AF/DRP/RDRPCommonActivity",PerfLog.Action.DRP_READER_GO_TO_PAGE);
			break;
		case OPEN_BOOK:
			PerfLog.start("AF/DRP/RDRPCommonActivity",PerfLog.Action.DRP_READER_OPEN_BOOK);
			break;
		}
	}

	@Override
	protected void perfLogStop() {
		PerfLog.stop();
	}

	@Override
	protected void usageLog(String event, String data) {
		Usage.log(this, event, data);
	}

	@Override
	public ISettings getSettings() {
		return Settings.getInstance();
	}

	@Override
	public Parameters getParameters() {
		return Parameters.getInstance();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		
		Log.d("AF/DRP/RDRPCommonActivity", "onNewIntent ignoreNewIntents: " + ignoreNewIntents);
		// The check flag is cleared for each new intent so the position of the newly opened book
		// is checked again.
		LRP.getInstance().setLRPChecked(false);
		super.onNewIntent(intent);
		
		// ignoreNewIntents is set by onUmsConnected; after that, intents stop here once the flag
		// reset and the base handling have run.
		if (ignoreNewIntents) return;
		
		String path = intent.getDataString();
		if (path != null && path.startsWith("file:///")) {
			path = path.replace("file:///", "/");
		}

		if (path == null) {
			// An intent with no data opens this fixed default file.
			path = "/media/B&N Downloads/Magazines/2940000301852_drp.epub";
		}
		ean = null;
		

		int bookDNA = -1;
		Uri uri = null;

		if (path != null) {
			uri = Uri.parse(path);
			
		}

		// In-store reading sets 2, a non-null ean sets 0, and everything else sets 1.
		if (intent.getExtras() != null && uri != null) {
			if (intent.getExtras().containsKey("product_details_type")) {
				if (intent.getExtras().containsKey("com.bn.intent.extra.instore.read.seconds")) {
					// In the in-store case the product id and delay are only logged.
					String productId = intent.getExtras().getString("product_details_ean");
					bookDNA = 2;
					long seconds = intent.getExtras().getLong("com.bn.intent.extra.instore.read.seconds");
					long delay = seconds * 1000;

					Log.v("AF/DRP/RDRPCommonActivity"," [READER] [ACTION_BN_READ_IN_STORE] [ProductID]" + productId + " [BOOKDNA] " + bookDNA
							+ " [DELAY] " + delay);
				} else {
					if (intent.getExtras().containsKey("product_details_ean")) {
						ean = intent.getExtras().getString("product_details_ean");
						if (ean == null) {
							if (uri != null) {
								String path1 = uri.toString();
							}
							bookDNA = 1;
						} else {
							String productId = intent.getExtras().getString("product_details_ean");
							bookDNA = 0;
						}
					} else {
						if (uri != null) {
							String path1 = uri.toString();
						}
						bookDNA = 1;
					}
				}
			} else {
				bookDNA = 1;
			}
		} else {
			if (uri != null) {
				String path1 = uri.toString();
			}
			bookDNA = 1;
		}
		
		// After this, ean is the product_details_ean extra when present, otherwise the path, so it
		// is never null; an in-store intent also gets its product id as ean here.
		if (intent.getExtras() != null && intent.getExtras().getString("product_details_ean") != null) {
			ean = intent.getExtras().getString("product_details_ean");
		} else {
			ean = path;
		}

		// The same ean is used for opening the product, for app.init, and for every later position
		// save and check.
		openProduct(path, bookDNA, ean);
		app.init(handler, ean);
		
	}

	private void onUmsDisconnected() {

		Log.w("AF/DRP/RDRPCommonActivity", "onUmsDisconnected");
	}
	
	private AlertDialog lastReadAlertDialog;
	private ReaderCommonConfView lastReadConfView;

	private void onUmsConnected() {

		Log.w("AF/DRP/RDRPCommonActivity", "************************************************ onUmsConnected");
		// The current file name is kept before the content is closed.
		latestFile = ContentReader.getInstance().getFileName();
		// Setting ignoreNewIntents makes any later onNewIntent stop before it opens a product.
		ignoreNewIntents = true;
		taskManager.cancelTasks();
		ContentReader.getInstance().close();

		try {
			if (lastReadAlertDialog != null && lastReadAlertDialog.isShowing()){
				lastReadAlertDialog.dismiss();
			}
			if (pages != null && curPageIndex >= 0 && curPageIndex < pages.size()) {
				Page curPage = pages.get(orientation == Configuration.ORIENTATION_PORTRAIT ? curPageIndex : curPageIndex);
				LRP.saveLastReadPoint(curPage.getPageNumber(), bookDna, ean, this);
			}
			super.onDestroy();
			if (mRDGEApp != null) {
				mRDGEApp.closeContent();
				mRDGEApp.onStop();
				mRDGEApp.shutdown();
				mRDGEApp = null;
			}
			finish();
		} catch (Exception e) {
			Log.w("AF/DRP/RDRPCommonActivity", "exception in onUmsConnected :", e);
		}

	}

	@Override
	public IScaleGestureDetector createScaleGestureDetector() {

		return new RDRPScaleGestureDetector(this);
	}
	
	
	public void dialogShowForLastReadConfirmation(int newP, Context context){
		// newP of -1 shows nothing. The dialog, view and click listener are created only once and
		// then reused for each later call.
		if (newP != -1) {
		if (lastReadConfView == null) {
			if (lastReadAlertDialog == null) {
				lastReadAlertDialog = new AlertDialog.Builder(context).create();
			} 
			
			if (lastReadConfView == null) {
				lastReadConfView = new ReaderCommonConfView(context, context.getResources().getString(R.string.last_read_conf_title), "");
			}
			lastReadConfView.getGoButton().setText(context.getResources().getString(R.string.last_read_yes_button_lable));
			lastReadConfView.getCancelButton().setText(context.getResources().getString(R.string.last_read_no_button_lable));
			
			lastReadConfView.setButtonOnclickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int id = v.getId();
					switch (id) {
					case R.id.common_conf_button_go:
							// go to page
							if (handler != null) {
								// The page is read from LRP when the button is clicked, so it is
								// the newest value stored by setNewLRP; the dialog is dismissed
								// after either button.
								handler.sendMessage(handler.obtainMessage(GOTO_PAGE_CMD, LRP.getInstance().getNewLRP()));
							}
						break;
					default:
						break;
					}
					lastReadAlertDialog.dismiss();
					
				}
			});
		}
		
		// The current page number stays 0 when there is no valid current page.
		int currentPageNum = 0;
		if (pages != null && curPageIndex >= 0 && curPageIndex < pages.size()){
			Page curPage = pages.get(orientation == Configuration.ORIENTATION_PORTRAIT ? curPageIndex : curPageIndex);
			if (curPage != null){
				currentPageNum = curPage.getPageNumber();
			}
		}
		
		// Page 0 uses the cover wording. Example: current page 0 and new page 12 give the cover
		// sentence followed by the page sentence formatted with 12.
		String currentPageFormat = context.getResources().getString(currentPageNum == 0 ? R.string.last_read_conf_text_1_cover : R.string.last_read_conf_text_1);
		String newPageFormat = context.getResources().getString(newP == 0 ? R.string.last_read_conf_text_2_cover : R.string.last_read_conf_text_2);
		String bodyText = String.format(currentPageFormat, currentPageNum) + " " + String.format(newPageFormat, newP);
		lastReadConfView.setBodyText(bodyText);
		
		lastReadAlertDialog.show();
		lastReadAlertDialog.setContentView(lastReadConfView);
	}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (lastReadAlertDialog != null && lastReadAlertDialog.isShowing()){
			lastReadAlertDialog.dismiss();
		}
		// false means pausing never sends the sync broadcast.
		stopReader(false);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Clearing the flag lets readLastReadingPoint check the stored position again after each
		// resume.
		LRP.getInstance().setLRPChecked(false);		
	}
	
	@Override
	public void readLastReadingPoint(){
		Log.i("AF/DRP/RDRPCommonActivity", "load last reading point, bookDna: " + bookDna + " ean: " + ean + " isLRPChecked: "+LRP.getInstance().isLRPChecked());
		// The stored position is read only for bookDna 0 or 1; an in-store sample opens at the
		// first page. The flag is set either way, so each check runs at most once.
		if (!LRP.getInstance().isLRPChecked() && (bookDna == 0 || bookDna == 1)) {
			LRP.getInstance().loadOtherLRP(curPageIndex, ean, this, handler, GOTO_LRP);
		} else if (!LRP.getInstance().isLRPChecked()) {
			handler.obtainMessage(GOTO_LRP, Integer.valueOf(0)).sendToTarget();
		}
		LRP.getInstance().setLRPChecked(true);
	}
	
	private BroadcastReceiver lrpReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// A reply for a different ean is ignored; a reply with no ean is accepted.
				String otherLRP = intent.getExtras().getString("com.bn.intent.extra.getreadposition.value");
				String otherLRP_ean= intent.getExtras().getString("com.bn.intent.extra.getreadposition.ean");
				
				Log.w("AF/DRP/RDRPCommonActivity", "EXTRA_BN_GET_READPOSITION_VALUE: " + otherLRP + "EXTRA_BN_GET_READPOSITION_EAN: " + otherLRP_ean);
				
				if (otherLRP_ean != null && !otherLRP_ean.equals(ean)) {
					Log.w("AF/DRP/RDRPCommonActivity", "This book is already closed... ignore lrp returned from server.");
					return;
				}
				
				if (otherLRP != null  && handler != null) {
					
					// A value that is not a number stays -1 and is dropped.
					int newP = -1;
					try{
						newP = Integer.parseInt(otherLRP);
					}catch(Exception e){
						// not a number: stays -1
					}
					// A value equal to the pending newLRP is ignored, so the same page is not
					// offered twice.
					if (LRP.getInstance().getNewLRP() != -1 && LRP.getInstance().getNewLRP() == newP){
						Log.w("AF/DRP/RDRPCommonActivity", "Received old LRP");
						return;
					}
					
					if (newP != -1 && newP >= 0){
						handler.sendMessage(handler.obtainMessage(OTHER_LRP_CHECK_CMD, newP));
					}
				}
			} catch (Exception e) {
				Log.e("AF/DRP/RDRPCommonActivity", "lrpReceiver, failed", e);
			}
		}
	};
	
	
	@Override
	protected void handleUIMessage(Message msg) {
		switch (msg.what) {
		case OTHER_LRP_CHECK_CMD:
			// msg.obj is the boxed int sent by lrpReceiver.
			int newP = ((Integer) msg.obj).intValue();
			if (newP == -1){
				return;
			}
			int oldP = -1;
			if (pages != null && curPageIndex >= 0 && curPageIndex < pages.size()) {
				Page curPage = pages.get(orientation == Configuration.ORIENTATION_PORTRAIT ? curPageIndex : curPageIndex);
				oldP = curPage.getPageNumber();
			}
			// The user is asked only when the page differs or there is no current page. Example:
			// on page 5, a reply of 5 does nothing; a reply of 12 stores 12 and opens the dialog.
			if (oldP != newP || oldP == -1) {
				LRP.getInstance().setNewLRP(newP);
				dialogShowForLastReadConfirmation(newP, RDRPReaderActivity.this);
			}
			break;
		case GOTO_LRP:
			int newPage = ((Integer) msg.obj).intValue();

			// Negative pages are raised to 0, the first page.
			if (newPage < 0){
				newPage = 0;
			}
			
			LRP.getInstance().setNewLRP(newPage);
			if (handler != null) {
					Log.d("AF/DRP/RDRPCommonActivity","got LRP, sending goto page: " + newPage);
					
					// go to page
					Message gotoMsg = handler.obtainMessage(GOTO_PAGE_CMD, Integer.valueOf(newPage));
					// arg1 is 1 here, while the dialog's go button sends GOTO_PAGE_CMD with arg1
					// left at 0, so the two jumps can be told apart.
					gotoMsg.arg1 = 1;
					gotoMsg.sendToTarget();
			}
		
			break;
		default:
			break;
		}
	}
}
