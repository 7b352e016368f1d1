package com.welnora.barnesandnoble.nook.view;

import android.view.MotionEvent;

public interface IRDGEDrpView {
    public enum Type {
        PAGES, CAROUSEL
    };

    public static interface IPageListener {
        void onMovementFinished(int pageIndex);

        void onNewPage(int oldPageIndex, int newPageIndex);
    }

    /**
     * Input codes sent to native code. DOWN is the first touch, DRAG is a one-finger move, and
     * RELEASE is sent when the tracked finger lifts or its gesture is cancelled.
     */
    public static final int DRP_EVENT_DOWN = 0;
    public static final int DRP_EVENT_DRAG = 1;

    public static final int DRP_EVENT_RELEASE = 2;

    /**
     * Listeners are kept in a set, so adding the same listener twice registers it once.
     */
    void addPageListener(IPageListener listener);

    int getPage();

    /**
     * Return the type of view this is.
     */
    public Type getType();

    void hide();

    boolean onTouchEvent(MotionEvent event);

    boolean removePageListener(IPageListener listener);

    /**
     * Change to the specified page, with or without animaton.
     *
     * @param animated
     *            whether or not to animate the transition
     */
    void setPage(int idx, boolean animated);

    void show();

}
