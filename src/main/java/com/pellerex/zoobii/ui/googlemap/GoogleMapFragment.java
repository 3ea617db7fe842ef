package com.pellerex.zoobii.ui.googlemap;

import android.support.v4.app.Fragment;

/**
 * The Google map page of the older monitor; HomeActivity only declares it.
 */
public class GoogleMapFragment extends Fragment {
}
