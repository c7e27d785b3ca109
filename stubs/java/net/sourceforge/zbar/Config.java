// Stand-in for ZBar's Android package (net.sourceforge.zbar), which is not served: the settings
// ScannerActivity names.
package net.sourceforge.zbar;

public class Config {
    public static final int X_DENSITY = 0x100;
    public static final int Y_DENSITY = 0x101;
}
