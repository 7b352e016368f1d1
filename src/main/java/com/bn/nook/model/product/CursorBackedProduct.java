/*
 * Gives cursor-backed products a shared validity test, close path and read step. Subclasses supply
 * getCursor(), and each read first calls checkValidCursor, which moves a shared cursor to the
 * fixed row. onClose runs the preCursorClose hook, then closes the cursor.
 */
package com.bn.nook.model.product;

import android.database.Cursor;

/**
 * Base of the #Product kinds that read their data from a Cursor row: the cursor's current row, or
 * a fixed row of a cursor shared with others (a list adapter's, say). Closing the #Product closes
 * its cursor.
 */
abstract class CursorBackedProduct extends Product {

    /** The row this #Product reads, or -1 for the cursor's current row. */
    private final int mPosition;

    CursorBackedProduct(int position) {
        mPosition = position;
    }

    protected abstract Cursor getCursor();

    /**
     * Called when the #Product is closed, before its cursor is closed.
     */
    protected void preCursorClose() {
    }

    @Override
    public boolean isValid() {
        Cursor cursor = getCursor();
        if (cursor == null || cursor.isClosed()) {
            return false;
        }
        // For example, position 3 on a 10-row cursor is valid wherever the cursor points; with -1,
        // a cursor still before its first row (position -1) is not.
        int row = mPosition >= 0 ? mPosition : cursor.getPosition();
        return row >= 0 && row < cursor.getCount();
    }

    @Override
    protected void onClose() {
        preCursorClose();
        Cursor cursor = getCursor();
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Throws unless the #Product is open and has a row to read; moves the cursor to that row.
     */
    protected void checkValidCursor() {
        checkClosed();
        if (!isValid()) {
            throw new IllegalStateException("this Product has no row to read");
        }
        if (mPosition >= 0) {
            // Moved on every read, because another user of a shared cursor may have moved it since
            // the last read.
            getCursor().moveToPosition(mPosition);
        }
    }

    protected int getColumnIndex(String column) {
        return getCursor().getColumnIndexOrThrow(column);
    }
}
