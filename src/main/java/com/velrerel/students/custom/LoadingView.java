/*
 * Callbacks an implementer provides to handle requests to load more items or to refresh.
 */
package com.velrerel.students.custom;

public interface LoadingView {
    void onLoadMore();
    void onRefresh();
}
