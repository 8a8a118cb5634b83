/*
 * Replacement for com.handmark.pulltorefresh.library.Pullable (a pull-to-refresh layout kept in the
 * package of the pull-to-refresh library but not part of it), written from the app's calls:
 * widget/GoTopScrollView implements it.
 */
package com.handmark.pulltorefresh.library;

/**
 * A view inside a PullToRefreshLayout that says when it may be pulled.
 */
public interface Pullable {
    /** True when the view is at its top, so pulling down starts a refresh. */
    boolean canPullDown();

    /** True when the view is at its bottom, so pulling up starts loading more. */
    boolean canPullUp();
}
