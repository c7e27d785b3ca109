// Stand-in for ZBar's Android package (net.sourceforge.zbar), which is not served: one camera
// frame for ImageScanner.
package net.sourceforge.zbar;

public class Image {
    final int width, height;
    final String format;
    byte[] data;

    /** format is a fourcc; "Y800" is a greyscale plane, and so is the start of an NV21 frame. */
    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
        this.format = format;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
