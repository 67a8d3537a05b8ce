/*
 * Launches the app's entry activity the way the launcher would and checks the album list it shows.
 * launch() finds the launcher activity through the package manager rather than by naming a class,
 * then waits until every visible row has its icon. One test compares row titles and icons with the
 * resources and writes a screenshot PNG. The other taps the first row and checks that an activity
 * is started only when a class with that row's name exists.
 */
package com.JalroVik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app as its launcher entry does; also the README's start command (PNG in target/screenshots). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

	private Activity launch() throws Exception {
		// Resolving ACTION_MAIN with CATEGORY_LAUNCHER inside com.JalroVik finds whichever
		// activity the manifest marks as the launcher entry.
		final ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.JalroVik"), 0);
		final Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		// setup() takes the activity through create, start and resume and makes it visible, so the
		// list has laid out its rows.
		final Activity activity = Robolectric.buildActivity(launcher).setup().get();
		final ListView list = (ListView) activity.findViewById(android.R.id.list);
		// icons come from the loader's worker thread through the main looper
		for (int tries = 0; tries < 500 && iconsMissing(list); tries++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}

	/**
	 * Checks only the rows that exist as child views, the ones laid out on screen, not every
	 * adapter item. An empty list counts as no icons missing.
	 */
	private static boolean iconsMissing(final ListView list) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (((ImageView) list.getChildAt(i).findViewById(android.R.id.icon)).getDrawable() == null)
				return true;
		return false;
	}

	@Test
	public void listsTheAlbumsWithTheirIconsAndSavesAScreenshot() throws Exception {
		final Activity activity = launch();
		final ListView list = (ListView) activity.findViewById(android.R.id.list);
		// 28 is the number of albums in the adapter, while the loop below checks only the visible
		// rows.
		assertEquals(28, list.getCount());
		final TypedArray icons = activity.getResources().obtainTypedArray(R.array.activity_000_icons);
		for (int i = 0; i < list.getChildCount(); i++) {
			final View row = list.getChildAt(i);
			// Titles follow the row position: row 0 shows Audio160050, row 1 shows Audio160051,
			// and so on.
			assertEquals("Audio1600" + (50 + i), ((TextView) row.findViewById(android.R.id.text1)).getText());
			final BitmapDrawable shown = (BitmapDrawable) ((ImageView) row.findViewById(android.R.id.icon)).getDrawable();
			assertNotNull("icon of row " + i, shown);
			// Icons are compared by the colour of pixel (1, 1) against the drawable at the same
			// index in activity_000_icons.
			assertEquals(((BitmapDrawable) icons.getDrawable(i)).getBitmap().getPixel(1, 1), shown.getBitmap().getPixel(1, 1));
		}
		final View decor = activity.getWindow().getDecorView();
		// The decor view is drawn into an ARGB_8888 bitmap of its own size; native graphics mode
		// makes this an actual rendering.
		final Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(screen));
		// The path is relative to the directory the tests run in; mkdirs creates
		// target/screenshots when it is absent.
		new File("target/screenshots").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screenshots/launcher.png")) {
			// PNG is lossless, so the quality argument of 100 does not change the output.
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void tapStartsTheNamedAlbumOnlyWhenItIsBuilt() throws Exception {
		final Activity activity = launch();
		final ListView list = (ListView) activity.findViewById(android.R.id.list);
		// The expected class name is the package plus the text of the first item.
		final String name = "com.JalroVik." + list.getItemAtPosition(0);
		shadowOf(list).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();
		final Intent started = shadowOf(activity).getNextStartedActivity();
		String built;
		try {
			built = Class.forName(name).getName();
		} catch (ClassNotFoundException e) {
			built = null; // ActivityLauncher starts nothing for a class it cannot find
		}
		// Both sides are null when no such class exists and nothing was started. Otherwise the
		// started component must be exactly that class.
		assertEquals(built, started == null ? null : started.getComponent().getClassName());
	}
}
