// Stand-in for Flutter's LifecycleChannel: keeps the last lifecycle state told to the engine.
package io.flutter.embedding.engine.systemchannels;

public final class LifecycleChannel {
    public String state = "AppLifecycleState.detached";

    public void appIsResumed() {
        state = "AppLifecycleState.resumed";
    }

    public void appIsInactive() {
        state = "AppLifecycleState.inactive";
    }

    public void appIsPaused() {
        state = "AppLifecycleState.paused";
    }
}
