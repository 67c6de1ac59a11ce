/*
 * Callback pair for moving a view pager to its next or previous page.
 */
package com.renriza.seedonkandroid.listener;

public interface OnFragmentViewPagerChangedListener {

    public void nextPage();

    public void previousPage();
}
