/*
 * Immutable width and height pair with value equality.
 */
package net.sourceforge.ixvenex.control;

public final class Size {
    public final int width;
    public final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof Size)) {
            return false;
        } else {
            Size size = (Size) other;
            return this.width == size.width && this.height == size.height;
        }
    }

    @Override
    public final int hashCode() {
        // Width times 31 plus height, so equal sizes get equal hashes. For example, 640x480 gives
        // 19840 + 480 = 20320.
        return this.width * 31 + this.height;
    }
}
