/*
 * Holds one fixed string resource id as a compile-time constant.
 */
package app.resources;

public final class StringRes {
    public static final int stringId = 2131821173;
}
