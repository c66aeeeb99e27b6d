/*
 * A one-method contract: the implementing binder hands back its Service object directly, so no
 * interprocess interface is needed.
 */
package com.ralrevio.support.service;

import android.app.Service;

/**
 * The binder a bound service returns from onBind, giving the binding side the service itself
 * (same-process binding). ServiceBinder requires it.
 */
public interface IServiceBinder {

    Service getService();
}
