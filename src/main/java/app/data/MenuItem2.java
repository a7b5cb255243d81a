/*
 * A plain holder of four public strings, filled and read directly by its callers.
 */
package app.data;

/**
 * One downline row: "nomor", "kategori", "kategori_produk" and "keterangan" of the downline list.
 */
public class MenuItem2 {
    public String number;
    public String category;
    public String productCategory;
    public String description;
}
