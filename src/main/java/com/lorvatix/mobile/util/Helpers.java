/*
 * Class that cannot be instantiated, with a private constructor and no members.
 */
package com.lorvatix.mobile.util;

public final class Helpers {
    private Helpers() {
    }
}
