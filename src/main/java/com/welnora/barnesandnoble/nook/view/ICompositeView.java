package com.welnora.barnesandnoble.nook.view;

/**
 * Compositing the pages view and carousel view.
 */
public interface ICompositeView {
    /**
     * Different ways of relative offsetting the base Y coordinates
     */
    public enum OffsetType {
        /**
         * Native code receives this as an ordinal, so keep the constant order.
         */
        RELATIVE_TO_TOP, RELATIVE_TO_BOTTOM
    }

    /**
     * Different anchor types for offsetting
     */
    public enum AnchorType {
        /**
         * Native code receives this as an ordinal, so keep the constant order.
         */
        TOP, BOTTOM
    }

    boolean setCarouselBaseOffsetPixelsY(AnchorType anchorType, OffsetType offset, ICarouselView.Layout layout,
            float baseOffsetPixelsY);

    boolean setPagesBaseOffsetPixelsY(AnchorType anchorType, OffsetType offset, float baseOffsetPixelsY);

}
