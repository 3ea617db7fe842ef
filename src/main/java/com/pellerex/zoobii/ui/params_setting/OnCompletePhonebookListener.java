package com.pellerex.zoobii.ui.params_setting;

import java.util.List;

/**
 * Called with the listen numbers the user confirmed, or null when none is left.
 */
public interface OnCompletePhonebookListener {
    void onCompletePhonebook(List<String> phoneList);
}
