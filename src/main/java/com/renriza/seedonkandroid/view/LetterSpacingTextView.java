package com.renriza.seedonkandroid.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renriza.mobilesdk.LogUtils;

/**
 * TextView for titles with extra space between the letters (setSpacing) and a choice of the
 * bundled Novecento fonts by TendFontType code (setCustomFont). The spacing applies to any text
 * set before or after it.
 */
public class LetterSpacingTextView extends TextView {

	private static final String TAG = LetterSpacingTextView.class.getSimpleName();
	private static final String NOVO_FONT = "fonts/novocento/Synthview - Novecento sans wide Bold.otf";
	/**
	 * One unit of setSpacing, in ems.
	 */
	private static final float EM_PER_SPACING_UNIT = 0.1f;

	public LetterSpacingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LetterSpacingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LetterSpacingTextView(Context context) {
		super(context);
	}

	/**
	 * @param spacing extra space between letters in tenths of an em; 0 is the font's own spacing
	 */
	public void setSpacing(float spacing) {
		setLetterSpacing(spacing * EM_PER_SPACING_UNIT);
	}

	/**
	 * @param fontType TendFontType.FONT_TYPE_NOVO_BOOK or FONT_TYPE_NOVO_BOLD (also
	 *                 Typeface.NORMAL / Typeface.BOLD, which have the same values)
	 */
	public void setCustomFont(Context context, int fontType) {
		if (isInEditMode()) {
			return;
		}
		Typeface typeface = Typeface.createFromAsset(context.getAssets(), NOVO_FONT);
		switch (fontType) {
			case TendFontType.FONT_TYPE_NOVO_BOLD:
				setTypeface(typeface, Typeface.BOLD);
				break;
			case TendFontType.FONT_TYPE_NOVO_BOOK:
				setTypeface(typeface, Typeface.NORMAL);
				break;
			default:
				LogUtils.println(TAG, "Unknown font type " + fontType + ", using the book font");
				setTypeface(typeface, Typeface.NORMAL);
				break;
		}
	}
}
