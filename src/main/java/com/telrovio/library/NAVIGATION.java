/*
 * Describes one drawer row as an immutable type string plus an Item and a Group.
 * Utils.navigationParser fills Item only for rows typed "item" and gives every row a Group that
 * holds the same title.
 */
package com.telrovio.library;

/**
 * One row of the drawer: an "item" with a title and icon, a "divider", or a group heading.
 */
public class NAVIGATION {
    /**
     * Any text is accepted here, so readers must check it before using item, which the parser
     * leaves null for every type other than "item".
     */
    private final String type;
    private final Item item;
    private final Group group;

    public NAVIGATION(String type, Item item, Group group) {
        this.type = type;
        this.item = item;
        this.group = group;
    }

    public String getType() { return type; }
    public Item getItem() { return item; }
    public Group getGroup() { return group; }

    public static class Item {
        private final String title;
        private final int icon;

        public Item(String title, int icon) {
            this.title = title;
            this.icon = icon;
        }

        public String getTitle() { return title; }
        public int getIcon() { return icon; }
    }

    public static class Group {
        private final String title;

        public Group(String title) { this.title = title; }

        public String getTitle() { return title; }
    }
}
