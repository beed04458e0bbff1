package com.selvodor.carpin;

/**
 * A host activity's answer to a click in one of its fragments: the fragment passes the clicked
 * view's id and the host decides where to go.
 */
public interface AccountNavigationListener {
    void onAccountNavigation(int viewId);
}
