/*
 * Defines the shop content provider authority, the content URI prefix built from it, and the table
 * names and URI path segments for each kind of shop data.
 */
package com.bn.nook.constants;

public interface ShopProviderConstants {
    
    public static final String AUTHORITY = "com.bn.nook.shop";
    
    public static final String PREFIX = "content://" + AUTHORITY + "/";
    public static final String TABLE_PRODUCTS = "products";
    public static final String PATH_PRODUCTS = TABLE_PRODUCTS;
    public static final String TABLE_CURATED_LISTS = "curated_lists";
    public static final String PATH_CURATED_LISTS = TABLE_CURATED_LISTS;
    public static final String PATH_CURATED_LIST_PRODUCTS = "curated_list_products";
    public static final String TABLE_USER_LISTS = "user_lists";
    public static final String PATH_USER_LISTS = TABLE_USER_LISTS;
    public static final String PATH_USER_LIST_PRODUCTS = "user_list_products";
    public static final String TABLE_SEARCHES = "searches";
    /**
     * This path differs from its table name, "search" against "searches".
     */
    public static final String PATH_SEARCHES = "search";
    /**
     * Derived from PATH_SEARCHES, so it evaluates to "search_products" and follows any change to
     * that constant.
     */
    public static final String PATH_SEARCH_RESULTS = PATH_SEARCHES + "_products";

    public static final String TABLE_MAPPINGS = "mappings";
    public static final String PATH_MAPPINGS = TABLE_MAPPINGS;

    public static final String PATH_RESETDB = "resetdb";

    public static final String TABLE_CATEGORIES = "categories";
    public static final String PATH_CATEGORIES = TABLE_CATEGORIES;
    public static final String PATH_CATEGORY_SUBCATEGORIES = "category_subcategories";

    public static final String TABLE_LINKS = "links";
    public static final String PATH_LINKS = TABLE_LINKS;

    public static final String TABLE_PRODUCT_REVIEWS = "reviews";
    /**
     * The path "product_reviews" differs from the table name "reviews".
     */
    public static final String PATH_PRODUCT_REVIEWS = "product_reviews";
}
