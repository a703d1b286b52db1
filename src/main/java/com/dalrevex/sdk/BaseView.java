/*
 * A generic view contract that binds one view to its presenter type T.
 */
package com.dalrevex.sdk;

/**
 * The view half of an MVP contract. The presenter hands itself over through setPersenter.
 */
public interface BaseView<T> {
    void setPersenter(T persenter);
}
