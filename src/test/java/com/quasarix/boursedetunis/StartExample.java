/*
 * Waits for the start screen's indices list, prints the title and every visible text under the
 * window decor, and draws the decor into a PNG only when native graphics mode is on.
 */
package com.quasarix.boursedetunis;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

/**
 * The start command of the README: launches MainPagerActivity under Robolectric against the
 * replacement server, prints what the start screen shows and, in native graphics mode, saves it
 * to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class StartExample extends MarketHarness {

	@Test
	public void start() throws Exception {
		MainPagerActivity activity = startApp();
		final ListView indices = (ListView) activity.findViewById(R.id.listemetteur);
		// The indices list counts as loaded once its adapter holds more than two rows.
		waitFor("the indices", () -> indices.getAdapter() != null && indices.getCount() > 2);
		View decor = activity.getWindow().getDecorView();
		System.out.println("Title: " + activity.getTitle());
		for (String text : texts(decor)) {
			System.out.println("  " + text);
		}
		// Outside native graphics mode the test ends after the printed texts and writes no file.
		if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
			System.out.println("For a picture of the screen, add -Drobolectric.graphicsMode=NATIVE (x86_64 only)");
			return;
		}
		// The bitmap takes the decor's laid-out size, which the landscape w800dp-h480dp qualifiers
		// set.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved to target/start.png");
	}
}
