package com.ralririx.bit;

import android.Manifest;
import android.app.Service;
import android.os.Looper;

import com.ralririx.bit.activity.UnityPlayerActivity;

import com.root.bridge.ApiUrls;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The tests' host: storage granted, the Unity host started first as the app starts, the content
 * server on a free port of this machine, and waiting on the main looper.
 */
final class TestHost {

    private TestHost() {
    }

    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static UnityPlayerActivity startUnityHost() {
        grantStorage();
        return Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    /** Starts stubs/server/ContentServer (a test source without a package) and points ApiUrls at it. */
    static HttpServer startContentServer() throws Exception {
        HttpServer server = (HttpServer) Class.forName("ContentServer").getMethod("start", int.class).invoke(null, 0);
        ApiUrls.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        return server;
    }

    /** Starts a download service, lets the system destroy it while its worker waits; true when the worker has ended. */
    static boolean destroyWhileWaitingEndsWorker(Class<? extends Service> type) throws Exception {
        ServiceController<? extends Service> service = Robolectric.buildService(type).create().startCommand(0, 1);
        Field field = type.getDeclaredField("worker");
        field.setAccessible(true);
        Thread worker = (Thread) field.get(service.get());
        waitFor(() -> worker.getState() == Thread.State.TIMED_WAITING);
        service.destroy();
        worker.join(5000);
        return !worker.isAlive();
    }

    /** Runs the main looper until condition holds, for at most ten seconds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
