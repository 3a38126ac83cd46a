package com.torderix.yisdk.yisdkinterface;

/**
 * Where the app reports the result of opening the ride card of a city.
 */
public interface DredgeBackListener {
    void onResult(boolean success, String code, String message);
}
