package com.bn.nook.cloud.iface;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bn.gpb.productinfo.ProductInfo;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Static helpers: join contributor names into one display string, split such a string back, and
 * send broadcasts whose action and extra keys must match the receiver exactly.
 */
public final class CloudUtils {

  private CloudUtils() { } // uninstantiable

  /**
   * Format an author name
   *
   * @param contrib - ContributorListV1 object
   * @return String containing the formatted author names
   */
  public static String formatAuthor(ProductInfo.ContributorListV1 contrib) {
    // An empty list yields "". Names are joined with ", ", and the last pair with " and ". Three
    // contributors give "A, B and C", two give "A and B", one gives "A".
    String authors = "";
    int s = contrib.getContributorCount();
    for (int i=0; i < s; ++i) {
      ProductInfo.ContributorV1 c = contrib.getContributor(i);
      String n = c.getFirstName();
      String m = c.getMiddleName();
      String l = c.getLastName();
      // First and middle names get a trailing space only when non-empty. So first "F", middle ""
      // and last "L" give "F L", with no double space.
      if (n.length() > 0)
        n += " ";
      if (m.length() > 0)
        n += m + " ";
      n += l;
      authors += n;

      if (s > 1) {
        // Only the second-to-last entry gets " and "; the last entry gets no separator.
        if (i < s-2)
          authors += ", ";
        else if (i < s-1)
          authors += " and ";
      }
    }

    return authors;
  }

  /**
   * Format an author name
   *
   * @param contrib - list of ContributorV1 objects
   * @return String containing the formatted author names
   */
  public static String formatAuthor(List<ProductInfo.ContributorV1> contrib) {
    String authors = "";
    int s = contrib.size();
    for (int i=0; i < s; ++i) {
      ProductInfo.ContributorV1 c = contrib.get(i);
      // Uses the single-contributor overload, so both list overloads produce the same name layout.
      authors += formatAuthor(c);

      if (s > 1) {
        if (i < s-2)
          authors += ", ";
        else if (i < s-1)
          authors += " and ";
      }
    }

    return authors;
  }

  /**
   * Format an author name
   *
   * @param c - ContributorV1 object
   * @return String containing the formatted author names
   */
  public static String formatAuthor(ProductInfo.ContributorV1 c) {
    String authors = "";
    String n = c.getFirstName();
    String m = c.getMiddleName();
    String l = c.getLastName();
    if (n.length() > 0)
      n += " ";
    if (m.length() > 0)
      n += m + " ";
    n += l;
    authors += n;
    return authors;
  }

  /* Regex splits on
   * 1) , surrounded by zero or more whitespace chars OR
   * 2) " and " surrounded by 1 or more whitespace chars
   */
  private static Pattern authorSplitPattern = Pattern.compile("\\s*,\\s*|\\s+and\\s+");

  /**
   * Converts a concatenated list of authors to a list of individual authors (strings).
   * @param authorString String containing a list of authors.
   * @return List of individual authors, or null if the string is empty (useful to avoid
   *         premature initialization).
   */
  public static List<String> getAuthorList(String authorString) {
      List<String> authorList = null;

      // Null or "" returns null rather than an empty list. The returned list is fixed-size, so add
      // or remove throws. "and" splits only with whitespace on both sides, so a word that merely
      // contains "and" stays whole.
      if (!TextUtils.isEmpty(authorString)) {
        authorList = Arrays.asList(authorSplitPattern.split(authorString));
      }
      return authorList;
  }

  /**
   * Sends broadcast to lend a book
   *
   * @param ctx , The application context
   * @param ean , The ean of the book to lend
   * @param recipient , The email address to send the lending offer
   * @param msg , The message to be sent with the lending offer
   */
  public static void sendLendOfferIntent(Context ctx, String ean, String recipient, String msg) {
      Intent i = new Intent("com.bn.nook.intent.action.do.lend");
      i.putExtra("com.bn.intent.extra.lending.op.ean", ean);
      i.putExtra("com.bn.intent.extra.do.lend.recepient", recipient);
      i.putExtra("com.bn.intent.extra.do.lend.message", msg);
      // Delivery is asynchronous; this returns before any receiver runs and reports no result.
      ctx.sendBroadcast(i);
  }

  /**
   * Sends broadcast to accept a lending
   *
   * @param ctx , The application context
   * @param ean , The ean of the book to lend
   */
  public static void sendLendAcceptIntent(Context ctx, String ean) {
      Intent i = new Intent("com.bn.nook.intent.action.do.accept.lend");
      i.putExtra("com.bn.intent.extra.lending.op.ean", ean);
      ctx.sendBroadcast(i);
  }

  /**
   * Sends broadcast to reject a lending
   *
   * @param ctx , The application context
   * @param ean , The ean of the book to lend
   */
  public static void sendLendRejectIntent(Context ctx, String ean) {
      Intent i = new Intent("com.bn.nook.intent.action.do.reject.lend");
      i.putExtra("com.bn.intent.extra.lending.op.ean", ean);
      ctx.sendBroadcast(i);
  }

  /**
   * Sends broadcast to download an item
   *
   * @param ctx , The application context
   * @param ean , The ean of the book to download
   * @param productType , The product type
   */
  public static void sendDownloadIntent(final Context ctx, final String ean, final int productType) {
    // appUpdate defaults to false.
    CloudUtils.sendDownloadIntent(ctx, ean, productType, false);
  }

  /**
   * Sends broadcast to download an item
   *
   * @param ctx , The application context
   * @param ean , The ean of the book to download
   * @param productType , The product type
   * @param appUpdate - if true, perform app update
   */
  public static void sendDownloadIntent(final Context ctx, final String ean, final int productType, final boolean appUpdate) {
      Intent downloadIntent = new Intent("com.bn.nook.intent.action.do.download");
      downloadIntent.putExtra("com.bn.intent.extra.do.download.ean", ean);
      downloadIntent.putExtra("com.bn.intent.extra.do.download.product.type", productType);
      downloadIntent.putExtra("com.bn.intent.extra.do.download.app.update", appUpdate);
      ctx.sendBroadcast(downloadIntent);
  }

  /**
   * Broadcasts a sync Intent for items of the "library" category.
   * @param ctx , The context used to send the broadcast
   */
  public static void syncLibraryCategory(Context ctx) {
      Intent intent = new Intent("com.bn.nook.intent.action.do.sync");
      intent.putExtra("com.bn.intent.extra.do.sync.category", SyncManagerIface.SYNC_CATEGORY_LIBRARY);
      ctx.sendBroadcast(intent);
  }
}
