/*
 * Two int constants identifying a book and a bold font type.
 */
package com.renriza.seedonkandroid.view;

public class TendFontType {
	
	public static final int FONT_TYPE_NOVO_BOOK = 0;
	public static final int FONT_TYPE_NOVO_BOLD = 1;

}
