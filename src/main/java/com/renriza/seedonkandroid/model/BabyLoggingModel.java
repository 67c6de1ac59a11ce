package com.renriza.seedonkandroid.model;

/**
 * One row of the baby logging menu (BabyLoggingAdapter): an icon-font glyph and a title.
 */
public class BabyLoggingModel {

    private String mLogIcon;
    private String mTittle;

    /**
     * @param logIcon the glyph shown in the icon font (tend-webfont)
     * @param tittle  the row's title, e.g. "Feeding"
     */
    public BabyLoggingModel(String logIcon, String tittle) {
        mLogIcon = logIcon;
        mTittle = tittle;
    }

    public String getLogIcon() {
        return mLogIcon;
    }

    public String getTittle() {
        return mTittle;
    }
}
