/*
 * Lifecycle calls a presenter exposes so its view can drive it.
 */
package com.dalrevex.sdk;

/**
 * The presenter half of an MVP contract: start() begins its work, detach() releases it when
 * the view goes away.
 */
public interface BasePersenter {
    void start();

    void detach();
}
