/*
 * Community post record holding content, author details, praise and favorite flags, counters,
 * image strings and nested replies. Each entry in commentList is itself a Post, so a reply can
 * carry its own list of replies. The class is Serializable. Every field is public and also has a
 * plain getter and setter. copy overwrites this instance with another post's values and builds new
 * list containers for the copied lists.
 */
package com.hyphenate.common.model.community;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Post implements Serializable {
    public int id;
    public int isPraise;
    public int isFavorite;
    public String content;
    public int commentCount;
    public int praiseCount;
    public String authorTag;
    public String authorHeadImg;
    public String authorName;
    public String authorUuid;
    public List<String> image;
    /**
     * Elements are typed as Post, so Comments instances fit here as well as plain posts.
     */
    public List<Post> commentList;
    public int parent_id;
    public boolean removed;

    /**
     * Copies every field from post into this instance, and a null post leaves this object
     * untouched. The lists are copied shallowly: each gets a new ArrayList, but the Post and
     * String elements are shared. Adding to or removing from one list does not affect the other,
     * but editing a shared nested comment shows up in both.
     */
    public void copy(Post post) {
        if (null == post) {
            return;
        }

        this.id = post.id;
        this.isPraise = post.isPraise;
        this.isFavorite = post.isFavorite;
        this.content = post.content;
        this.commentCount = post.commentCount;
        this.praiseCount = post.praiseCount;
        this.authorTag = post.authorTag;
        this.authorHeadImg = post.authorHeadImg;
        this.authorName = post.authorName;
        this.authorUuid = post.authorUuid;
        // When the source list is null, the list already held here is kept and not cleared.
        // Copying a post with no images onto one that has images leaves the old images in place.
        if (post.image != null) {
            this.image = new ArrayList<>(post.image);
        }
        // Same null rule as image: a null source commentList keeps whatever replies this object
        // already holds.
        if (post.commentList != null) {
            this.commentList = new ArrayList<>(post.commentList);
        }
        this.parent_id = post.parent_id;
        this.removed = post.removed;
    }

    public String getAuthorHeadImg() {
        return authorHeadImg;
    }

    public void setAuthorHeadImg(String authorHeadImg) {
        this.authorHeadImg = authorHeadImg;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getAuthorTag() {
        return authorTag;
    }

    public void setAuthorTag(String authorTag) {
        this.authorTag = authorTag;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public List<String> getImage() {
        return image;
    }

    public void setImage(List<String> image) {
        this.image = image;
    }

    public List<Post> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<Post> commentList) {
        this.commentList = commentList;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public int getParent_id() {
        return parent_id;
    }

    public void setParent_id(int parent_id) {
        this.parent_id = parent_id;
    }

    public int getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(int isFavorite) {
        this.isFavorite = isFavorite;
    }

    public String getAuthorUuid() {
        return authorUuid;
    }

    public void setAuthorUuid(String authorUuid) {
        this.authorUuid = authorUuid;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }
}
