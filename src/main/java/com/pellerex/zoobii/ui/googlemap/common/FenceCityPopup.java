package com.pellerex.zoobii.ui.googlemap.common;

import android.widget.PopupWindow;

/**
 * City picker for region fences; the region type is hidden, so nothing opens it yet.
 */
public class FenceCityPopup extends PopupWindow {
}
