package com.solrivan.jsonwizard.mvp;

import java.lang.ref.WeakReference;

/**
 * Base presenter holding its view weakly, so a presenter that outlives its page does not keep
 * the page's views alive.
 */
public class MvpBasePresenter<V> {

    private WeakReference<V> viewRef;

    public void attachView(V view) {
        viewRef = new WeakReference<V>(view);
    }

    /** The attached view, or null once it is detached or collected. */
    public V getView() {
        return viewRef == null ? null : viewRef.get();
    }

    public boolean isViewAttached() {
        return viewRef != null && viewRef.get() != null;
    }

    public void detachView() {
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
    }
}
