// The start: launches the app under Robolectric as Android would, against the backend replacement; prints its texts, saves a PNG.
package cn.ixviren.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import backend.Backend;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Run with: mvn -q test -Dtest=Start */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		show(launch(), new File("target/start.png"));
	}

	/** Starts the backend replacement and the launcher activity, and lets the main looper run a while. */
	public static Activity launch() throws Exception {
		// The launch intent comes from the package manager, so the launcher activity's class is
		// read from the manifest rather than named here.
		Backend.start();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("cn.ixviren.app");
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
		// Runs 25 rounds of idle plus a 20 ms sleep, about half a second, with no condition to
		// wait for. This lets the first replies arrive and be handled.
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return activity;
	}

	/** Prints and returns the texts and hints of every shown TextView of the activity's window, and draws it into the PNG. */
	public static List<String> show(Activity activity, File png) throws Exception {
		View decor = activity.getWindow().getDecorView();
		List<String> texts = new ArrayList<>();
		collect(decor, texts);
		System.out.println("Screen " + activity.getClass().getSimpleName() + ":");
		for (String text : texts) {
			System.out.println("  " + text);
		}
		// The bitmap takes the decor's size from its layout. A zero width or height would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The path is made absolute first, so that a bare file name still has a parent folder to
		// create.
		png.getAbsoluteFile().getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: " + png.getAbsolutePath());
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// isShown is false when the view or any ancestor is not visible, so a hidden subtree is
		// skipped whole.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			// Both text and hint are taken, each only when it is not empty. An empty field thus
			// shows up through its hint.
			for (CharSequence s : new CharSequence[] { tv.getText(), tv.getHint() }) {
				if (s != null && s.length() > 0) {
					texts.add(s.toString());
				}
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
