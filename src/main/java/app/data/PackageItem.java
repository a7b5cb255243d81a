/*
 * A plain holder filled by PromoRepository; iconRes is -1 when the icon array has no resource.
 */
package app.data;

/**
 * One promo tile of the home screen: its title, icon drawable and the key that picks the form it opens.
 */
public class PackageItem {
    public String key;
    public String title;
    public int iconRes;
}
