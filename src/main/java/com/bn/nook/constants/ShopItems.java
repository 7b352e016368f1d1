package com.bn.nook.constants;

import android.net.Uri;
import android.provider.BaseColumns;

public final class ShopItems implements ShopProviderConstants {

    public static final class ResetDB implements BaseColumns {
        /**
         * Declares only a URI and no columns of its own.
         */
        public static final Uri CONTENT_URI = Uri.parse(PREFIX + PATH_RESETDB);
    }

    public static final class ProductReviews implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse(PREFIX + PATH_PRODUCT_REVIEWS);
        public static final String EAN = "ean";
        /**
         * The constant is named SOURCE, but the column it names is "author".
         */
        public static final String SOURCE = "author";
        public static final String DATE = "date";
        public static final String RATING = "rating";
        public static final String HEADER = "header";
        public static final String REVIEW = "review";
        public static final String TYPE = "type";

        /**
         * Values for the TYPE column of product reviews.
         */
        public static final int TYPE_EDITORIAL = 1;
        public static final int TYPE_CUSTOMER = 2;
    }

    public static final class Subcategories implements BaseColumns {
        public static final Uri CONTENT_URI = Uri
                .parse(PREFIX + PATH_CATEGORY_SUBCATEGORIES);
    }

    public static final class Categories implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse(PREFIX + PATH_CATEGORIES);

        public static final String NAME = "name";
        public static final String TYPE = "type";
        public static final String CHILD_COUNT = "child_count";
        public static final String PARENT_CATEGORY_ID = "parent_category_id";
        public static final String EXPIRATION_DATE = "expiration_date";

        /**
         * The ID of the "root" category -- i.e., the parent of top-level categories. This is not
         * used as a column value; it's just a constant representing a top-level category.
         */
        public static final int ID_ROOT = 0;
    }

    public static final class Searches implements SearchColumns {
        public static final Uri CONTENT_URI = Uri.parse(PREFIX + PATH_SEARCHES);

        /**
         * 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, which is seven days. The L suffixes keep the
         * product in long arithmetic, so a larger factor cannot overflow int.
         */
        public static final long DEFAULT_SHELF_LIFE = 7L * 24L * 60L * 60L * 1000L;

        /*
         * If this column is used in any query, it needs to be "qualified" with the table name
         * 'searches', otherwise it creates a SQLiteException: ambiguous column name. This usually
         * manifests itself as a join between this table and another: primary and foreign ids
         * called _id would be ambiguous.
         */
        public static final String UNAMBIGUOUS_ID = "searches._id";
    }

    /**
     * Protected in a final class, so it is reachable only in this package; outside code reads
     * these names through the public classes that implement it.
     */
    protected interface SearchColumns extends BaseColumns {
        public static final String HASH_ID = "hash_id";
        public static final String KEYWORD = "keyword";
        public static final String SORT_TYPE = "sort_type";
        public static final String QUERY_TYPE = "query_type";
        /**
         * The constant is named LASTACCESSED, but the column is "timestamp", the same name as
         * ProductColumns.TIME_UPDATED. A join of searches and products must qualify it.
         */
        public static final String LASTACCESSED = "timestamp";

        // whether the user wants the search saved/retained so it shows up in the "Searches" list
        public static final String SAVE_QUERY = "save_query";
        public static final String AUTO_SEARCH = "auto_search";
        public static final String EXPIRATION_DATE = "expiration_date";

        // the number of results for each search
        public static final String RESULT_COUNT = "result_count";
    }

    /**
     * The fields redeclared here hide the inherited HASH_ID and EAN. In this class they name
     * mappings columns: the search is the parent_id and the product EAN is the child_id. Without
     * them, EAN would resolve to the products "_id".
     */
    public static class SearchProducts implements ProductColumns, SearchColumns {
        public static final Uri CONTENT_URI = Uri.parse(PREFIX + PATH_SEARCH_RESULTS);
        public static final String HASH_ID = "parent_id";
        /**
         * Qualified because mappings and products both have _id and are joined.
         */
        public static final String _ID = "mappings._id";
        public static final String EAN = "child_id";
        /**
         * The generic mappings "extra" column holds the hidden flag for this relation.
         */
        public static final String HIDDEN = "extra";
        public static final String INSERT_MAPPING_ONLY = "mapping_only";
    }

    /**
     * EAN here hides ProductColumns.EAN, so it names mappings.child_id rather than products._id.
     */
    public static class UserListProducts implements ProductColumns {
        public static final Uri CONTENT_URI = Uri.parse(PREFIX + PATH_USER_LIST_PRODUCTS);
        // Prefixes with mappings. to disambiguate it from _id in "products" table since _id is used
        // in joins.
        public static final String _ID = "mappings._id";
        // The "upward" relationship is from UserList (as parent) to Product (as child)
        public static final String LIST_NAME = "parent_id";
        public static final String EAN = "child_id";
        /**
         * The mappings "extra" column holds the entry's sync state for this relation.
         */
        public static final String SYNC_STATE = "extra";
    }

    public static class CuratedListProducts implements ProductColumns {
        public static final Uri CONTENT_URI = Uri.parse(PREFIX + PATH_CURATED_LIST_PRODUCTS);
        // Prefixes with mappings. to disambiguate it from _id in "products" table since _id is used
        // in joins.
        public static final String _ID = "mappings._id";
        // The "upward" relationship is from CuratedList (as parent) to Product (as child)
        public static final String LIST_ID = "parent_id";
        public static final String EAN = "child_id";
        /**
         * The mappings "extra" column holds the hidden flag, as in SearchProducts.
         */
        public static final String HIDDEN = "extra";
    }

    public static class UserLists implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse(PREFIX + PATH_USER_LISTS);

        public static final String NAME = "name";
        public static final String CATEGORY = "category";
        public static final String SYNC_WITH_CLOUD = "sync_with_cloud";

        // For this to be used in any query where its ambiguous, such as a 4-way join where more
        // than one table has _id, you need to call it as "user_lists._id" -- this is only here
        // as a reminder.
        public static final String UNAMBIGUOUS_ID = "user_lists._id";

        // sync states of a user list entry
        public static final int STATE_SYNCED = 0;
        public static final int STATE_ADDED = 1;
        public static final int STATE_UPDATED = 2;
        public static final int STATE_DELETED = 3;
    }

    public static class CuratedLists implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse(PREFIX + PATH_CURATED_LISTS);

        /**
         * Another name for _id. Use UNAMBIGUOUS_ID wherever a join could make it ambiguous.
         */
        public static final String LIST_ID = "_id";
        public static final String DESCRIPTION = "description";
        public static final String NAME = "name";
        public static final String RESULT_COUNT = "result_count";

        /**
         * If you look closely at the queries, this value is actually a disambiguated value. It HAS
         * to be used in where clauses, order by clauses, etc. if there is a possibility that join
         * is going to happen that would cause ambiguous references elsewhere.
         */
        public static final String UNAMBIGUOUS_ID = "curated_lists._id";

        /*
         * Indicates whether the list should not be deleted on future initializations of the app
         */
        public static final String DO_NOT_DELETE = "do_not_delete";
        public static final String POSITION = "position";

        /*
         * Max amount of time results for this list can be safely assumed to be current
         */
        public static final String EXPIRATION_DATE = "expiration_date";
        /**
         * Seven days in ms, the same value as Searches and Links.
         */
        public static final long DEFAULT_SHELF_LIFE = 7L * 24L * 60L * 60L * 1000L;

    }

    // This is a lookup table that maps other tables together -- think many-to-many.
    public static final class Mappings implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse(PREFIX + PATH_MAPPINGS);

        /**
         * Holds one of the RELATION_ values below. What parent_id refers to depends on it.
         */
        public static final String RELATION = "relation";
        // the id of the child entry, e.g. the ean of a product
        public static final String CHILD_ID = "child_id";
        // the id of the parent entry, e.g. a list id or the hash id of a search
        public static final String PARENT_ID = "parent_id";

        // 'extra' is a generic place to store data without creating a schema change.
        public static final String EXTRA = "extra";

        /**
         * The column is "time_updated", unlike the "timestamp" used by products and searches.
         */
        public static final String TIME_UPDATED = "time_updated";

        // For this to be used in any query where its ambiguous, such as a 4-way join where more
        // than one table has _id, you need to call it as "mappings._id" -- this is only here
        // as a reminder.
        public static final String UNAMBIGUOUS_ID = "mappings._id";

        // an entry with this relation has a user list as parent and a product as child -- this
        // relation can be used to create "named groups" of products, such as would show up in "My
        // Wishlist".
        public static final int RELATION_USER_LIST_TO_PRODUCT = 2;

        // an entry with this relation has a search as parent and a product as child
        public static final int RELATION_SEARCH_TO_PRODUCT = 1;

        // an entry with this relation has a curated list as parent and a product as child -- this
        // relation can be used to create results like "New Releases".
        public static final int RELATION_CURATED_LIST_TO_PRODUCT = 0;
    }

    protected interface LinkColumns extends BaseColumns {
        public static final String URL = "url";
        public static final String TYPE = "type";
        public static final String IN_STORE = "in_store";
    }

    public static final class Links implements LinkColumns {
        public static final Uri CONTENT_URI = Uri.parse(PREFIX + PATH_LINKS);

        public static final long DEFAULT_SHELF_LIFE = 7L * 24L * 60L * 60L * 1000L;

        /**
         * Values for the TYPE column of links.
         */
        public static final int TYPE_GENERAL = 0;
        public static final int TYPE_PROMO = 1;
        public static final int TYPE_MERCH = 2;
    }

    protected interface ProductColumns extends BaseColumns {
        // the product EAN is stored in the _id column
        public static final String EAN = "_id";

        // these are the same names used in the products table definition
        public static final String TITLE = "title";
        public static final String PUBDATE = "publishdate";
        public static final String PRODUCTTYPE = "producttype";
        public static final String FORMATCODE = "formatcode";
        public static final String IMAGE_COVER_URL = "imgcoverurl";
        public static final String IMAGE_THUMB_URL = "imgthumburl";
        public static final String SHORTSYNOPSIS = "shortsynopsis";
        public static final String LISTPRICE = "listprice";
        public static final String ONLINEPRICE = "onlineprice";
        public static final String PAGECOUNT = "pagecount";
        public static final String AVGRATING = "avgrating";
        public static final String ISBN = "isbn";
        public static final String AUTHOR = "author";
        public static final String PUBLISHER = "publisher";
        public static final String SOLDBY = "soldby";
        public static final String PRODUCTCODE = "productcode";
        public static final String ISCOMINGSOON = "iscoming";
        public static final String ISRECENTRELEASE = "isrecent";
        public static final String ISSUEEAN = "issueean";
        public static final String SERIESTITLE = "seriestitle";
        public static final String DELIVERYFREQUENCYSTRING = "deliveryfrequencystring";
        public static final String CURRENTISSUEDATE = "currentissuedate";
        public static final String DELIVERYFREQUENCY = "deliveryfrequency";
        public static final String ISSUEPRICE = "issueprice";
        public static final String SAMPLEEAN = "sampleean";
        public static final String ISFREE = "isfree";
        public static final String AVAILABLE = "available";
        public static final String ISLENDABLE = "islendable";
        public static final String ISBROWSABLE = "isbrowsable";
        public static final String RATING_COUNT = "ratings";
        /**
         * The column is "timestamp", shared by name with the searches table.
         */
        public static final String TIME_UPDATED = "timestamp";
        public static final String SALESRANK = "salesrank";
        public static final String LONG_SYNOPSIS = "long_synopsis";
        public static final String CUSTOMER_REVIEW_COUNT = "customer_reviews";
        public static final String EDITORIAL_REVIEW_COUNT = "editorial_reviews";
        public static final String REFERENCE_COUNT = "reference_count";
        public static final String BROWSEABLE_MINUTES = "browseable_minutes";
        
        // Actual size of the file on disk for download purposes
        public static final String FILE_SIZE = "file_size";
        
        // for use with products that have a subscription associated e.g. magazines
        public static final String SUBSCRIPTION_EAN = "subscription_ean";
        public static final String SUBSCRIPTION_PRICE = "subscription_price";

        public static final String AGE_RANGE = "age_range";
        
        public static final String ISCOMPATIBLE = "is_compatible";
    }

    public static final class Products implements ProductColumns, Extras {
        public static final Uri CONTENT_URI = Uri.parse(PREFIX + PATH_PRODUCTS);
        /**
         * Because EAN is stored in _id, this qualified name is also the product EAN.
         */
        public static final String UNAMBIGUOUS_ID = "products._id";
    }

    public interface Extras extends BaseColumns {

        // additional product fields, e.g. version and support info
        public static final String EXTRA_SUPPORTED_VERSIONS = "extra_supported_versions";
        public static final String EXTRA_VERSION_CODE = "extra_version_code";
        public static final String EXTRA_VERSION_NAME = "extra_version_name";
        public static final String EXTRA_VERSION_DATE = "extra_version_date";
        public static final String EXTRA_FOOTPRINT = "extra_footprint";
        public static final String EXTRA_SCREENSHOT_URLS = "extra_screenshot_urls";
        public static final String EXTRA_SUPPORT_EMAIL = "extra_support_email";
        public static final String EXTRA_SUPPORT_PHONE = "extra_support_phone";
        public static final String EXTRA_SUPPORT_URL = "extra_support_url";
        public static final String EXTRA_REQUIRES_CONNECTIVITY = "extra_requires_connectivity";

    }

}
