package com.welnora.barnesandnoble.nook.view;

public interface IPagesView extends IRDGEDrpView {

    float getCurrentZoomScale();

    boolean isZoomed();

    /**
     * Change to the next page, with or without an animation.
     *
     * @param animated
     *            whether or not to animate the transition.
     */
    void scrollNextPage(boolean animated);

    /**
     * Change to the previous page, with or without an animation.
     *
     * @param animated
     *            whether or not to animate the transition.
     */
    void scrollPrevPage(boolean animated);

    /**
     * The change is queued while getCurrentZoomScale and isZoomed read at once, so right after
     * this call they may still report the old scale.
     */
    void setScale(float pivotPixelX, float pivotPixelY, float scale);

    void zoomIn(float pivotPixelX, float pivotPixelY);

    void zoomOut();

}
