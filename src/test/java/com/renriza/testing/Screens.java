/*
 * Saves a screenshot: it measures and lays out the window's root view at exactly 480x800, draws it
 * into an ARGB bitmap, and writes it as a PNG to target/screens/<name>.png relative to the working
 * directory.
 */
package com.renriza.testing;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/** Saves what an activity shows as a PNG under target/screens. */
public class Screens {

	public static File save(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView().getRootView();
		// The fixed size gives every saved screen the same dimensions.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		// Creates target/screens if needed before the file is opened.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
