package net.sourceforge.ixvenex.options;

/**
 * Says which actions the option panel offers for the shown item.
 */
public interface CameraOptions {
    boolean isShareEnabled();

    boolean isDeleteEnabled();

    boolean isRenameEnabled();
}
