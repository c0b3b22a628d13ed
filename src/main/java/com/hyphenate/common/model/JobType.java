/*
 * Flattens a three-level job category into one object holding the leaf id and name plus its
 * parents' names.
 */
package com.hyphenate.common.model;

import java.io.Serializable;

/**
 * 三级职位类型，带上所属的二级、一级类型名称
 */
public class JobType implements Serializable {
    public int id;
    public String name;
    public String secondName;
    public String firstName;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public static JobType newJobType(GenericType job, GenericType second, GenericType first) {
        JobType jobType = new JobType();
        // Parses the string id, so a non-numeric id throws NumberFormatException; a null second or
        // first throws before any object is returned.
        jobType.id = Integer.valueOf(job.getId());
        jobType.name = job.getName();
        jobType.secondName = second.getName();
        jobType.firstName = first.getName();
        return jobType;
    }

    /**
     * 展示完整的分类路径，例如 "技术 > 后端开发 > Java"
     */
    public String display() {
        // A null name at any level is printed as "null" in the path.
        return firstName + " > " + secondName + " > " + name;
    }

    /**
     * 搜索列表中展示的文字，例如 "Java(后端开发)"
     */
    @Override
    public String toString() {
        return name + "(" + secondName + ")";
    }
}
