/*
 * Carousel view backed by one CarouselViewDelegate that serves both as the touch input target and
 * as the ICarouselView handed to callers, so input and carousel commands reach the same native
 * carousel calls under the "carousel" run state.
 */
package com.welnora.barnesandnoble.nook.view;

import android.content.Context;
import android.util.AttributeSet;

public class CarouselView extends RDGEDrpView {

    public static final String CAROUSEL_RUNSTATE_NAME = "carousel";
    private final CarouselViewDelegate mICarousel = new CarouselViewDelegate();

    public CarouselView(Context context) {
        super(context);
    }

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getRunStateName() {
        return CAROUSEL_RUNSTATE_NAME;
    }

    @Override
    protected InterfaceDelegateBase getDefaultInputInterface() {
        return mICarousel;
    }

    @Override
    public ICarouselView getICarouselView() {
        return mICarousel;
    }



}
