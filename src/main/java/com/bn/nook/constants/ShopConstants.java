/*
 * Holds fixed numeric ids for several curated shop lists and the display names of two user lists,
 * all as static constants in a class that cannot be instantiated.
 */
package com.bn.nook.constants;

public final class ShopConstants {
	public static final int NYTIMES_BESTSELLERS_CURATED_LIST_ID = 32045;
	public static final int RECOMMENDED_CURATED_LIST_ID = 32098;
	public static final int NEW_RELEASES_CURATED_LIST_ID = 32097;
	public static final int BN_TOP_100_CURATED_LIST_ID = 32095;
	public static final int MORE_IN_STORE_CURATED_LIST_ID = 32244;
	public static final int READ_IN_STORE_CURATED_LIST_ID = 33764;
	public static final int TOP_LEND_ME_CURATED_LIST_ID = 33031;

	public static final String MY_WISH_LIST_NAME = "My Wishlist";
	public static final String MY_SHOP_HISTORY_LIST_NAME = "Recently Viewed";

	/**
	 * Private so no instance can be created; callers read the constants statically.
	 */
	private ShopConstants() {
		// no construction
	}
}
