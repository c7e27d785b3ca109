// Stand-in for ZBar's Android package (net.sourceforge.zbar), which is not served: one decoded
// barcode.
package net.sourceforge.zbar;

public class Symbol {
    private final String data;

    Symbol(String data) {
        this.data = data;
    }

    /** The barcode's digits or text. */
    public String getData() {
        return data;
    }
}
