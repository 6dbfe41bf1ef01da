package net.sourceforge.ixvenex.control;

import java.util.List;

/**
 * Pairs a raw list of supported values with the one selected; neither is copied or checked.
 */
public final class SupportedValues {
    public final List items;
    public final String selected;
    SupportedValues(List items, String selected) {
        this.items = items;
        this.selected = selected;
    }
}
