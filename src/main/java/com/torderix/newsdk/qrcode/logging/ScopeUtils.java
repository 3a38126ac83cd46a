/*
 * Tests whether a scope belongs to a comma-separated scope list; isSupported is the same check.
 */
package com.torderix.newsdk.qrcode.logging;

public class ScopeUtils {
    /** Whether scope is one of the comma-separated scopes. */
    public static boolean matches(String scope, String scopes) {
        if (scope == null || scopes == null) return false;
        // Each piece is trimmed but scope is not, so ("B", "A, B") matches while (" B", "A,B")
        // does not; null for either argument gives false.
        for (String s : scopes.split(",")) {
            if (scope.equals(s.trim())) return true;
        }
        return false;
    }

    public static boolean isSupported(String scope, String scopes) {
        return matches(scope, scopes);
    }
}
