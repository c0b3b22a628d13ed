/*
 * Serializable pair of a short user record and a short work record whose identity is the user's
 * uuid. equals and hashCode both key on userInfo's uuid, so hash-based collections treat two
 * summaries of the same user as one whatever their work data.
 */
package com.hyphenate.common.model.user;

import java.io.Serializable;
import java.util.Objects;

public class UserSummaryInfo implements Serializable {

    public UserShortInfo userInfo;
    public UserShortWorkInfo workInfo;
    public UserSummaryInfo(){

    }
    public UserShortInfo getUserInfo() {
        return userInfo;
    }

    public UserShortWorkInfo getWorkInfo() {
        return workInfo;
    }

    public void setUserInfo(UserShortInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void setWorkInfo(UserShortWorkInfo workInfo) {
        this.workInfo = workInfo;
    }

    @Override
    public int hashCode() {
        // equals compares by uuid only, so the hash must follow it
        if (userInfo != null && userInfo.getUuid() != null) {
            return userInfo.getUuid().hashCode();
        }
        return Objects.hash(userInfo, workInfo);
    }

    /**
     * True only when the argument is a UserSummaryInfo, both sides have a non-null userInfo, the
     * argument's uuid is non-null and the two uuids match by String.equals. A null uuid on this
     * side against a non-null one also gives false.
     */
    @Override
    public boolean equals(Object object) {
        if (object instanceof UserSummaryInfo) {
            UserSummaryInfo comparedUser = ((UserSummaryInfo) object);
            if (comparedUser.getUserInfo() != null && ((UserSummaryInfo) this).getUserInfo() != null) {
                if (comparedUser.getUserInfo().getUuid() == null) {
                    return false;
                } else {
                    return comparedUser.getUserInfo().getUuid()
                            .equals(((UserSummaryInfo) this).getUserInfo().getUuid());
                }
            }
        }
        return false;
    }
}
