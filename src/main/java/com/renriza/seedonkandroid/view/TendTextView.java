package com.renriza.seedonkandroid.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView drawn in the Tend icon font (tend-webfont), for icon glyphs.
 */
public class TendTextView extends TextView {

	public TendTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public TendTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TendTextView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		// Skipped in the layout editor, so previews show the default font.
		if (!isInEditMode()) {
			setTypeface(Typeface.createFromAsset(context.getAssets(),
					"fonts/tend/tend-webfont.ttf"));
		}
	}
}
