/*
 * A mutable holder with public fields only: iconId is an int resource id where -1 means no icon,
 * while iconRes is a boxed Integer that can be null.
 */
package app.data;

/**
 * One inbox or history message ("id", "judul", "pesan", "tanggal", status icon), with the display fields
 * the message list adapters bind (subtitle, badge, a rounded icon or a tinted placeholder).
 */
public class InboxMessage {
    public int id;
    public int iconId;
    public String title;
    public String body;
    public String date;
    public String subtitle;
    public String badge;
    public Integer iconRes;
    public int iconTint;
}
