/*
 * Integer status codes for positions; `PositionShortInfo` documents 1 as under review, 2 as open
 * and -1 as closed.
 */
package com.hyphenate.common.model.position;

public class PositionStatus {

    public static final int CLOSED = -1;
    public static final int UNDER_CHECKING = 1;
    public static final int OPEN = 2;
    public static final int DELETED = -3;
    public static final int BOSS_LEFT = -4;

}
