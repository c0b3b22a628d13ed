/*
 * Basic id and name pair. Two items are equal only when both id and name match, so (3, "A") and
 * (3, "B") differ; hashCode uses the same pair.
 */
package com.hyphenate.common.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * 通用的 id 与名称
 */
public class Item implements Serializable {
    public int id;
    public String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Item() {
    }

    public Item(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Returns a new instance, so changing the copy's id or name leaves this item unchanged.
     */
    public Item copy() {
        return new Item(id, name);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Item)) {
            return false;
        }
        Item item = (Item) o;
        return id == item.id && Objects.equals(name, item.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name);
    }

    @Override
    public String toString() {
        return name;
    }
}
