package com.bn.nook.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.bn.nook.model.product.Products;
import com.bravo.util.AdobeNativeInterface;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ReaderUtils {

	/**
	 * Carries one of the OPEN_STATUS_* codes so loadBook can tell an unlock failure from other
	 * open errors.
	 */
	public static class CannotOpenBookException extends RuntimeException {
		private final int mStatus;

		public CannotOpenBookException(int status) {
			super();
			mStatus = status;
		}

		public int getStatus() {
			return mStatus;
		}
	}

	/**
	 * Holds recently opened epib paths, one per line. Each entry names an extracted folder under
	 * /data/books/ via getEpibName.
	 */
	private static final String EPIB_LAUNCH_LOG_FILE_PATH = "/data/logs/epib_open_history.log";

	private ReaderUtils() {
	}

	private static String TAG = ReaderUtils.class.getSimpleName();

	private static final String LAUNCHER_TYPE_AMV = "afs";
	public static final String LAUNCHER_TYPE_WWREADER_BNWWS = "bnwws";
	public static final String LAUNCHER_TYPE_WWREADER_OFIP = "ofip";

	// file URI prefix
	private static final String FILE_URI_PREFIX = "file://";

	// pattern to check drp file name
	private static final Pattern PATTERN_FILE_NAME_DRP = Pattern.compile(".+[-_]drp.*\\.epub", Pattern.CASE_INSENSITIVE);

	// pattern to check epib file name
	private static final Pattern PATTERN_FILE_NAME_EPIB = Pattern.compile(".+[-_]epib.*\\.epub", Pattern.CASE_INSENSITIVE);

	// file extensions
	private static final String FILE_EXT_EPUB = "epub";
	private static final String FILE_EXT_CBZ = "cbz";
	private static final String FILE_EXT_VPUB = "vpub";
	private static final String FILE_EXT_PDF = "pdf";
	private static final String FILE_EXT_DOC = "doc";
	private static final String FILE_EXT_XLS = "xls";
	private static final String FILE_EXT_PPT = "ppt";
	private static final String FILE_EXT_PPS = "pps";
	private static final String FILE_EXT_DOCX = "docx";
	private static final String FILE_EXT_XLSX = "xlsx";
	private static final String FILE_EXT_PPTX = "pptx";
	private static final String FILE_EXT_PPSX = "ppsx";
	private static final String FILE_EXT_DOCM = "docm";
	private static final String FILE_EXT_XLSM = "xlsm";
	private static final String FILE_EXT_PPTM = "pptm";
	private static final String FILE_EXT_PPSM = "ppsm";
	private static final String FILE_EXT_DOT = "dot";
	private static final String FILE_EXT_XLT = "xlt";
	private static final String FILE_EXT_POT = "pot";
	private static final String FILE_EXT_DOTX = "dotx";
	private static final String FILE_EXT_XLTX = "xltx";
	private static final String FILE_EXT_POTX = "potx";
	private static final String FILE_EXT_DOTM = "dotm";
	private static final String FILE_EXT_XLTM = "xltm";
	private static final String FILE_EXT_POTM = "potm";
	private static final String FILE_EXT_TXT = "txt";
	private static final String FILE_EXT_HTM = "htm";
	private static final String FILE_EXT_HTML = "html";
	private static final String FILE_EXT_XHTML = "xhtml";
	private static final String FILE_EXT_JPG = "jpg";
	private static final String FILE_EXT_JPEG = "jpeg";
	private static final String FILE_EXT_PNG = "png";
	private static final String FILE_EXT_GIF = "gif";
	private static final String FILE_EXT_BMP = "bmp";
	private static final String FILE_EXT_MID = "mid";
	private static final String FILE_EXT_MIDI = "midi";
	private static final String FILE_EXT_MP3 = "mp3";
	private static final String FILE_EXT_M4A = "m4a";
	private static final String FILE_EXT_WAV = "wav";
	private static final String FILE_EXT_AAC = "aac";
	private static final String FILE_EXT_AMR = "amr";
	private static final String FILE_EXT_MP4 = "mp4";
	private static final String FILE_EXT_M4V = "m4v";
	private static final String FILE_EXT_3GP = "3gp";
	private static final String FILE_EXT_3G2 = "3g2";
	private static final String FILE_EXT_OGG = "ogg";
	private static final String FILE_EXT_DRP = "drp";
	private static final String FILE_EXT_EPIB = "epib";

	// mime types
	private static final String MIME_TYPE_EPUB = "application/epub";
	private static final String MIME_TYPE_CBZ = "application/cbz";
	private static final String MIME_TYPE_VPUB = "application/vpub";
	private static final String MIME_TYPE_PDF = "application/pdf";
	private static final String MIME_TYPE_DOC = "application/msword";
	private static final String MIME_TYPE_XLS = "application/vnd.ms-excel";
	private static final String MIME_TYPE_PPT = "application/vnd.ms-powerpoint";
	private static final String MIME_TYPE_PPS = "application/vnd.ms-powerpoint";
	private static final String MIME_TYPE_DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
	private static final String MIME_TYPE_XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
	private static final String MIME_TYPE_PPTX = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
	private static final String MIME_TYPE_PPSX = "application/vnd.openxmlformats-officedocument.presentationml.slideshow";
	private static final String MIME_TYPE_DOCM = "application/vnd.ms-word.document.macroenabled.12";
	private static final String MIME_TYPE_XLSM = "application/vnd.ms-excel.sheet.macroenabled.12";
	private static final String MIME_TYPE_PPTM = "application/vnd.ms-powerpoint.presentation.macroenabled.12";
	private static final String MIME_TYPE_PPSM = "application/vnd.ms-powerpoint.slideshow.macroenabled.12";
	private static final String MIME_TYPE_DOT = "application/msword";
	private static final String MIME_TYPE_XLT = "application/vnd.ms-excel";
	private static final String MIME_TYPE_POT = "application/vnd.ms-powerpoint";
	private static final String MIME_TYPE_DOTX = "application/vnd.openxmlformats-officedocument.wordprocessingml.template";
	private static final String MIME_TYPE_XLTX = "application/vnd.openxmlformats-officedocument.spreadsheetml.template";
	private static final String MIME_TYPE_POTX = "application/vnd.openxmlformats-officedocument.presentationml.template";
	private static final String MIME_TYPE_DOTM = "application/vnd.ms-word.template.macroenabled.12";
	private static final String MIME_TYPE_XLTM = "application/vnd.ms-excel.template.macroenabled.12";
	private static final String MIME_TYPE_POTM = "application/vnd.ms-powerpoint.template.macroenabled.12";
	private static final String MIME_TYPE_TXT = "text/plain";
	private static final String MIME_TYPE_HTM = "text/html";
	private static final String MIME_TYPE_HTML = "text/html";
	private static final String MIME_TYPE_XHTML = "application/xhtml+xml";
	private static final String MIME_TYPE_JPG = "image/jpeg";
	private static final String MIME_TYPE_JPEG = "image/jpeg";
	private static final String MIME_TYPE_PNG = "image/png";
	private static final String MIME_TYPE_GIF = "image/gif";
	private static final String MIME_TYPE_BMP = "image/bmp";
	private static final String MIME_TYPE_MID = "audio/mid";
	private static final String MIME_TYPE_MIDI = "audio/mid";
	private static final String MIME_TYPE_MP3 = "audio/mpeg";
	private static final String MIME_TYPE_M4A = "audio/mp4";
	private static final String MIME_TYPE_WAV = "audio/x-wav";
	private static final String MIME_TYPE_AAC = "audio/x-aac";
	private static final String MIME_TYPE_AMR = "audio/amr";
	private static final String MIME_TYPE_MP4 = "video/mp4";
	private static final String MIME_TYPE_M4V = "video/mp4";
	private static final String MIME_TYPE_3GP = "video/3gpp";
	private static final String MIME_TYPE_3G2 = "video/3gpp2";
	private static final String MIME_TYPE_OGG = "video/ogg";
	private static final String MIME_TYPE_DRP = "application/drp";
	private static final String MIME_TYPE_EPIB = "application/epib";
	private static final String MIME_TYPE_WWREADER = "application/ofip";
	private static final String MIME_TYPE_AMV = "application/amv";

	private static final HashMap<String, String> fileExtVsMimeType = new HashMap<String, String>(10);
	private static final HashMap<String, String> launcherTypeVsMimeType = new HashMap<String, String>(10);
	private static final HashMap<String, String> fileMimeTypeVsExt = new HashMap<String, String>(10);
	// not right approach to store intent since the objects will be held in
	// memory.
	private static SparseArray<Intent> lastIntents = new SparseArray<Intent>();

	/**
	 * Quick office package name.
	 */
	private static final String QUICK_OFFICE_PACKAGE_NAME = "com.bn.nook.reader";

	/**
	 * Quick Office start activity for result constant.
	 */
	public static final int QUICK_OFFICE_ON_ACTIVITY_RESULT = 975000;

	/**
	 * Negative result codes returned from an office launch. Any of them makes onActivityResult
	 * retry the stored intent with the EPUB reader.
	 */
	private static class QUICK_OFFICE_ERROR_CODES {
		public static final int BAD_CATALOG = -10001;
		public static final int DAMAGED_FILE = -10002;
		public static final int OPEN_FILE = -10003;
		public static final int OPEN_UKNOWN = -10004;
		public static final int OUT_OF_MEMORY = -10005;
		public static final int PASSWORD_NOT_SUPPORTED = -10006;
	}

	/**
	 * Quick office entry class name.
	 */
	private static final String QUICK_OFFICE_ENTRY_NAME = "com.qo.android.quickoffice.QuickofficeDispatcher";

	/**
	 * EPUB Reader package name.
	 */
	private static final String EPUB_READER_PACKAGE_NAME = "com.bn.nook.reader.activities";

	/**
	 * EPUB Reader entry class name.
	 */
	private static final String EPUB_READER_ENTRY_NAME = "com.bn.nook.reader.activities.ReaderActivity";

	static {
		// populate file extension vs mime type map
		fileExtVsMimeType.put(FILE_EXT_EPUB, MIME_TYPE_EPUB);
		fileExtVsMimeType.put(FILE_EXT_CBZ, MIME_TYPE_CBZ);
		fileExtVsMimeType.put(FILE_EXT_VPUB, MIME_TYPE_VPUB);
		fileExtVsMimeType.put(FILE_EXT_PDF, MIME_TYPE_PDF);
		fileExtVsMimeType.put(FILE_EXT_DOC, MIME_TYPE_DOC);
		fileExtVsMimeType.put(FILE_EXT_XLS, MIME_TYPE_XLS);
		fileExtVsMimeType.put(FILE_EXT_PPT, MIME_TYPE_PPT);
		fileExtVsMimeType.put(FILE_EXT_PPS, MIME_TYPE_PPS);
		fileExtVsMimeType.put(FILE_EXT_DOCX, MIME_TYPE_DOCX);
		fileExtVsMimeType.put(FILE_EXT_XLSX, MIME_TYPE_XLSX);
		fileExtVsMimeType.put(FILE_EXT_PPTX, MIME_TYPE_PPTX);
		fileExtVsMimeType.put(FILE_EXT_PPSX, MIME_TYPE_PPSX);
		fileExtVsMimeType.put(FILE_EXT_DOCM, MIME_TYPE_DOCM);
		fileExtVsMimeType.put(FILE_EXT_XLSM, MIME_TYPE_XLSM);
		fileExtVsMimeType.put(FILE_EXT_PPTM, MIME_TYPE_PPTM);
		fileExtVsMimeType.put(FILE_EXT_PPSM, MIME_TYPE_PPSM);
		fileExtVsMimeType.put(FILE_EXT_DOT, MIME_TYPE_DOT);
		fileExtVsMimeType.put(FILE_EXT_XLT, MIME_TYPE_XLT);
		fileExtVsMimeType.put(FILE_EXT_POT, MIME_TYPE_POT);
		fileExtVsMimeType.put(FILE_EXT_DOTX, MIME_TYPE_DOTX);
		fileExtVsMimeType.put(FILE_EXT_XLTX, MIME_TYPE_XLTX);
		fileExtVsMimeType.put(FILE_EXT_POTX, MIME_TYPE_POTX);
		fileExtVsMimeType.put(FILE_EXT_DOTM, MIME_TYPE_DOTM);
		fileExtVsMimeType.put(FILE_EXT_XLTM, MIME_TYPE_XLTM);
		fileExtVsMimeType.put(FILE_EXT_POTM, MIME_TYPE_POTM);
		fileExtVsMimeType.put(FILE_EXT_TXT, MIME_TYPE_TXT);
		fileExtVsMimeType.put(FILE_EXT_HTM, MIME_TYPE_HTM);
		fileExtVsMimeType.put(FILE_EXT_HTML, MIME_TYPE_HTML);
		fileExtVsMimeType.put(FILE_EXT_XHTML, MIME_TYPE_XHTML);
		fileExtVsMimeType.put(FILE_EXT_JPG, MIME_TYPE_JPG);
		fileExtVsMimeType.put(FILE_EXT_JPEG, MIME_TYPE_JPEG);
		fileExtVsMimeType.put(FILE_EXT_PNG, MIME_TYPE_PNG);
		fileExtVsMimeType.put(FILE_EXT_GIF, MIME_TYPE_GIF);
		fileExtVsMimeType.put(FILE_EXT_BMP, MIME_TYPE_BMP);
		fileExtVsMimeType.put(FILE_EXT_MID, MIME_TYPE_MID);
		fileExtVsMimeType.put(FILE_EXT_MIDI, MIME_TYPE_MIDI);
		fileExtVsMimeType.put(FILE_EXT_MP3, MIME_TYPE_MP3);
		fileExtVsMimeType.put(FILE_EXT_M4A, MIME_TYPE_M4A);
		fileExtVsMimeType.put(FILE_EXT_WAV, MIME_TYPE_WAV);
		fileExtVsMimeType.put(FILE_EXT_AAC, MIME_TYPE_AAC);
		fileExtVsMimeType.put(FILE_EXT_AMR, MIME_TYPE_AMR);
		fileExtVsMimeType.put(FILE_EXT_MP4, MIME_TYPE_MP4);
		fileExtVsMimeType.put(FILE_EXT_M4V, MIME_TYPE_M4V);
		fileExtVsMimeType.put(FILE_EXT_3GP, MIME_TYPE_3GP);
		fileExtVsMimeType.put(FILE_EXT_3G2, MIME_TYPE_3G2);
		fileExtVsMimeType.put(FILE_EXT_OGG, MIME_TYPE_OGG);
		fileExtVsMimeType.put(FILE_EXT_CBZ, MIME_TYPE_CBZ);

		// populate mime type vs file extension map
		fileMimeTypeVsExt.put(MIME_TYPE_EPUB, FILE_EXT_EPUB);
		fileMimeTypeVsExt.put(MIME_TYPE_CBZ, FILE_EXT_CBZ);
		fileMimeTypeVsExt.put(MIME_TYPE_VPUB, FILE_EXT_VPUB);
		fileMimeTypeVsExt.put(MIME_TYPE_PDF, FILE_EXT_PDF);
		fileMimeTypeVsExt.put(MIME_TYPE_DOC, FILE_EXT_DOC);
		fileMimeTypeVsExt.put(MIME_TYPE_XLS, FILE_EXT_XLS);
		fileMimeTypeVsExt.put(MIME_TYPE_PPT, FILE_EXT_PPT);
		fileMimeTypeVsExt.put(MIME_TYPE_PPS, FILE_EXT_PPS);
		fileMimeTypeVsExt.put(MIME_TYPE_DOCX, FILE_EXT_DOCX);
		fileMimeTypeVsExt.put(MIME_TYPE_XLSX, FILE_EXT_XLSX);
		fileMimeTypeVsExt.put(MIME_TYPE_PPTX, FILE_EXT_PPTX);
		fileMimeTypeVsExt.put(MIME_TYPE_PPSX, FILE_EXT_PPSX);
		fileMimeTypeVsExt.put(MIME_TYPE_DOCM, FILE_EXT_DOCM);
		fileMimeTypeVsExt.put(MIME_TYPE_XLSM, FILE_EXT_XLSM);
		fileMimeTypeVsExt.put(MIME_TYPE_PPTM, FILE_EXT_PPTM);
		fileMimeTypeVsExt.put(MIME_TYPE_PPSM, FILE_EXT_PPSM);
		// Several MIME types repeat in this map, and a later put replaces an earlier one. As a
		// result, getExtensionByMimeType returns xlt for the Excel type and pot for the PowerPoint
		// type. It also returns html, jpg, midi and m4v. The Word type
		// still maps to doc because dot is not added here.
		fileMimeTypeVsExt.put(MIME_TYPE_XLT, FILE_EXT_XLT);
		fileMimeTypeVsExt.put(MIME_TYPE_POT, FILE_EXT_POT);
		fileMimeTypeVsExt.put(MIME_TYPE_DOTX, FILE_EXT_DOTX);
		fileMimeTypeVsExt.put(MIME_TYPE_XLTX, FILE_EXT_XLTX);
		fileMimeTypeVsExt.put(MIME_TYPE_POTX, FILE_EXT_POTX);
		fileMimeTypeVsExt.put(MIME_TYPE_DOTM, FILE_EXT_DOTM);
		fileMimeTypeVsExt.put(MIME_TYPE_XLTM, FILE_EXT_XLTM);
		fileMimeTypeVsExt.put(MIME_TYPE_POTM, FILE_EXT_POTM);
		fileMimeTypeVsExt.put(MIME_TYPE_TXT, FILE_EXT_TXT);
		fileMimeTypeVsExt.put(MIME_TYPE_HTM, FILE_EXT_HTM);
		fileMimeTypeVsExt.put(MIME_TYPE_HTML, FILE_EXT_HTML);
		fileMimeTypeVsExt.put(MIME_TYPE_XHTML, FILE_EXT_XHTML);
		fileMimeTypeVsExt.put(MIME_TYPE_JPEG, FILE_EXT_JPEG);
		fileMimeTypeVsExt.put(MIME_TYPE_JPG, FILE_EXT_JPG);
		fileMimeTypeVsExt.put(MIME_TYPE_PNG, FILE_EXT_PNG);
		fileMimeTypeVsExt.put(MIME_TYPE_GIF, FILE_EXT_GIF);
		fileMimeTypeVsExt.put(MIME_TYPE_BMP, FILE_EXT_BMP);
		fileMimeTypeVsExt.put(MIME_TYPE_MID, FILE_EXT_MID);
		fileMimeTypeVsExt.put(MIME_TYPE_MIDI, FILE_EXT_MIDI);
		fileMimeTypeVsExt.put(MIME_TYPE_MP3, FILE_EXT_MP3);
		fileMimeTypeVsExt.put(MIME_TYPE_M4A, FILE_EXT_M4A);
		fileMimeTypeVsExt.put(MIME_TYPE_WAV, FILE_EXT_WAV);
		fileMimeTypeVsExt.put(MIME_TYPE_AAC, FILE_EXT_AAC);
		fileMimeTypeVsExt.put(MIME_TYPE_AMR, FILE_EXT_AMR);
		fileMimeTypeVsExt.put(MIME_TYPE_MP4, FILE_EXT_MP4);
		fileMimeTypeVsExt.put(MIME_TYPE_M4V, FILE_EXT_M4V);
		fileMimeTypeVsExt.put(MIME_TYPE_3GP, FILE_EXT_3GP);
		fileMimeTypeVsExt.put(MIME_TYPE_3G2, FILE_EXT_3G2);
		fileMimeTypeVsExt.put(MIME_TYPE_OGG, FILE_EXT_OGG);

		// populate launcher type vs mime type map
		launcherTypeVsMimeType.put(FILE_EXT_DRP, MIME_TYPE_DRP);
		launcherTypeVsMimeType.put(FILE_EXT_CBZ, MIME_TYPE_CBZ);
		launcherTypeVsMimeType.put(FILE_EXT_EPIB, MIME_TYPE_EPIB);
		launcherTypeVsMimeType.put(FILE_EXT_EPUB, MIME_TYPE_EPUB);
		launcherTypeVsMimeType.put(FILE_EXT_VPUB, MIME_TYPE_VPUB);
		// Both WoodWing launcher types map to the same MIME type, and so to launchWWReader.
		launcherTypeVsMimeType.put(LAUNCHER_TYPE_WWREADER_BNWWS, MIME_TYPE_WWREADER);
		launcherTypeVsMimeType.put(LAUNCHER_TYPE_WWREADER_OFIP, MIME_TYPE_WWREADER);
		launcherTypeVsMimeType.put(LAUNCHER_TYPE_AMV, MIME_TYPE_AMV);
	}

	/**
	 * <p>
	 * Launch a in-store title. This method should be used only to launch
	 * in-store titles. Other types of titles must use
	 * <code>launchReader(Context, String, String, boolean)<code>.
	 * </p>
	 *
	 * <p>
	 * If the launch is successful, the "com.bn.nook.launch.READING" broadcast
	 * message is sent.
	 * </p>
	 *
	 * @param context
	 * @param ean
	 * @param filePath
	 * @param readMinutes
	 *            The in-store reading time in minutes; it is passed on to the
	 *            reader in seconds.
	 * @param author
	 *            May be <code>null</code>
	 * @param title
	 *            May be <code>null</code>
	 * @param inStoreDatePublished
	 *            0 if not available
	 * @throws IllegalArgumentException
	 *             If an invalid argument is specified
	 */
	public static void launchReaderInStore(Context context, String ean, String filePath, final long readMinutes, String author, String title, long inStoreDatePublished)
			throws IllegalArgumentException {
		if (null == filePath || filePath.length() == 0) {
			throw new IllegalArgumentException("File path is null or empty");
		}
		if (!new File(filePath).exists()) {
			throw new IllegalArgumentException("File missing " + filePath);
		}
		Bundle extras = new Bundle();
		extras.putString("product_details_ean", ean);
		extras.putBoolean("product_details_is_purchasable", true);
		// Minutes are converted to seconds: readMinutes 5 becomes 300.
		extras.putLong("com.bn.intent.extra.instore.read.seconds", 60 * readMinutes);
		Log.d(TAG, "READ SECONDS: " + 60 * readMinutes);
		// No launcher type is passed, so the MIME type comes from the file path alone. fromHome is
		// always false here.
		doLaunchReader(context, extras, ean, filePath, null, true, author, title, inStoreDatePublished, false);
	}

	/**
	 * Launch a non-store title
	 *
	 * @param context
	 * @param ean
	 * @param filePath
	 * @param fromHome
	 *            <code>true</code> if the launch is made from the home screen,
	 *            else <code>false</code>
	 * @throws IllegalArgumentException
	 */
	public static void launchReader(Context context, String ean, String filePath, boolean fromHome) throws IllegalArgumentException {
		launchReader(context, ean, filePath, 0, null, null, fromHome);
	}

	/**
	 * Launch a non-store title
	 *
	 * @param context
	 * @param ean
	 * @param filePath
	 * @param isPurchasable
	 *            Whether the title is purchasable or not
	 * @param fromHome
	 *            <code>true</code> if the launch is made from the home screen,
	 *            else <code>false</code>
	 * @throws IllegalArgumentException
	 */
	public static void launchReader(Context context, String ean, String filePath, boolean isPurchasable, boolean fromHome) throws IllegalArgumentException {
		launchReader(context, ean, filePath, 0, null, null, isPurchasable, fromHome);
	}

	/**
	 * Launch a non-store title
	 *
	 * @param context
	 * @param ean
	 * @param filePath
	 * @param productType
	 *            The product type.
	 * @param launcherType
	 *            The launcher type indicating the type of the file, may be
	 *            <code>null</code>.
	 * @param coverImageUri
	 * @param fromHome
	 *            <code>true</code> if the launch is made from the home screen,
	 *            else <code>false</code>
	 * @throws IllegalArgumentException
	 */
	public static void launchReader(Context context, String ean, String filePath, int productType, String launcherType, String coverImageUri, boolean fromHome)
			throws IllegalArgumentException {
		launchReader(context, ean, filePath, productType, launcherType, coverImageUri, false, fromHome);
	}

	/**
	 * Launch a title
	 *
	 * @param context
	 * @param ean
	 * @param filePath
	 * @param productType
	 *            The product type.
	 * @param launcherType
	 *            The launcher type indicating the type of the file, may be
	 *            <code>null</code>.
	 * @param coverImageUri
	 * @param isPurchasable
	 *            Whether the title is purchasable or not
	 * @param fromHome
	 *            <code>true</code> if the launch is made from the home screen,
	 *            else <code>false</code>
	 * @throws IllegalArgumentException
	 */
	public static void launchReader(Context context, String ean, String filePath, int productType, String launcherType, String coverImageUri, boolean isPurchasable,
			boolean fromHome) throws IllegalArgumentException {
		// Both checks run before the MIME lookup, so a missing file fails even if its type is
		// known.
		if (filePath == null || filePath.length() == 0) {
			throw new IllegalArgumentException("File path is null or empty");
		}
		if (!new File(filePath).exists()) {
			throw new IllegalArgumentException("File missing " + filePath);
		}
		Bundle extras = new Bundle();
		extras.putString("product_details_ean", ean);
		extras.putInt("product_details_type", productType);
		extras.putBoolean("product_details_is_purchasable", isPurchasable);
		extras.putString("product_details_thumbnail_url", coverImageUri);
		doLaunchReader(context, extras, ean, filePath, launcherType, false, null, null, 0, fromHome);
	}

	/**
	 * Whether the supplied file is in a supported format.
	 *
	 * @param filePath
	 * @return
	 */
	public static boolean isSupportedFormat(String filePath) {
		return getMimeType(filePath) != null;
	}

	public static String getMimeType(String filePath) {
		String mimeType = null;
		// Name patterns run before the extension lookup because drp and epib books end in .epub
		// and would otherwise get MIME_TYPE_EPUB. For example, "/books/title_drp.epub" yields
		// application/drp. filePath must not be null. The two directory checks touch the
		// filesystem.
		if (PATTERN_FILE_NAME_DRP.matcher(filePath).matches()) {
			mimeType = MIME_TYPE_DRP;
		} else if (PATTERN_FILE_NAME_EPIB.matcher(filePath).matches()) {
			mimeType = MIME_TYPE_EPIB;
		} else if (isWoodWingMagazineDirectory(filePath)) {
			mimeType = MIME_TYPE_WWREADER;
		} else if (isAdobeMagazineDirectory(filePath)) {
			mimeType = MIME_TYPE_AMV;
		} else {
			// The extension is lowercased first, so "BOOK.PDF" maps to application/pdf. A path
			// with no known extension yields null, which callers treat as unsupported.
			String fileExt = FileUtils.getFileExtension(filePath);
			mimeType = fileExt != null ? fileExtVsMimeType.get(fileExt.toLowerCase()) : null;
		}

		return mimeType;
	}

	/**
	 * <p>
	 * Helper method to launch all types of titles. This method should not be
	 * used directly.
	 * </p>
	 *
	 * @param context
	 * @param extras
	 *            Information about the file as {@link Intent} extra.
	 * @param ean
	 * @param filePath
	 * @param launcherType
	 *            Used to determine the mime type of the file; if it is
	 *            <code>null</code> or unknown, the file path is checked.
	 * @param isInStore
	 *            <code>true</code> if it is an in-store book.
	 * @param author
	 *            May be <code>null</code> if it is not an in-store book
	 * @param title
	 *            May be <code>null</code> if it is not an in-store book
	 * @param inStoreDatePublished
	 *            0 if not available
	 * @param isLaunchedFromHome
	 *            <code>true</code> if launches from home.
	 */
	private static void doLaunchReader(final Context context, final Bundle extras, final String ean, final String filePath, final String launcherType,
			final boolean isInStore, final String author, final String title, final long inStoreDatePublished, final boolean isLaunchedFromHome) {
		String mimeType = null;
		// A known launcher type wins over the file name. A null or unknown one falls back to
		// getMimeType.
		if (null != launcherType) {
			mimeType = launcherTypeVsMimeType.get(launcherType);
			Log.d(TAG, "Obtained mime type " + mimeType + " for launcher type " + launcherType);
		}

		if (null == mimeType) {
			mimeType = getMimeType(filePath);
		}

		// if we still don't have mime type then something is wrong
		if (mimeType == null) {
			Log.w(TAG, "File with unsupported MIME type: " + filePath);
			throw new IllegalArgumentException("File with unsupported MIME type: " + filePath);
		} else if (MIME_TYPE_EPIB.equals(mimeType)) {

			Log.d(TAG, "Launching Epib reader with " + filePath);
			// Epib books are prepared on a worker thread because doLaunchEpibReader reads zips and
			// runs the native open. The READING broadcast below is sent right away, before this
			// task finishes.
			AsyncTask<Void, Void, Void> taskLaunchEpibReader = new AsyncTask<Void, Void, Void>() {

				ProgressDialog progressDlg = null;

				@Override
				protected void onPreExecute() {
					// ProgressDialog needs an Activity window, so other contexts get no dialog.
					if (context instanceof Activity) {
						Log.v(TAG, "Showing progress dialog");
						progressDlg = ProgressDialog.show(context, "", "Opening book ...", true, false);
					} else {
						Log.v(TAG, "Not showing progress dialog because context is not an Activity");
					}
				}

				@Override
				protected Void doInBackground(Void... params) {
					// Exceptions are caught so onPostExecute always runs and dismisses the dialog.
					try {
						doLaunchEpibReader(context, filePath);
					} catch (Exception e) {
						Log.e(TAG, "Error launching the Epib reader", e);
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					if (null != progressDlg && progressDlg.isShowing()) {
						Log.v(TAG, "Dismissing progress dialog");
						try {
							progressDlg.dismiss();
						} catch (Throwable t) {
							// do nothing
						}
					}
				}
			};

			taskLaunchEpibReader.execute();
		} else if (MIME_TYPE_WWREADER.equals(mimeType)) {
			Log.d(TAG, "Launching WWReader with " + filePath);
			launchWWReader(context, ean, filePath, 0);
		} else if (MIME_TYPE_AMV.equals(mimeType)) {
			Log.d(TAG, "Launching Adobe Magazine Viewer with " + filePath);
			launchAdobeMagazineViewer(context, ean, filePath);
		} else {
			Log.d(TAG, "Launching Reader with " + filePath);
			final Intent intent = new Intent(Intent.ACTION_VIEW);

			// Setting specific class name if pdf file.
			if (MIME_TYPE_PDF.equals(mimeType)) {
				// PDFs go straight to the EPUB reader activity rather than to whatever handler the
				// system would choose.
				intent.setClassName(EPUB_READER_PACKAGE_NAME, EPUB_READER_ENTRY_NAME);
			}

			String uriString = FILE_URI_PREFIX + filePath;

			// video files get an encoded uri
			if (!TextUtils.isEmpty(mimeType) && mimeType.startsWith("video")) {
				uriString = FILE_URI_PREFIX + Uri.encode(filePath, "/");
			}

			intent.setDataAndType(Uri.parse(uriString), mimeType);
			// launch in a new task
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// NEW_TASK lets a non-Activity context start the reader. CLEAR_TOP with SINGLE_TOP
			// reuses a running instance.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtras(extras);
			Log.d(TAG, "Intent fired at time ####################### " + System.currentTimeMillis());
			context.startActivity(intent);
		}

		// Send Last Accessed Broadcast
		final Intent broadcast = new Intent("com.bn.nook.launch.READING");
		broadcast.setDataAndType(Uri.parse(filePath), mimeType);
		broadcast.putExtra("com.bn.nook.launch.READING.inStore", isInStore);
		broadcast.putExtra("com.bn.nook.launch.READING.fromHome", isLaunchedFromHome);

		// Missing keys read as 0. In-store launches therefore report product type 0, and other
		// launches report 0 read seconds.
		if (null != extras) {
			final int productType = extras.getInt("product_details_type");
			broadcast.putExtra("com.bn.nook.launch.READING.productType", productType);

			final long readSeconds = extras.getLong("com.bn.intent.extra.instore.read.seconds");
			broadcast.putExtra("com.bn.intent.extra.instore.read.seconds", readSeconds);
		}

		broadcast.putExtra("com.bn.nook.launch.READING.author", author);
		broadcast.putExtra("com.bn.nook.launch.READING.title", title);
		broadcast.putExtra("com.bn.nook.launch.READING.ean", ean);
		broadcast.putExtra("com.bn.nook.launch.READING.launcherType", launcherType);
		broadcast.putExtra("com.bn.nook.launch.READING.publishDate", inStoreDatePublished);
		context.sendBroadcast(broadcast);

		// if it's an in-store book, don't update the last accessed date
		if (!isInStore) {
			// The database update runs on the shared background thread. A failure is only logged.
			bgHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						Log.d(TAG, "Updating last accessed date for " + filePath);
						int rows = Products.updateLastAccessedDate(context, ean, filePath);
						Log.d(TAG, "Rows updated = " + rows);
					} catch (Exception e) {
						Log.e(TAG, "Failed to update last accessed date for " + filePath, e);
					}
				}
			});
		}
	}

	/**
	 * Strips the directory and the last five characters, taken to be ".epub", then turns dots into
	 * underscores. "/sdcard/My.Book_epib.epub" gives "My_Book_epib". A name shorter than that
	 * throws.
	 */
	private static String getEpibName(String epubFileName) {
		int index = epubFileName.lastIndexOf('/');
		String temp = epubFileName.substring(index + 1, epubFileName.length() - 5);
		return temp.replace('.', '_');
	}

	/**
	 * Single-entry variant in which the log holds only the last opened path. A different path
	 * deletes the previous book's extracted folder before loading; the same path skips loading.
	 * The log is written only when loading returns 0 and is deleted otherwise, so a failed book is
	 * loaded again next time.
	 */
	private static void doLaunchEpibReader_(final Context context, String filePath) {
		boolean isNecessaryToOpenEPIB = true;
		int retCode = -1;

		if (FileUtils.doesFileExist(EPIB_LAUNCH_LOG_FILE_PATH)) {
			try {
				String lastReadBook = FileUtils.readLine(EPIB_LAUNCH_LOG_FILE_PATH);
				Log.d(TAG, "Previously launched Epib: " + lastReadBook);
				if (null != lastReadBook) {
					isNecessaryToOpenEPIB = !lastReadBook.equals(filePath);

					if (isNecessaryToOpenEPIB) {
						String oldXHTMLfolderName = getEpibName(lastReadBook);
						String oldEpibContentFiles = "/data/books/" + oldXHTMLfolderName + "/";
						// Delete old books
						AdobeNativeInterface.deleteEpibContent(oldEpibContentFiles);
					}
				}

			} catch (IOException e) {
				Log.w(TAG, "Failed to read " + EPIB_LAUNCH_LOG_FILE_PATH, e);
			}
		}

		if (isNecessaryToOpenEPIB) {
			Log.d(TAG, "Calling AdobeNativeInterface.openEpib()");

			String strPath = "books/" + getEpibName(filePath) + "/" + getOpfPath(filePath);
			writeConfigFile(strPath);

			retCode = loadBook(context, filePath);
			Log.d(TAG, "AdobeNativeInterface.openEpib() returned " + retCode);
			try {
				Log.d(TAG, "####  FileUtils.writeLines : " + filePath);
				if (retCode == 0) {
					FileUtils.writeLines(EPIB_LAUNCH_LOG_FILE_PATH, false, filePath);
				} else {
					if (FileUtils.doesFileExist(EPIB_LAUNCH_LOG_FILE_PATH)) {
						FileUtils.deleteFile(EPIB_LAUNCH_LOG_FILE_PATH);
					}
				}
			} catch (IOException e) {
				Log.w(TAG, "Failed to update " + EPIB_LAUNCH_LOG_FILE_PATH, e);
			}
		} else {
			retCode = 0;
			Log.d(TAG, "Skipping AdobeNativeInterface.openEpib()");
		}

		if (0 == retCode) {
			// Launch the Fava app
			final Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.setClassName("app.com.book.fava.FavaApp", "app.com.book.fava.FavaApp.AppEntry");
			Log.d(TAG, "Starting activity app.com.book.fava.FavaApp.AppEntry");
			context.startActivity(intent);
		}
	}

	/**
	 * Reads META-INF/container.xml inside the epub and returns the full-path attribute of the
	 * first rootfile tag that has one, such as "OEBPS/content.opf". Returns null when no such
	 * attribute is found or reading fails.
	 */
	private static String getOpfPath(String path) {
		String opfPath = null;
		File file = new File(path);
		ZipFile zipFile = null;
		InputStream in = null;
		try {
			zipFile = new ZipFile(file, ZipFile.OPEN_READ);
		} catch (IOException e1) {
			e1.printStackTrace();
			return null;
		}
		ZipEntry zipEntry = zipFile.getEntry("META-INF/container.xml");
		try {
			if (zipEntry == null)
				return null;
			in = zipFile.getInputStream(zipEntry);

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();

			xpp.setInput(in, null);
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String tagName = xpp.getName();
					if (tagName.equalsIgnoreCase("rootfile")){
						// The namespace is taken from the tag's first attribute, so full-path is
						// found only when it shares that namespace.
						String NamespaceUri = xpp.getAttributeNamespace(0);
						opfPath = xpp.getAttributeValue(NamespaceUri,"full-path");
						if (opfPath != null){
							break;
						}
					}
				}
				eventType = xpp.next();
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} finally {
		    try {
			    if (zipFile != null)
			    	zipFile.close();
			    if (in != null)
				    in.close();
		    } catch (IOException e) {
			    e.printStackTrace();
		    }
		}
		return opfPath;
	}

	/**
	 * Writes /data/books/config.xml for the native reader, splitting strPath at its last '/'.
	 * "books/My_Book/OEBPS/content.opf" gives baseurl "books/My_Book/OEBPS/" and manifesturl
	 * "content.opf". A path with no '/' gives an empty baseurl. I/O errors are ignored.
	 */
	private static void writeConfigFile(String strPath){
		File configFile = new File("/data/books/config.xml");
		// The old file is deleted first because createNewFile returns false when the file exists,
		// and that would skip writing.
		if (configFile.exists()){
			configFile.delete();
		}
		try {
			if (configFile.createNewFile()){
				FileWriter configFileWriter = new FileWriter(configFile);
				configFileWriter.write("<config>\n");
				configFileWriter.write("    <baseurl>");
				int last = strPath.lastIndexOf('/');
				configFileWriter.write(TextUtils.htmlEncode(strPath.substring(0, last+1)));
				configFileWriter.write("</baseurl>\n");
				configFileWriter.write("    <manifesturl>");
				configFileWriter.write(TextUtils.htmlEncode(strPath.substring(last+1)));
				configFileWriter.write("</manifesturl>\n");
				configFileWriter.write("</config>\n");
				configFileWriter.flush();
				configFileWriter.close();
				// Mode 644 lets every user id read the file, not only its owner.
				Runtime.getRuntime().exec("chmod 644 /data/books/config.xml");
			}
		} catch (IOException e) {
		}
	}

	/**
	 * Opens an epib book through the native layer and keeps a small cache of extracted books. The
	 * log file lists up to MAX_EPIB_CACHE_SIZE paths, oldest first. A path that is opened again
	 * moves to the end. A new path that would exceed the limit evicts entry 0 and deletes its
	 * extracted folder under /data/books/; with five entries cached, opening a sixth drops the
	 * first. The Fava app starts only when retCode ends at 0.
	 */
	private static void doLaunchEpibReader(final Context ctx, final String file) {
		int retCode = -1;

		boolean isNecessaryToOpenEPIB = true;
		List<String> lines = null;

		// With no log file yet there is nothing to evict, so the book is loaded and becomes the
		// only entry.
		if (!FileUtils.doesFileExist(EPIB_LAUNCH_LOG_FILE_PATH)) {
			String strPath = "books/" + getEpibName(file) + "/" + getOpfPath(file);
			writeConfigFile(strPath);
			retCode = loadBook(ctx, file);
			lines = new ArrayList<String>();
			lines.add(file);
		} else {
			try {
				int position = -1;
				lines = FileUtils.readLines(EPIB_LAUNCH_LOG_FILE_PATH);
				for (int i = 0; i < lines.size(); i++) {
					// Matching ignores case. If a path appears more than once, position ends at
					// the last match.
					if (lines.get(i).equalsIgnoreCase(file)) {
						isNecessaryToOpenEPIB = false;
						position = i;
					}
				}
				if (isNecessaryToOpenEPIB) {
					if (lines.size() >= MAX_EPIB_CACHE_SIZE) {
						String oldXHTMLfolderName = getEpibName(lines.get(0));
						String oldEpibContentFiles = "/data/books/" + oldXHTMLfolderName + "/";
						lines.remove(0);
						lines.add(file);
						// Delete old books
						AdobeNativeInterface.deleteEpibContent(oldEpibContentFiles);
					} else {
						lines.add(file);
					}
					String strPath = "books/" + getEpibName(file) + "/" + getOpfPath(file);
					writeConfigFile(strPath);
					retCode = loadBook(ctx, file);
				} else {
					// A cached book is not loaded again, but config.xml is still rewritten so it
					// points at this book rather than at the one opened last.
					retCode = 0;
					lines.remove(position);
					lines.add(file);
					String strPath = "books/" + getEpibName(file) + "/" + getOpfPath(file);
					writeConfigFile(strPath);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// The list is written back; a book that failed to load is left out of it, so the next
		// open loads it again.
		try {
			if (0 != retCode && null != lines) {
				lines.remove(file);
			}
			FileUtils.writeToEbibList(EPIB_LAUNCH_LOG_FILE_PATH, false, lines);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (0 == retCode) {
			// Launch the Fava app
			final Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.setClassName("app.com.book.fava.FavaApp", "app.com.book.fava.FavaApp.AppEntry");
			ctx.startActivity(intent);
		}
	}

	private static Handler bgHandler;
	private static String mFile;

	private static Object mContent;
	private static boolean isEncrypted;
	private static int mMaxSleepTime = 250;
	private static int mMaxRetries = 1;
	private static boolean ISBOOKOPEN = false;
	public static final Uri CCHASH_EPUB_CONTENT_URI = Uri.parse("content://cchash/epub");
	private static String mCCHash = null;

	/**
	 * 0 is the success value of openEpib, and -777 and -666 are compared against openEpib results.
	 * 5, 6 and 7 are raised only through CannotOpenBookException in this class. Only 5 leads
	 * loadBook to ask for credentials.
	 */
	private static final int OPEN_STATUS_SUCCESSFUL = 0;
	private static final int OPEN_STATUS_PASSWORD_PROTECTED_BOOK = -777;
	private static final int OPEN_STATUS_FAILED_TO_UNLOCK = 5;
	private static final int OPEN_STATUS_FAILED_UNKNOWN = 6;
	private static final int OPEN_STATUS_BOOK_NOT_FOUND = 7;
	private static final int OPEN_STATUS_PASSHASH_NOT_FOUND = -666;

	static {
		// One background thread for the whole process. All last-accessed updates run on it one at
		// a time, in posting order.
		HandlerThread handlerThread = new HandlerThread(ReaderUtils.class.getSimpleName() + " - BG");
		handlerThread.start();
		bgHandler = new Handler(handlerThread.getLooper());
	}
	/**
	 * Upper bound on entries in the epib log file. Reaching it evicts the oldest book's extracted
	 * content.
	 */
	private static int MAX_EPIB_CACHE_SIZE = 5;

	// returns 1 if the book could not be opened, whatever the reason
	private static int loadBook(Context ctx, String file) {
		// mContent, mFile and isEncrypted are static and shared by every load, so they are reset
		// here. onActivityResult later reloads using the mFile left by this call.
		int retCode = 0;

		// reset state
		mContent = null;
		mFile = null;
		isEncrypted = false;
		mFile = file;

		try {
			getContent(ctx);
			retCode = 0;
		} catch (CannotOpenBookException cobe) {
			cobe.printStackTrace();
			// Only an unlock failure prompts for credentials. ctx must then be an Activity because
			// showUserCredentialDialog casts it. The result comes back to onActivityResult under
			// request code 1001.
			if (cobe.getStatus() == OPEN_STATUS_FAILED_TO_UNLOCK) {
				showUserCredentialDialog(ctx);
			}
			retCode = 1;
		} catch (Exception e) {
			e.printStackTrace();
			retCode = 1;
		}

		return retCode;
	}

	private static void showUserCredentialDialog(Context ctx) {
		final Intent i = new Intent();
		i.setAction("com.encore.intent.action.usercredentials");
		((Activity) ctx).startActivityForResult(i, 1001);

		return;
	}

	/**
	 * Opening is tried first without unlocking. Only if that leaves no content is the zip checked
	 * for META-INF/encryption.xml; when it is present, the stored hashes are applied before a
	 * second open. Synchronized on ReaderUtils, so only one getContent runs at a time.
	 */
	private static synchronized Object getContent(Context ctx) throws CannotOpenBookException {
		if (null == mContent) {
			try {
				// Failures are swallowed here so an encrypted book can still reach the unlock path
				// below.
				mContent = openContent();
			} catch (Exception e) {
				// ignore the exception
			}

			if (null == mContent) {
				boolean encrypted = false;

				if (isProtected()) {
					encrypted = true;

					unlockContent(ctx);
				}

				setEncryptionState(encrypted);

				mContent = openContent();
			}
		}
		return mContent;
	}

	/**
	 * Any zip read error counts as not protected.
	 */
	private static boolean isProtected() {
		boolean isP = false;
		try {
			ZipFile f = new ZipFile(mFile);
			ZipEntry encryptionFile = f.getEntry("META-INF/encryption.xml");
			if (encryptionFile != null) {
				isP = true;
			}
			f.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return isP;
	}

	private static Object openContent() {
		// For an encrypted book the unlock step has already opened it, so open() is skipped and
		// ISBOOKOPEN alone decides the result.
		if (!isEncrypted) {
			// this will throw if the book can't be opened
			open();
		}
		// The returned Object only marks success: it is non-null exactly when ISBOOKOPEN is true.
		return (ISBOOKOPEN == false) ? null : new Object();
	}

	private static void open() {
		int status = openBook();

		// Password statuses end the attempt at once. Any other non-zero status goes through
		// retryOpenFile.
		if (status == OPEN_STATUS_PASSWORD_PROTECTED_BOOK || status == OPEN_STATUS_PASSHASH_NOT_FOUND) {
			throw new CannotOpenBookException(status);
		} else if (status != 0) {
			retryOpenFile();
		}
	}

	private static int openBook() {
		int status = AdobeNativeInterface.openEpib(mFile);

		if (status == OPEN_STATUS_SUCCESSFUL) {
			ISBOOKOPEN = true;
		}
		return status;
	}

	private static void unlockContent(Context ctx) throws CannotOpenBookException {
		Vector<String> hashes = null;

		// read the stored hashes from the CCHASH table
		final Cursor c = ctx.getContentResolver().query(CCHASH_EPUB_CONTENT_URI, null, null, null, null);

		// An empty cursor leaves hashes null, so only mCCHash can still unlock the book.
		if (0 != c.getCount() && c.moveToFirst()) {
			hashes = new Vector<String>();
			while (!c.isAfterLast()) {
				hashes.add(c.getString(c.getColumnIndex("hash")));
				c.moveToNext();
			}
		}
		c.close();

		// if this throws an exception, we didn't unlock correctly and we cannot
		// stand to go further
		boolean didWeUnlock = false;
		if (hashes != null) {
			for (String hash : hashes) {
				try {
					unlockContent(hash);
					didWeUnlock = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// mCCHash is set from the credential screen in onActivityResult. It is tried only when no
		// stored hash worked.
		if (!didWeUnlock && mCCHash != null) {
			try {
				unlockContent(mCCHash);
				didWeUnlock = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// This status makes loadBook show the credential screen.
		if (!didWeUnlock) {
			throw new CannotOpenBookException(OPEN_STATUS_FAILED_TO_UNLOCK);
		}
	}

	private static void retryOpenFile() {
		final boolean hack = true;

		// retrying is disabled: always fail right away
		if (hack) {
			throw new CannotOpenBookException(OPEN_STATUS_FAILED_UNKNOWN);
		}
		File file = new File(mFile);
		int retry = 0;
		boolean bExists = true;
		do {
			try {
				Thread.sleep(mMaxSleepTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			bExists = file.exists();
			if (bExists)
				break;

			retry++;
		} while (!bExists && retry <= mMaxRetries);
		if (!bExists) {
			throw new CannotOpenBookException(OPEN_STATUS_BOOK_NOT_FOUND);
		}

		int status = openBook();
		if (status != 0) {
			throw new CannotOpenBookException(OPEN_STATUS_FAILED_UNKNOWN);
		}
	}

	private static void unlockContent(String hash) throws CannotOpenBookException {
		// Opening is attempted before any hash is set, so a book that already opens leaves the
		// native hash untouched.
		int status = openBook();
		if (status != 0) {

			// A null or empty hash is not passed to setHash, but the second open still runs.
			if ((null != hash) && (hash.length() > 0)) {
				AdobeNativeInterface.setHash(hash);
			}

			status = openBook();
			// Both password statuses are reported as OPEN_STATUS_PASSWORD_PROTECTED_BOOK.
			if (status == OPEN_STATUS_PASSWORD_PROTECTED_BOOK || status == OPEN_STATUS_PASSHASH_NOT_FOUND) {
				throw new CannotOpenBookException(OPEN_STATUS_PASSWORD_PROTECTED_BOOK);
			} else if (status != 0) {
				retryOpenFile();
			}
		}

		if (status == 0) {
			ISBOOKOPEN = true;

		}

	}

	private static void setEncryptionState(boolean encrypted) {
		isEncrypted = encrypted;
	}

	/**
	 * Returns null unless both values are non-null and setPassHash returns 0. In that case the
	 * hash is read back from the native side.
	 */
	private static String getDrmHashFromUserCreds(String uname, String pwd) {
		String hash = null;
		int hashStat = -1;

		if (null != uname && null != pwd) {
			// first set the password
			hashStat = AdobeNativeInterface.setPassHash(uname, pwd);
		}

		if (hashStat == 0) {
			hash = AdobeNativeInterface.getHash();
		}

		return hash;
	}

	// Sequence of events are 1. Launch Encore File 2. If CC add credentials is
	// launched 3. This callback is called
	// 4. If successful calls loadBook once again and then launches next screen
	public static boolean onActivityResult(final Context context, final int requestCode, final int resultCode, final Intent data) {
		// Returns true when the result was handled here. Request 1001 is the credential screen
		// started by showUserCredentialDialog. Codes at or above QUICK_OFFICE_ON_ACTIVITY_RESULT
		// are office launches. Every other code returns false.
		switch (requestCode) {
		case 1001:// the cc info screen
			final Activity act = (Activity) context;
			if (resultCode == Activity.RESULT_OK) {
				// The card number is passed as the password when building the DRM hash.
				String userName = data.getStringExtra("user_name");
				String creditCard = data.getStringExtra("credit_card");

				mCCHash = getDrmHashFromUserCreds(userName, creditCard);

				// mFile still holds the path of the load that asked for credentials. If the reload
				// fails, control falls through and the method returns false.
				if (ReaderUtils.loadBook(context, mFile) == 0) {

					final Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.setClassName("app.com.book.fava.FavaApp", "app.com.book.fava.FavaApp.AppEntry");
					context.startActivity(intent);
					return true;
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				// A cancelled credential screen counts as handled, and nothing is launched.
				final Activity activity = (Activity) context;
				return true;
			}
			break;

		default:
			// Request codes below this value are not office launches and are left to the caller.
			if (requestCode < ReaderUtils.QUICK_OFFICE_ON_ACTIVITY_RESULT) {
				return false;
			}

			// Only these error results trigger the fallback. Success or any other code returns
			// false.
			switch (resultCode) {
			case QUICK_OFFICE_ERROR_CODES.PASSWORD_NOT_SUPPORTED:
			case QUICK_OFFICE_ERROR_CODES.OUT_OF_MEMORY:
			case QUICK_OFFICE_ERROR_CODES.OPEN_UKNOWN:
			case QUICK_OFFICE_ERROR_CODES.OPEN_FILE:
			case QUICK_OFFICE_ERROR_CODES.DAMAGED_FILE:
			case QUICK_OFFICE_ERROR_CODES.BAD_CATALOG:

				Log.w(TAG, "Failed to open pdf in quickoffice, so lets try to open it using epub reader, resultCode: " + resultCode);

				Intent theEpubIntent = null;

				synchronized (ReaderUtils.lastIntents) {
					Intent lastIntent = lastIntents.get(requestCode);
					// The copy is taken inside the lock so it can be changed and started outside
					// it.
					theEpubIntent = null != lastIntent ? new Intent(lastIntent) : null;
				}

				if (null != theEpubIntent) {
					theEpubIntent.setClassName(EPUB_READER_PACKAGE_NAME, EPUB_READER_ENTRY_NAME);
					context.startActivity(theEpubIntent);

					// The stored intent is removed after the retry, so a second failure for this
					// request code does not fall back again.
					synchronized (ReaderUtils.lastIntents) {
						lastIntents.delete(requestCode);
					}

				}
				// Returns true even when no intent was stored for this request code.
				return true;
			default:
				return false;
			}
		}
		return false;
	}

	/**
	 * Get the file extension by mime type. This returns normal file extension,
	 * e.g., pdf, doc etc.
	 *
	 * @param mimeType
	 *            The mime type, may be null.
	 *
	 * @return may be null.
	 */
	public static String getExtensionByMimeType(String mimeType) {
		return fileMimeTypeVsExt.get(mimeType);
	}

	/**
	 * A new set is built on each call, so callers may change it. Only jpeg, png and gif are
	 * included.
	 */
	public static Set<String> getImageMIMETypes() {
		Set<String> imageMIMETypes = new HashSet<String>();
		imageMIMETypes.add(MIME_TYPE_JPEG);
		imageMIMETypes.add(MIME_TYPE_PNG);
		imageMIMETypes.add(MIME_TYPE_GIF);
		return imageMIMETypes;
	}

	/**
	 * Whether the supplied file path represents a WoodWing Magazine issue.
	 *
	 * @param filePath
	 *            The file path to check, may be null.
	 *
	 * @return <code>true</code> if the supplied file path represents a WoodWing
	 *         Magazine issue, else <code>false</code>.
	 */
	public static boolean isWoodWingMagazineDirectory(String filePath) {
		return filePath == null ? false : isWoodWingMagazineDirectory(new File(filePath));
	}

	/**
	 * Whether the supplied {@link File} represents a WoodWing Magazine issue.
	 *
	 * @param file
	 *            The {@link File} to check, must not be <code>null</code>.
	 *
	 * @return <code>true</code> if the supplied {@link File} represents a
	 *         WoodWing Magazine issue, else <code>false</code>.
	 */
	public static boolean isWoodWingMagazineDirectory(File file) {
		return file.isDirectory() && new File(file, "magazine.xml").exists();
	}

	/**
	 * Launch a WoodWing Magazine issue.
	 *
	 * @param context
	 *            The context to use, must not be <code>null</code>.
	 * @param ean
	 *            The ean of the issue.
	 * @param issuePath
	 *            The issue path.
	 * @param issueId
	 *            The issue id.
	 *
	 * @throws IllegalArgumentException
	 *             If <code>issuePath</code> is null or empty.
	 */
	public static void launchWWReader(Context context, String ean, String issuePath, int issueId) throws IllegalArgumentException {
		if (TextUtils.isEmpty(issuePath)) {
			throw new IllegalArgumentException("Issue path is null or empty");
		}

		// Sent as a broadcast, not as an activity start. doLaunchReader always passes issue id 0.
		final Intent intent = new Intent("com.bn.nook.intent.action.launch.wwreader");
		intent.putExtra("com.bn.nook.intent.extra.wwreader.issue.path", issuePath);
		intent.putExtra("com.bn.nook.intent.extra.wwreader.issue.id", issueId);
		context.sendBroadcast(intent);

	}

	/**
	 * Whether the supplied file path represents a Adobe Magazine issue.
	 *
	 * @param filePath
	 *            The file path to check, may be null.
	 *
	 * @return <code>true</code> if the supplied file path represents a Adobe
	 *         Magazine issue, else <code>false</code>.
	 */
	public static boolean isAdobeMagazineDirectory(String filePath) {
		return filePath == null ? false : isAdobeMagazineDirectory(new File(filePath));
	}

	/**
	 * Whether the supplied {@link File} represents a Adobe Magazine issue.
	 *
	 * @param file
	 *            The {@link File} to check, must not be <code>null</code>.
	 *
	 * @return <code>true</code> if the supplied {@link File} represents a Adobe
	 *         Magazine issue, else <code>false</code>.
	 */
	public static boolean isAdobeMagazineDirectory(File file) {
		return file.isDirectory() && new File(file, "Folio.xml").exists();
	}

	/**
	 * Launch a Adobe Magazine issue.
	 *
	 * @param context
	 *            The context to use, must not be <code>null</code>.
	 * @param ean
	 *            The ean of the issue.
	 * @param issuePath
	 *            The issue path.
	 *
	 * @throws IllegalArgumentException
	 *             If <code>issuePath</code> is null or empty.
	 */
	public static void launchAdobeMagazineViewer(Context context, String ean, String issuePath) throws IllegalArgumentException {
		if (TextUtils.isEmpty(issuePath)) {
			throw new IllegalArgumentException("Issue path is null or empty");
		}

		Log.d(TAG, "Launching AMV with " + issuePath);

		final Intent intent = new Intent();
		intent.setClassName("air.NookViewer", "air.NookViewer.AppEntry");
		// The data is an XML fragment wrapping the issue path, not a file URI.
		intent.setData(Uri.parse("<args><folio>" + issuePath + "</folio></args>"));
		context.startActivity(intent);
	}
	
	/**
	 * Checks whether the supplied file path represents a B3C issue.
	 * @param filePath The file path to check, may be <code>null</code>
	 * @return <code>true</code> if the supplied file path represents a B3C issue, else <code>false</code>.
	 */
	public static boolean isB3CIssueDirectory(String filePath) {
		return filePath == null ? false : isB3CIssueDirectory(new File(filePath));
	}
	
	/**
	 * Checks whether the supplied {@link File} represents a B3C issue.
	 * @param file The {@link File} to check, must not be <code>null</code>.
	 * @return <code>true</code> if the supplied {@link File} represents a B3C issue, else <code>false</code>.
	 */
	public static boolean isB3CIssueDirectory(File file) {
		boolean result = false;
		
		// A plain file, or a directory without a "publication" subdirectory, is not an issue.
		if(file.isDirectory()) {
			File contentSubFolder = new File(file, "publication");
			result = contentSubFolder.exists() && contentSubFolder.isDirectory();
		}
		
		return result;
	}
	
	/**
	 * Launches a B3C issue.
	 * @param context The context to use, must not be <code>null</code>.
	 * @param ean The ean of the issue.
	 * @param issuePath The issue path.
	 * @throws IllegalArgumentException If <code>issuePath</code> is <code>null</code> or empty.
	 */
	public static void launchB3CReader(Context context, String ean, String issuePath) throws IllegalArgumentException {
		if(TextUtils.isEmpty(issuePath)) {
			throw new IllegalArgumentException("Issue path is null or empty");
		}
		
		Log.d(TAG, "Launching B3C Reader with " + issuePath);
		
		final Intent intent = new Intent("com.balthaser.android.reader.B3READER");
		intent.putExtra("issue_path", issuePath);
		context.startActivity(intent);
	}

}
