package com.evdavia.app;

import android.app.Activity;
import android.app.Instrumentation;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitor;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.EnumSet;

/**
 * The app as the tests run it (Robolectric picks it by its name). After each test it pauses, stops and destroys
 * the screens that the test left open, so that none of them stays on EventBus or a receiver and acts on a later
 * test's events.
 */
public class TestEvdaviaApplication extends EvdaviaApplication implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        ActivityLifecycleMonitor monitor = ActivityLifecycleMonitorRegistry.getInstance();
        for (Activity screen : new ArrayList<>(monitor.getActivitiesInStage(Stage.RESUMED))) {
            instrumentation.callActivityOnPause(screen);
        }
        for (Stage stage : EnumSet.of(Stage.STARTED, Stage.RESTARTED, Stage.PAUSED)) {
            for (Activity screen : new ArrayList<>(monitor.getActivitiesInStage(stage))) {
                instrumentation.callActivityOnStop(screen);
            }
        }
        for (Stage stage : EnumSet.of(Stage.CREATED, Stage.STOPPED)) {
            for (Activity screen : new ArrayList<>(monitor.getActivitiesInStage(stage))) {
                instrumentation.callActivityOnDestroy(screen);
            }
        }
    }
}
