package com.welnora.barnesandnoble.nook.view;

public interface ICarouselView extends IRDGEDrpView {
    public enum Layout {
        PORTRAIT, LANDSCAPE
    }

    public enum Metric {
        /**
         * Metric reaches native code as its ordinal, so keep the order of its constants fixed.
         */
        COMPONENT, THUMBNAIL
    }

    /**
     * Both sentinels are -1, which matches hitTest's rule that a negative result means no
     * component.
     */
    int INVALID_ORIENTATION_VALUE = -1;
    int INVALID_PAGE_INDEX = -1;

    boolean isOut();

    /**
     * Determines which (if any) carousel view component is under the supplied pixel coordinate.
     *
     * @return the index of the carousel component under the point, or a value less than 0 if the point is not
     *         within a carousel component.
     */
    int hitTest(float viewPixelX, float viewPixelY);

    /**
     * Call to move the carousel onto the screen.
     *
     * @param animated
     *            whether or not to animate the transition
     */
    void moveIn(boolean animated);

    /**
     * Call to move the carousel off the screen.
     *
     * @param animated
     *            whether or not to animate the transition
     */
    void moveOut(boolean animated);

    void setHeightForMetric(Metric metric, Layout layout, int heightInPixels);

}
