/*
 * A plain data holder with public fields and no logic; callers fill and read it directly.
 */
package app.data;

/**
 * One saved favourite number: "id", "nomor", "kategori", "kategori_produk" and "keterangan" of the favourites list.
 */
public class GridItem {
    public int id;
    public String nomor;
    public String kategori;
    public String kategoriProduk;
    public String keterangan;
}
