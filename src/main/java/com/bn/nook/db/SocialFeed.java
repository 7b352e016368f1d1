/*
 * Holds the constants for the social feed content provider: its authority, base, client and sync
 * URIs, its feed row columns, three record view-state codes and the numeric feed types. Unlike the
 * reader providers, the derived URIs are built from the string form of CONTENT_URI rather than
 * from the authority. The feed type numbers come from the SocialActivity.FeedTypeV1 enum at class
 * initialization, not from fixed literals.
 */
package com.bn.nook.db;

import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.SyncColumns;

import com.bn.gpb.community.SocialActivity;

public class SocialFeed
{
  public static final String AUTHORITY = "com.bn.nook.community.feed.provider";
  /**
   * The literal authority in this string has to match AUTHORITY; if one changes without the other,
   * the two drift apart.
   */
  public static final Uri CONTENT_URI = Uri.parse("content://com.bn.nook.community.feed.provider");
  public static final Uri CONTENT_URI_CLIENT;
  public static final Uri CONTENT_URI_SYNC_ACK;
  public static final Uri CONTENT_URI_SYNC_IN;
  public static final Uri CONTENT_URI_SYNC_OUT_ADDS;
  public static final Uri CONTENT_URI_SYNC_OUT_DELETES;
  public static final Uri CONTENT_URI_SYNC_OUT_UPDATES;
  /**
   * The view-state codes are 1 for new, 2 for viewed and 3 for removed, so the numeric order
   * differs from the order the fields are declared in.
   */
  public static final int RECORD_VIEW_STATE_NEW = 1;
  public static final int RECORD_VIEW_STATE_REMOVED = 3;
  public static final int RECORD_VIEW_STATE_VIEWED = 2;
  private static final String TAG = SocialFeed.class.getSimpleName();

  static
  {
    // Concatenating a Uri uses its toString(), so each derived URI is the base string plus a
    // suffix; for example, the client URI is the base followed by "/client".
    CONTENT_URI_CLIENT = Uri.parse(CONTENT_URI + "/client");
    CONTENT_URI_SYNC_OUT_ADDS = Uri.parse(CONTENT_URI + "/syncoutadds");
    CONTENT_URI_SYNC_OUT_UPDATES = Uri.parse(CONTENT_URI + "/" + "syncoutupdates");
    CONTENT_URI_SYNC_OUT_DELETES = Uri.parse(CONTENT_URI + "/" + "syncoutdeletes");
    CONTENT_URI_SYNC_IN = Uri.parse(CONTENT_URI + "/" + "syncin");
    CONTENT_URI_SYNC_ACK = Uri.parse(CONTENT_URI + "/" + "syncack");
  }

  /**
   * Besides the names declared here, the inherited BaseColumns and SyncColumns names are also
   * available.
   */
  public static class Columns
    implements BaseColumns, SyncColumns
  {
    public static final String CONTACT_ACCOUNT_ID = "contact_account_id";
    public static final String CONTACT_EMAIL = "contact_email";
    public static final String CONTACT_FIRST_NAME = "contact_first_name";
    public static final String CONTACT_LAST_NAME = "contact_last_name";
    public static final String CONTACT_PICTURE = "contact_picture";
    public static final String FEED_CONTENT = "feed_content";
    public static final String FEED_CONTENT_MORE = "feed_content_more";
    public static final String FEED_MESSAGE = "feed_message";
    public static final String FEED_POST_TIMESTAMP = "feed_post_timestamp";
    public static final String FEED_RATING = "feed_rating";
    public static final String FEED_TYPE = "feed_type";
    public static final String PRODUCT_AUTHOR = "product_author";
    public static final String PRODUCT_EAN = "product_ean";
    public static final String PRODUCT_PRICE = "product_price";
    public static final String PRODUCT_SAMPLE_EAN = "product_sample_ean";
    public static final String PRODUCT_THUMB_IMAGE_URL = "product_thumb_image_url";
    public static final String PRODUCT_TITLE = "product_title";
    public static final String PRODUCT_TYPE = "product_type";
    public static final String RECORD_VIEW_STATE = "record_view_state";
  }

  /**
   * Each value comes from the enum's getNumber(), so it follows that enum's numbering. Because
   * these are method results rather than constant expressions, they cannot be used as switch case
   * labels.
   */
  public static interface FeedType
  {
    public static final int FACEBOOK_LIKE = SocialActivity.FeedTypeV1.FACEBOOKLIKE.getNumber();
    public static final int RATE = SocialActivity.FeedTypeV1.RATE.getNumber();
    public static final int RECOMMEND_PUBLIC = SocialActivity.FeedTypeV1.RECOMMENDPUBLIC.getNumber();
    public static final int RECOMMEND_TO_YOU = SocialActivity.FeedTypeV1.RECOMMENDTOYOU.getNumber();
    public static final int REVIEW = SocialActivity.FeedTypeV1.REVIEW.getNumber();
    public static final int SHARE_QUOTE_PUBLIC = SocialActivity.FeedTypeV1.SHAREQUOTEPUBLIC.getNumber();
    public static final int SHARE_QUOTE_TO_YOU = SocialActivity.FeedTypeV1.SHAREQUOTETOYOU.getNumber();
    public static final int SHARE_READING_STATUS = SocialActivity.FeedTypeV1.SHAREREADINGSTATUS.getNumber();
  }
}
