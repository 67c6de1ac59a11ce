/*
 * TextView that every constructor sets up the same way: the text is stretched 10% wider and drawn
 * in a bold font loaded from the app's assets.
 */
package com.renriza.seedonkandroid.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class NovoBoldTextView extends TextView {
	public NovoBoldTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public NovoBoldTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public NovoBoldTextView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		// The layout editor preview skips both steps, since asset fonts are not loaded in edit
		// mode.
		if (!isInEditMode()) {
			setTextScaleX(1.1f);
			// Each instance loads its own Typeface from the asset path, and a missing file fails
			// at construction time.
			Typeface tf = Typeface.createFromAsset(context.getAssets(),
					"fonts/novocento/Synthview - Novecento sans wide Bold.otf");
			setTypeface(tf, Typeface.BOLD);
		}
	}
}
