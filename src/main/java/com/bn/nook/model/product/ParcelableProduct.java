/*
 * Keeps eleven locker values in plain fields, filled by copying another #Product's getters, by
 * ManualBuilder setters or from a Parcel. isValid is always true, and close and requery do
 * nothing, since no cursor is involved. writeToParcel and CREATOR must write and read the fields
 * in the same order, with the four booleans packed into one array.
 */
package com.bn.nook.model.product;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A #Product held in memory: a snapshot of another #Product's locker data, or one built with
 * {@link ManualBuilder}. It can be passed across activities.
 */
public class ParcelableProduct extends Product implements Parcelable {

    private String mEan;
    private int mProductType;
    private String mLocalFilePath;
    private int mPurchaseStatus;
    private int mLendingState;
    /**
     * Starts at LEND_PARTY_UNKNOWN rather than 0, so a built product whose lend party is never set
     * reports unknown.
     */
    private int mLendPartyTypeRaw = LEND_PARTY_UNKNOWN;
    private boolean mInLocker;
    /**
     * Set only by createFromProduct and by the parcel; ManualBuilder leaves it false.
     */
    private boolean mSideloaded;
    private boolean mDownloadable;
    private boolean mSample;
    private String mAppPackageName;

    private ParcelableProduct() {
    }

    /**
     * A snapshot of the given #Product's locker data.
     */
    public static ParcelableProduct createFromProduct(Product product) {
        // Each source getter is called once, so the snapshot does not follow later changes; a
        // LockerProduct source must have a readable row now, or its first getter throws.
        ParcelableProduct copy = new ParcelableProduct();
        copy.mEan = product.getEan();
        copy.mProductType = product.getProductType();
        copy.mLocalFilePath = product.getLocalFilePath();
        copy.mPurchaseStatus = product.getPurchaseStatus();
        copy.mLendingState = product.getLendingState();
        copy.mLendPartyTypeRaw = product.getLendPartyTypeRaw();
        copy.mInLocker = product.isInLocker();
        copy.mSideloaded = product.isSideloaded();
        copy.mDownloadable = product.isDownloadable();
        copy.mSample = product.isSample();
        copy.mAppPackageName = product.getAppPackageName();
        return copy;
    }

    /**
     * Builds a #Product from values the caller knows; anything not set is empty, zero or false.
     */
    public static class ManualBuilder {
        /**
         * The builder fills one instance and create() returns that same instance, so setters
         * called after create() also change the returned #Product.
         */
        private final ParcelableProduct mProduct = new ParcelableProduct();

        public ManualBuilder setEan(String ean) {
            mProduct.mEan = ean;
            return this;
        }

        public ManualBuilder setProductType(int productType) {
            mProduct.mProductType = productType;
            return this;
        }

        public ManualBuilder setLocalFilePath(String localFilePath) {
            mProduct.mLocalFilePath = localFilePath;
            return this;
        }

        public ManualBuilder setPurchaseStatus(int purchaseStatus) {
            mProduct.mPurchaseStatus = purchaseStatus;
            return this;
        }

        public ManualBuilder setLendingState(int lendingState) {
            mProduct.mLendingState = lendingState;
            return this;
        }

        public ManualBuilder setLendPartyTypeRaw(int lendPartyTypeRaw) {
            mProduct.mLendPartyTypeRaw = lendPartyTypeRaw;
            return this;
        }

        public ManualBuilder isInLocker(boolean inLocker) {
            mProduct.mInLocker = inLocker;
            return this;
        }

        public ManualBuilder isDownloadable(boolean downloadable) {
            mProduct.mDownloadable = downloadable;
            return this;
        }

        public ManualBuilder isSample(boolean sample) {
            mProduct.mSample = sample;
            return this;
        }

        public ManualBuilder setAppPackageName(String appPackageName) {
            mProduct.mAppPackageName = appPackageName;
            return this;
        }

        public Product create() {
            return mProduct;
        }
    }

    @Override
    public String getEan() {
        return mEan;
    }

    @Override
    public int getProductType() {
        return mProductType;
    }

    @Override
    public String getLocalFilePath() {
        return mLocalFilePath;
    }

    @Override
    public int getPurchaseStatus() {
        return mPurchaseStatus;
    }

    @Override
    public int getLendingState() {
        return mLendingState;
    }

    @Override
    public int getLendPartyTypeRaw() {
        return mLendPartyTypeRaw;
    }

    @Override
    public boolean isInLocker() {
        return mInLocker;
    }

    @Override
    public boolean isSideloaded() {
        return mSideloaded;
    }

    @Override
    public boolean isDownloadable() {
        return mDownloadable;
    }

    @Override
    public boolean isSample() {
        return mSample;
    }

    @Override
    public String getAppPackageName() {
        return mAppPackageName;
    }

    @Override
    public boolean isValid() {
        // Always true, since the values are held in memory and no row can go missing.
        return true;
    }

    @Override
    protected void onClose() {
    }

    @Override
    public void requery() {
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mEan);
        dest.writeInt(mProductType);
        dest.writeString(mLocalFilePath);
        dest.writeInt(mPurchaseStatus);
        dest.writeInt(mLendingState);
        dest.writeInt(mLendPartyTypeRaw);
        // The four flags go into one array of length 4, which createFromParcel reads back in the
        // same order.
        dest.writeBooleanArray(new boolean[] { mInLocker, mSideloaded, mDownloadable, mSample });
        dest.writeString(mAppPackageName);
    }

    public static final Parcelable.Creator<ParcelableProduct> CREATOR = new Parcelable.Creator<ParcelableProduct>() {
        @Override
        public ParcelableProduct createFromParcel(Parcel source) {
            ParcelableProduct product = new ParcelableProduct();
            product.mEan = source.readString();
            product.mProductType = source.readInt();
            product.mLocalFilePath = source.readString();
            product.mPurchaseStatus = source.readInt();
            product.mLendingState = source.readInt();
            product.mLendPartyTypeRaw = source.readInt();
            // readBooleanArray expects the written length; 4 matches writeToParcel, and a
            // different length would throw.
            boolean[] flags = new boolean[4];
            source.readBooleanArray(flags);
            product.mInLocker = flags[0];
            product.mSideloaded = flags[1];
            product.mDownloadable = flags[2];
            product.mSample = flags[3];
            product.mAppPackageName = source.readString();
            return product;
        }

        @Override
        public ParcelableProduct[] newArray(int size) {
            return new ParcelableProduct[size];
        }
    };
}
