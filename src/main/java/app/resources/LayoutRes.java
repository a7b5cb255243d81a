/*
 * Holds one fixed layout resource id as a compile-time constant.
 */
package app.resources;

public final class LayoutRes {
    public static final int layoutId = 2130968909;
}
