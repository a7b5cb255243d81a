/*
 * Fixed byte sequences, written to the printer as they are, that set the text alignment or advance
 * the paper.
 */
package printer;

/**
 * ESC/POS commands for the receipt printer.
 */
public class PrinterCommands {
    public static final byte[] ESC_ALIGN_LEFT = {0x1B, 0x61, 0x00};
    public static final byte[] ESC_ALIGN_CENTER = {0x1B, 0x61, 0x01};
    public static final byte[] ESC_ALIGN_RIGHT = {0x1B, 0x61, 0x02};
    public static final byte[] FEED_LINE = {0x0A};
}
