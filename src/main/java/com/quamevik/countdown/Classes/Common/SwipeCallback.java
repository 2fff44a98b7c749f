/*
 * An ItemTouchHelper callback for RecyclerView rows. A completed swipe is passed to
 * OnSwipeListener together with the row's adapter position. Selection, drawing and clearing all
 * act on the holder's relativeLayout, so only that foreground view moves while the rest of the row
 * stays in place. Each holder must be a WidgetAdepterHome.WidgetViewHolder, because every cast
 * here throws ClassCastException for any other type.
 */
package com.quamevik.countdown.Classes.Common;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.quamevik.countdown.Adapter.WidgetAdepterHome;

public class SwipeCallback extends ItemTouchHelper.SimpleCallback {

    private OnSwipeListener listener;

    public interface OnSwipeListener {
        void onSwipe(RecyclerView.ViewHolder viewHolder, int direction, int pos);
    }

    public SwipeCallback(int dragDirs, int swipeDirs, OnSwipeListener listener) {
        super(dragDirs, swipeDirs);
        this.listener = listener;
    }

    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Accepts every drag target, but nothing here reorders adapter data, so any reordering has
        // to happen elsewhere.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // getAdapterPosition can be RecyclerView.NO_POSITION (-1) if the item was removed or a
        // layout is pending, so the listener must handle that value.
        listener.onSwipe(viewHolder, direction, viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // ItemTouchHelper passes a null holder when the interaction ends and the state returns to
        // idle, so the cast is done only for a real selection.
        if (viewHolder != null) {
            final View foregroundView = ((WidgetAdepterHome.WidgetViewHolder)viewHolder).relativeLayout;

            getDefaultUIUtil().onSelected(foregroundView);
        }
    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        final View foregroundView = ((WidgetAdepterHome.WidgetViewHolder)viewHolder).relativeLayout;
        // Translates only the foreground view by dX and dY, leaving the views behind it uncovered
        // while the row is swiped.
        getDefaultUIUtil().onDrawOver(c, recyclerView, foregroundView, dX, dY,
                actionState, isCurrentlyActive);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        final View foregroundView = ((WidgetAdepterHome.WidgetViewHolder)viewHolder).relativeLayout;
        // Resets the translation applied to the foreground view once the swipe or drag ends or is
        // cancelled, so a recycled holder is not shown offset.
        getDefaultUIUtil().clearView(foregroundView);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView,
                            RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        final View foregroundView = ((WidgetAdepterHome.WidgetViewHolder)viewHolder).relativeLayout;

        getDefaultUIUtil().onDraw(c, recyclerView, foregroundView, dX, dY,
                actionState, isCurrentlyActive);
    }
}
