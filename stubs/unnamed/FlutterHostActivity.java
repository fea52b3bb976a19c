// Stand-in for the UI engine's host activity. The engine that draws the UI is not rebuilt: this activity
// only creates an Engine, whose messenger plays the UI's side of the channels, and hands it to
// configureFlutterEngine.
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FlutterHostActivity extends Activity {
    private Engine engine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.engine = new Engine();
        this.configureFlutterEngine(this.engine);
    }

    public Engine getEngine() {
        return this.engine;
    }

    public void configureFlutterEngine(Engine engine) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
