/*
 * Filters each insertion by the rule below, looking only at the inserted range and never at the
 * text already in the field.
 */
package com.pellerex.zoobii.weight;

import android.text.InputFilter;
import android.text.Spanned;

/** Input filter that keeps only letters (Chinese included) and digits. */
public class CharsFilter implements InputFilter {

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		StringBuilder kept = new StringBuilder();
		for (int i = start; i < end; i++) {
			char c = source.charAt(i);
			if (Character.isLetterOrDigit(c)) {
				kept.append(c);
			}
		}
		// null accepts the insertion unchanged; otherwise the kept characters replace it, so
		// pasting "a-b 1" inserts "ab1".
		return kept.length() == end - start ? null : kept;
	}
}
