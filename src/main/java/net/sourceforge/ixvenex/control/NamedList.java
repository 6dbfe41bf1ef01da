package net.sourceforge.ixvenex.control;

import java.util.List;

/**
 * Pairs a raw list with a label; neither is copied or checked.
 */
public final class NamedList {
    public final List items;
    public final String name;
    NamedList(List items, String name) {
        this.items = items;
        this.name = name;
    }
}
