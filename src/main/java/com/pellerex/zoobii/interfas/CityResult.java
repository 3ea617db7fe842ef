package com.pellerex.zoobii.interfas;

public interface CityResult {
    /**
     * state 0: city (and its second-level name) was found.
     */
    void result(int state, String city, String secondCity);
}
