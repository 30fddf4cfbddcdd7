package com.zenrifen.mejordemusicafunk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Stand-in for the part of the Android system that Robolectric leaves out: it runs the services
 * that the app starts, binds and stops, as a device would, one instance a service, and destroys a
 * service that stops itself after its last start. The tests and the start command run through it.
 */
final class AndroidHost
{
    private final Application application = RuntimeEnvironment.getApplication();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Map<String, Integer> lastStartIds = new HashMap<>();
    private int startId;

    AndroidHost()
    {
        // A new process: Android points java.io.tmpdir at the app's cache directory, and no
        // static state is left from an earlier run
        System.setProperty("java.io.tmpdir", application.getCacheDir().getPath());
        ReflectionHelpers.setStaticField(AudioCacheService.class, "caches", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        PlaylistManager.setCurrentPlaylist(null);
        // The cache service is bound by the activity; the host hands over its binder
        Service cache = service(AudioCacheService.class);
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, AudioCacheService.class), cache.onBind(null));
    }

    // The running instance of a service, created if it isn't running
    <T extends Service> T service(Class<T> type)
    {
        ServiceController<? extends Service> controller = services.get(type.getName());
        if (controller == null)
        {
            controller = Robolectric.buildService(type).create();
            services.put(type.getName(), controller);
        }
        return type.cast(controller.get());
    }

    /**
     * Delivers what the app asks of the system, and runs the main looper, until the condition
     * holds; fails after 20 seconds.
     */
    void runUntil(BooleanSupplier condition)
    {
        long deadline = System.currentTimeMillis() + 20000;
        while (true)
        {
            step();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > deadline)
                throw new AssertionError("timed out waiting for the app");
            try
            {
                Thread.sleep(10);
            }
            catch (InterruptedException e)
            {
                throw new AssertionError(e);
            }
        }
    }

    void step()
    {
        // The main looper's clock goes on as on a device, so layout and animations happen
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        Intent intent;
        while ((intent = shadowOf(application).getNextStartedService()) != null)
        {
            start(intent);
            shadowOf(Looper.getMainLooper()).idle();
        }
        while ((intent = shadowOf(application).getNextStoppedService()) != null)
            destroy(intent.getComponent().getClassName());
        for (String name : new ArrayList<>(services.keySet()))
        {
            ShadowService shadow = shadowOf(services.get(name).get());
            if (shadow.isStoppedBySelf())
            {
                // stopSelf() stops at once, stopSelf(id) only after the last start
                int stopId = shadow.getStopSelfId();
                if (stopId == 0 || lastStartIds.getOrDefault(name, 0) == stopId)
                    destroy(name);
                else
                    ReflectionHelpers.setField(shadow, "selfStopped", false);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent)
    {
        String name = intent.getComponent().getClassName();
        // A bind is recorded as a start too; a start without an action is no start of it
        if (name.equals(AudioCacheService.class.getName()) && intent.getAction() == null)
            return;
        try
        {
            service((Class<? extends Service>) Class.forName(name));
        }
        catch (ClassNotFoundException e)
        {
            throw new AssertionError(e);
        }
        ServiceController<? extends Service> controller = services.get(name);
        ShadowService shadow = shadowOf(controller.get());
        ReflectionHelpers.setField(shadow, "selfStopped", false);
        ReflectionHelpers.setField(shadow, "stopSelfId", 0);
        lastStartIds.put(name, ++startId);
        controller.withIntent(intent).startCommand(0, startId);
    }

    private void destroy(String name)
    {
        ServiceController<? extends Service> controller = services.remove(name);
        if (controller != null)
            controller.destroy();
    }
}
