package jp.co.zaldarix.game.activity;

import android.widget.ImageView;

/**
 * Represents a gamepad's view with its bounds to display on the screen and
 * the unique input it is mapped to.
 */
class ViewBounds {

    private final int viewId;
    private final int index;

    private int left;
    private int top;
    private int right;
    private int bottom;

    public ViewBounds(final int id, final int index) {
        viewId=id;
        this.index=index;
    }

    /**
     * If the view is not found, the previous bounds stay, which are all 0 before the first
     * success.
     */
    public void updateBounds() {
        final ImageView candidateView = (ImageView) OnScreenGamepad.rootView.findViewById(this.viewId);

        if (candidateView != null) {
            int [] coordinates=new int [2];
            candidateView.getLocationOnScreen(coordinates);

            left = coordinates[0];
            top = coordinates[1];
            // Clamp the top edge to 0 when it lies within OnScreenGamepad.yOffset.
            if(top<=OnScreenGamepad.yOffset){
                top=0;
            }
            right = left + candidateView.getWidth();
            // Bottom uses the clamped top, so the box keeps the view's height but shifts upward.
            bottom = top + candidateView.getHeight();
        }
    }

    /**
     * Edges are inclusive, so a point on the border counts as inside.
     */
    public boolean contains(final int x, final int y) {
        return (x >= this.left && x <= this.right && y >= this.top && y <= this.bottom);
    }

    public int getViewId() {
        return this.viewId;
    }

    public int getIndex() {
        return this.index;
    }
}
