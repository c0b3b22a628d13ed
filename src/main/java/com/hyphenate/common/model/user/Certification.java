/*
 * A serializable certificate entry with an id, a name and an `isCustomer` int. It can only be
 * built through the three-argument constructor, and `toString` prints all three fields.
 */
package com.hyphenate.common.model.user;

import java.io.Serializable;

/**
 * 证书
 */
public class Certification implements Serializable{

    public String name;
    /**
     * Boxed `Integer`, so it can be null, unlike `isCustomer`; `toString` then shows "id=null".
     */
    public Integer id;
    public int isCustomer;

    /**
     * The only constructor, so every instance starts with all three values given explicitly.
     */
    public Certification(Integer id, String name, int isCustomer) {
        this.id = id;
        this.name = name;
        this.isCustomer = isCustomer;
    }

    public Integer getId() {
        return id;
    }

    public int getIsCustomer() {
        return isCustomer;
    }

    public String getName() {
        return name;
    }


    public void setId(Integer id) {
        this.id = id;
    }

    public void setIsCustomer(int isCustomer) {
        this.isCustomer = isCustomer;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "Certification{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", isCustomer=" + isCustomer +
                '}';
    }
}
