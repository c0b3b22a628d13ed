/*
 * Node of a tree of reference data whose children are nested GenericType lists; toString returns
 * only the name, so list widgets can show the object directly.
 */
package com.hyphenate.common.model;

import java.io.Serializable;
import java.util.List;

/**
 * 树形的基础数据（行业、职位类型、城市区域等），child 为下一级
 */
public class GenericType implements Serializable {
    public String id;
    public String name;
    public List<GenericType> child;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<GenericType> getChild() {
        return child;
    }

    @Override
    public String toString() {
        return name;
    }
}
