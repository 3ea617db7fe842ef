package com.pellerex.zoobii.weight;

/** Marker mover of the track screen; the screen only declares a field of this type and calls nothing on it. */
public class SmoothMarker {
}
