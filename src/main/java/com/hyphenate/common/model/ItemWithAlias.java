/*
 * Adds an alias string to Item; equals and hashCode are inherited, so the alias is ignored when
 * comparing.
 */
package com.hyphenate.common.model;

/**
 * 带别名的 Item
 */
public class ItemWithAlias extends Item {
    public String alias;

    public String getAlias() {
        return alias;
    }

    public ItemWithAlias(int id, String name, String alias) {
        super(id, name);
        this.alias = alias;
    }
}
