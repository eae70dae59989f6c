// Stand-in for Flutter's FlutterActivity: the host. onCreate creates the engine and hands it to
// configureFlutterEngine; the lifecycle is reported on the engine's lifecycle channel.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        configureFlutterEngine(flutterEngine);
        setContentView(new FlutterView(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        flutterEngine.getLifecycleChannel().appIsResumed();
    }

    @Override
    protected void onPause() {
        flutterEngine.getLifecycleChannel().appIsInactive();
        super.onPause();
    }

    @Override
    protected void onStop() {
        flutterEngine.getLifecycleChannel().appIsPaused();
        super.onStop();
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}
