/*
 * Pages view that also exposes a carousel and an offset interface, so one view serves the pages,
 * carousel and composite roles. Touch input still goes to the inherited pages delegate, because
 * getDefaultInputInterface is not overridden here; this carousel delegate is only reached through
 * getICarouselView. Offset requests pass through a private delegate that turns the enums into ints
 * and calls native directly on the caller's thread, returning native's result.
 */
package com.welnora.barnesandnoble.nook.view;

import android.content.Context;
import android.util.AttributeSet;

import com.belrilia.rdge.view.RDGERenderer;
import com.welnora.barnesandnoble.nook.RDGEDrpApp;

public class CompositeView extends PagesView {

    public static final String COMPOSITE_RUNSTATE_NAME = "composite";
    private final CarouselViewDelegate mICarousel = new CarouselViewDelegate();
    private final ICompositeView mIComposite = new CompositeViewDelegate();

    public CompositeView(Context context) {
        super(context);
    }

    public CompositeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ICarouselView getICarouselView() {
        return mICarousel;
    }

    @Override
    public ICompositeView getICompositeView() {
        return mIComposite;
    }

    @Override
    protected String getRunStateName() {
        return COMPOSITE_RUNSTATE_NAME;
    }

    private final native boolean nativeSetPagesBaseOffsetPixelsY(final int anchorType, final int offsetType,
            final float baseOffsetPixelsY, final RDGERenderer renderer);

    private final native boolean nativeSetCarouselBaseOffsetPixelsY(final int anchorType, final int offsetType,
            final int layout, final float baseOffsetPixelsY, final RDGERenderer renderer);

    private class CompositeViewDelegate implements ICompositeView {

        @Override
        public boolean setCarouselBaseOffsetPixelsY(final AnchorType anchorType,
                final OffsetType offsetType, final ICarouselView.Layout layout, final float baseOffsetPixelsY) {
            // Native receives enum ordinals, so reordering the constants of AnchorType or
            // OffsetType changes the values it sees; for example TOP arrives as 0 and
            // RELATIVE_TO_BOTTOM as 1.
            return nativeSetCarouselBaseOffsetPixelsY(anchorType.ordinal(), offsetType.ordinal(),
                    RDGEDrpApp.LayoutToInt(layout), baseOffsetPixelsY, getRDGERenderer());
        }

        @Override
        public boolean setPagesBaseOffsetPixelsY(final AnchorType anchorType,
                final OffsetType offsetType, final float baseOffsetPixelsY) {
            return nativeSetPagesBaseOffsetPixelsY(anchorType.ordinal(), offsetType.ordinal(), baseOffsetPixelsY,
                    getRDGERenderer());
        }

    }

}
