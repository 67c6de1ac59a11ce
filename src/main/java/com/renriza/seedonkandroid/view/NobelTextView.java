package com.renriza.seedonkandroid.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView drawn in the bundled Nobel light font.
 */
public class NobelTextView extends TextView {

	public NobelTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public NobelTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public NobelTextView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		// Skipped in the layout editor, so previews show the default font.
		if (!isInEditMode()) {
			setTypeface(Typeface.createFromAsset(context.getAssets(),
					"fonts/nobel-light/Font Bureau - Nobel-Light.ttf"));
		}
	}
}
