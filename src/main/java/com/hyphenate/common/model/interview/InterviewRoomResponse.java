/*
 * Carries two strings in public fields that the getters return unchanged; implementing
 * Serializable lets instances pass through Java object serialization.
 */
package com.hyphenate.common.model.interview;

import java.io.Serializable;

/**
 * 视频面试的房间号与令牌
 */
public class InterviewRoomResponse implements Serializable {
    public String roomId;
    public String token;

    public String getRoomId() {
        return roomId;
    }

    public String getToken() {
        return token;
    }
}
