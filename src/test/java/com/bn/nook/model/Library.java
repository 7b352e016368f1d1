/*
 * Sets up the library and shop providers for model tests and fills the library. start registers
 * DocsProvider at MediaStore.AUTHORITY and ShopProvider at its own authority. It must run before
 * locker, which inserts through the resolver. shopProduct only builds a ProductV2 message and
 * writes nothing.
 */
package com.bn.nook.model;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.bn.gpb.productinfo.ProductInfo.ContributorV1;
import com.bn.gpb.productinfo.ProductInfo.ImagePairV1;
import com.bn.gpb.productinfo.ProductInfo.ImageV1;
import com.bn.gpb.productinfo.ProductInfo.ProductTypeV1;
import com.bn.gpb.productinfo.v2.ProductInfo.ProductV2;
import com.bn.nook.constants.ShopProviderConstants;
import com.bn.nook.shop.ShopProvider;
import com.bn.provider.DocsProvider;
import com.bn.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The device's library and the shop as the tests set them up: the stand-in providers, filled. */
public class Library {
  /**
   * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
   */
  public static final long DAY = 24L * 60 * 60 * 1000;

  public static Context start() {
    Robolectric.setupContentProvider(DocsProvider.class, MediaStore.AUTHORITY);
    Robolectric.setupContentProvider(ShopProvider.class, ShopProviderConstants.AUTHORITY);
    return RuntimeEnvironment.getApplication();
  }

  /** A locker row: a purchased (status 1), downloadable magazine; more columns as name, value pairs. */
  public static Uri locker(String ean, String title, Object... more) {
    ContentValues v = new ContentValues();
    v.put("ean", ean);
    v.put("title", title);
    v.put("product_type", 2);
    v.put("purchase_status", 1);
    v.put("lending_state", 0);
    v.put("isDownloadable", 1);
    v.put("locker_status", "ACTIVE");
    // Extra pairs are read two at a time, and each value goes through String.valueOf, so 5 is
    // stored as the text 5. A key that repeats a default replaces it, and an odd count throws
    // ArrayIndexOutOfBoundsException.
    for (int i = 0; i < more.length; i += 2)
      v.put((String) more[i], String.valueOf(more[i + 1]));
    // Returns the row URI from the insert into the internal Docs products URI.
    return RuntimeEnvironment.getApplication().getContentResolver()
        .insert(MediaStore.Docs.Products.INTERNAL_CONTENT_URI, v);
  }

  public static ProductV2 shopProduct(String ean, String title, float price, ProductTypeV1 type) {
    // One image serves as both the small and the large image, at a URL built from the EAN.
    ImageV1 image = ImageV1.newBuilder().setUrl("https://img.test/" + ean + ".jpg").build();
    return ProductV2.newBuilder().setEan(ean).setProductType(type).addTitles(title)
        .addContributors(ContributorV1.newBuilder().setFirstName("Ann").setLastName("Lee"))
        .setOnlinePrice(price).setShortSynopsis("<b>New</b> issue")
        .setImages(ImagePairV1.newBuilder().setSmallImage(image).setLargeImage(image))
        .setIsCompatible(true).build();
  }
}
