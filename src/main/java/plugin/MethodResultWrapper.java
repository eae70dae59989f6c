package plugin;

import io.flutter.plugin.common.MethodChannel;

/** Wraps a channel call's result; SwitchTask kind 5 reports errors through it. */
public final class MethodResultWrapper {

    public final MethodChannel.Result methodResult;

    public MethodResultWrapper(MethodChannel.Result methodResult) {
        this.methodResult = methodResult;
    }
}
