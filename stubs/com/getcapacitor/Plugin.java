/*
 * Stand-in for the Capacitor Android runtime (npm @capacitor/android; its source needs
 * androidx.webkit and its own resources, which this build does not have): the base of a plug-in.
 * It reaches the activity through its bridge, and starts activities whose result goes to the
 * plug-in's @ActivityCallback method of the given name.
 */
package com.getcapacitor;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.getcapacitor.annotation.ActivityCallback;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

public class Plugin {

    private static final AtomicInteger sNextRequest = new AtomicInteger();

    private Bridge mBridge;

    /** The runtime joins a loaded plug-in to its bridge. */
    public void setBridge(Bridge bridge) {
        mBridge = bridge;
    }

    public Bridge getBridge() {
        return mBridge;
    }

    public AppCompatActivity getActivity() {
        return mBridge.getActivity();
    }

    /**
     * Starts the activity; its result goes to this plug-in's @ActivityCallback method named
     * callbackName, with the call. Throws IllegalArgumentException if there is no such method.
     */
    public void startActivityForResult(PluginCall call, Intent intent, String callbackName) {
        final Method callback = findActivityCallback(callbackName);
        final ActivityResultLauncher<Intent>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = getActivity().getActivityResultRegistry().register(
                "capacitor_activity_result_" + sNextRequest.incrementAndGet(),
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    launcher[0].unregister();
                    invoke(callback, call, result);
                });
        launcher[0].launch(intent);
    }

    private Method findActivityCallback(String name) {
        for (Class<?> type = getClass(); type != null && type != Plugin.class; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.isAnnotationPresent(ActivityCallback.class)) {
                    method.setAccessible(true);
                    return method;
                }
            }
        }
        throw new IllegalArgumentException("No @ActivityCallback method " + name + " in " + getClass().getName());
    }

    private void invoke(Method callback, PluginCall call, ActivityResult result) {
        try {
            callback.invoke(this, call, result);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException(cause);
        }
    }
}
