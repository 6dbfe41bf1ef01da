package net.sourceforge.ixvenex.option;

/**
 * Entries of an OptionPanel; photos and videos offer different ones.
 */
public final class OptionAdapter {

    private boolean imageMode;

    public void setImageMode(boolean imageMode) {
        this.imageMode = imageMode;
    }
}
