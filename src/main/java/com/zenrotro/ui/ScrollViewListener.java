/*
 * Callback for scroll changes in a ScrollViewExt, receiving the new and previous x and y offsets.
 */
package com.zenrotro.ui;

public interface ScrollViewListener {

    void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy);

}
