/*
 * Groups integer constants: two mode values 0 and 1, seven side values 0 through 6, and two fixed
 * arrays of resource ids, one with two entries and one with seven.
 */
package app.resources;

public final class AttrRes {
    public static final int MODE_0 = 0;
    public static final int MODE_1 = 1;
    public static final int SIDE_0 = 0;
    public static final int SIDE_1 = 1;
    public static final int SIDE_2 = 2;
    public static final int SIDE_3 = 3;
    public static final int SIDE_4 = 4;
    public static final int SIDE_5 = 5;
    public static final int SIDE_6 = 6;
    public static final int[] pairIds = {2130969372, 2130969802};
    public static final int[] listIds = {16842931, 2130969395, 2130969396, 2130969397, 2130969446, 2130969456, 2130969457};
}
