package com.renriza.seedonkandroid.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button drawn in the bundled Novecento sans wide bold font and stretched 10% horizontally.
 */
public class NovoBoldButton extends Button {

	public NovoBoldButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public NovoBoldButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public NovoBoldButton(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		// Skipped in the layout editor, so previews show the default font.
		if (!isInEditMode()) {
			setTextScaleX(1.1f);
			setTypeface(Typeface.createFromAsset(context.getAssets(),
					"fonts/novocento/Synthview - Novecento sans wide Bold.otf"), Typeface.BOLD);
		}
	}
}
