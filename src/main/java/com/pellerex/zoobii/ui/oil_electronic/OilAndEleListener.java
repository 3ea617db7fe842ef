package com.pellerex.zoobii.ui.oil_electronic;

/**
 * Called when the password popup's OK button is pressed, with the typed password (maybe empty).
 */
public interface OilAndEleListener {
    void onDissmissPopup(String targetString);
}
