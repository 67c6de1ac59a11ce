package com.renriza.seedonkandroid.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button drawn in the bundled Novecento sans wide font and stretched 10% horizontally.
 */
public class NovoButton extends Button {

	public NovoButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public NovoButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public NovoButton(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		// Skipped in the layout editor, so previews show the default font.
		if (!isInEditMode()) {
			setTextScaleX(1.1f);
			setTypeface(Typeface.createFromAsset(context.getAssets(),
					"fonts/novocento/Synthview - Novecento sans wide Bold.otf"));
		}
	}
}
