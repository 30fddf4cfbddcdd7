package com.zenrifen.mejordemusicafunk;

import android.os.Binder;

/**
 * Hands a service in this process to the clients that bind to it.
 */
final class LocalBinder<T> extends Binder
{
    private final T service;

    LocalBinder(T service)
    {
        this.service = service;
    }

    T getService()
    {
        return service;
    }
}
