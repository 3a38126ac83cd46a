/*
 * Provides null and emptiness tests, string concatenation, path tidying and asset reading. Many of
 * its helpers are aliases that forward to isNotEmpty, isEqual, concat or addAll.
 */
package com.torderix.newsdk.qrcode.logging;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Null/empty checks, joins and asset reads.
 */
public class CheckUtil {

    public static boolean isNull(Object o) {
        return o == null;
    }

    public static boolean isNotNull(Object o) {
        return o != null;
    }

    /** Null, an empty text, collection, map or array. */
    public static boolean isEmpty(Object o) {
        if (o == null) return true;
        if (o instanceof CharSequence) return ((CharSequence) o).length() == 0;
        if (o instanceof Collection) return ((Collection<?>) o).isEmpty();
        if (o instanceof Map) return ((Map<?, ?>) o).isEmpty();
        // Only Object arrays are checked for length, so an empty int[] or any other object counts
        // as not empty.
        if (o instanceof Object[]) return ((Object[]) o).length == 0;
        return false;
    }

    public static boolean isNotEmpty(Object o) {
        return !isEmpty(o);
    }

    /** At least one value, and none of them empty. */
    public static boolean isNotEmpty(Object... values) {
        // A call with no values gives false, unlike allNotNull, which gives true for an empty
        // array.
        if (values == null || values.length == 0) return false;
        for (Object v : values) {
            if (isEmpty(v)) return false;
        }
        return true;
    }

    public static boolean allNotEmpty(String... values) {
        // The cast makes Java pick the varargs overload, so each string is tested: ("a", "") gives
        // false, and a null array gives false.
        return isNotEmpty((Object[]) values);
    }

    public static boolean isAllNotEmpty(String[] values) {
        return isNotEmpty((Object[]) values);
    }

    public static boolean isNoneEmpty(String[] values) {
        return isNotEmpty((Object[]) values);
    }

    public static boolean isAllValid(String... values) {
        return isNotEmpty((Object[]) values);
    }

    public static boolean allNotNull(Object... values) {
        // Only a null array or a null element gives false; an empty array passes.
        if (values == null) return false;
        for (Object v : values) {
            if (v == null) return false;
        }
        return true;
    }

    public static boolean hasItems(Collection<?> c) {
        return c != null && !c.isEmpty();
    }

    public static boolean isEqual(Object a, Object b) {
        // Two nulls count as equal, and a null never equals a non-null value.
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isSame(Object a, Object b) {
        return isEqual(a, b);
    }

    public static String buildKey(String[] parts) {
        return concat(parts);
    }

    /** The values one after another; null is skipped. */
    public static String concat(String... values) {
        StringBuilder sb = new StringBuilder();
        if (values != null) {
            for (String v : values) {
                // No separator is added, so callers pass separators as values, as in join(certNo,
                // "|", cityId). A null array gives "".
                if (v != null) sb.append(v);
            }
        }
        return sb.toString();
    }

    public static String join(String... values) {
        return concat(values);
    }

    public static String joinStrings(String... values) {
        return concat(values);
    }

    public static String joinValues(String... values) {
        return concat(values);
    }

    /** Collapses repeated slashes, except those right after a scheme ("file:///"). */
    public static String normalizePath(String path) {
        if (path == null) return null;
        int scheme = path.indexOf(":/");
        String head = scheme > 0 ? path.substring(0, scheme + 1) : "";
        String rest = scheme > 0 ? path.substring(scheme + 1) : path;
        // This counts the slashes right after the colon so they are kept as they are, and only
        // later runs are collapsed.
        String leading = scheme > 0 ? rest.substring(0, rest.length() - rest.replaceFirst("^/+", "").length()) : "";
        return head + leading + rest.substring(leading.length()).replaceAll("/{2,}", "/");
    }

    public static List<String> listAssets(Context context, String dir) {
        try {
            String[] names = context.getAssets().list(dir);
            // Never returns null: a missing listing or an IOException gives an empty list.
            return names == null ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(names));
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }

    /** The text of an asset of the app, or null. */
    public static String readAssetText(String path) {
        // AppContext.init must have run first. The loop reads until read returns no more bytes,
        // then decodes the whole buffer as UTF-8.
        try (InputStream in = AppContext.getContext().getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** Replaces the contents of {@code to} with those of {@code from}. */
    public static <T> void addAll(Collection<T> from, Collection<T> to) {
        // from and to must be different collections, since clearing to first would also empty
        // from.
        to.clear();
        to.addAll(from);
    }

    public static <T> void copyInto(Collection<T> from, Collection<T> to) {
        addAll(from, to);
    }
}
