/*
 * Mutable holder for the praise, comment and favorite totals. Each total has a getter and a setter
 * and no other logic, so callers may adjust counts locally after reading them.
 */
package com.hyphenate.common.model.community;

import java.io.Serializable;

/**
 * 我的社区：收到的赞、评论与收藏数
 */
public class PostFollowResponse implements Serializable {
    public int praise; // 获赞数
    public int comment; // 评论数
    public int favorite; // 收藏数

    public int getPraise() {
        return praise;
    }

    public void setPraise(int praise) {
        this.praise = praise;
    }

    public int getComment() {
        return comment;
    }

    public void setComment(int comment) {
        this.comment = comment;
    }

    public int getFavorite() {
        return favorite;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }
}
