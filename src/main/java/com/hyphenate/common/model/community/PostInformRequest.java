/*
 * Request body pairing a post id with a category id. newInstance fills both through the setters.
 */
package com.hyphenate.common.model.community;

public class PostInformRequest {


    public int postsId;
    public int categoryId;

    /**
     * Takes the post id first, then the category id, even though the body sets the category id
     * first.
     */
    public static PostInformRequest newInstance(int postId, int  categoryId){

        PostInformRequest request = new PostInformRequest();

        request.setCategoryId(categoryId);
        request.setPostsId(postId);

        return request;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public int getPostsId() {
        return postsId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setPostsId(int postsId) {
        this.postsId = postsId;
    }
}
