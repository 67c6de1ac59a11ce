package com.renriza.seedonkandroid.text;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * A span that draws and measures its text in a given Typeface, such as one loaded from assets
 * (TypefaceSpan itself only takes a family name). Style bits the typeface lacks but the text
 * asks for are faked, as the platform does.
 */
public class TendTypefaceSpan extends TypefaceSpan {

    private final Typeface mTypeface;

    public TendTypefaceSpan(String family, Typeface typeface) {
        super(family);
        mTypeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyTypeface(ds, mTypeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeface(paint, mTypeface);
    }

    private static void applyTypeface(Paint paint, Typeface typeface) {
        if (typeface == null) {
            return;
        }
        Typeface old = paint.getTypeface();
        int oldStyle = (old == null) ? Typeface.NORMAL : old.getStyle();
        int fake = oldStyle & ~typeface.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((fake & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }
        paint.setTypeface(typeface);
    }
}
