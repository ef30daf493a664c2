/*
 * Holds one user's story: text, timestamp, viewed and posting flags, an ordered set of images and
 * the reaction counts, plus whether the slot is a story or an ad page. The two list getters create
 * their lists on first use, so callers fill them by adding to the returned list and never get
 * null. Image entries build their full address from a base URL, an image path and a size variant
 * taken from ImgType.
 */
package com.galderex.hide.stories.model;

import com.galderex.hide.base.BaseModel;

import java.util.ArrayList;

public class MomentsModel extends BaseModel {
    private String userId = "";
    private String description = "";
    private long storyTimeStamp = 0;
    private boolean isStoryViewed = false;
    /**
     * momentsImageModels and reactionList have no setters and start null; reach them only through
     * their getters, which create them.
     */
    private ArrayList<MomentsImgModel> momentsImageModels;
    private ArrayList<ReactionsModel> reactionList;
    private boolean isFirstImgLoaded = false;
    /**
     * Package-private, unlike the other fields, so classes in this package can read it directly; 0
     * until set.
     */
    long firstImgLoadTime = 0;
    /**
     * storyId has no default and is null until set, unlike userId and description, which start
     * empty.
     */
    private String storyId;
    private boolean canPost;
    /**
     * New models count as stories; set AD_TYPE for pages that hold an ad.
     */
    private PageViewType pagerViewType = PageViewType.STORY_TYPE;


    public PageViewType getPagerViewType() {
        return pagerViewType;
    }

    public void setPagerViewType(PageViewType pagerViewType) {
        this.pagerViewType = pagerViewType;
    }

    public boolean isCanPost() {
        return canPost;
    }

    public void setCanPost(boolean canPost) {
        this.canPost = canPost;
    }


    public String getStoryId() {
        return storyId;
    }
    public void setStoryId(String storyId) {
        this.storyId = storyId;
    }


    public long getFirstImgLoadTime() {
        return firstImgLoadTime;
    }

    public void setFirstImgLoadTime(long firstImgLoadTime) {
        this.firstImgLoadTime = firstImgLoadTime;
    }

    public boolean isFirstImgLoaded() {
        return isFirstImgLoaded;
    }

    public void setFirstImgLoaded(boolean firstImgLoaded) {
        isFirstImgLoaded = firstImgLoaded;
    }


    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isStoryViewed() {
        return isStoryViewed;
    }

    public void setStoryViewed(boolean storyViewed) {
        isStoryViewed = storyViewed;
    }

    public long getStoryTimeStamp() {
        return storyTimeStamp;
    }

    public void setStoryTimeStamp(long storyTimeStamp) {
        this.storyTimeStamp = storyTimeStamp;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Creates the list once and returns that same instance afterwards, so changes to the returned
     * list change the model.
     */
    public ArrayList<MomentsImgModel> getMomentsImageModels() {
        if (momentsImageModels == null) {
            momentsImageModels = new ArrayList<>();
        }
        return momentsImageModels;
    }

    public ArrayList<ReactionsModel> getReactionList() {
        if (reactionList == null) {
            reactionList = new ArrayList<>();
        }
        return reactionList;
    }

    public static class ReactionsModel extends BaseModel {
        /**
         * Fixed count of reaction kinds; nothing in this class limits reactionList to that size.
         */
        public static final int TOTAL_REACTIONS = 6;
        private String reaction = "";
        /**
         * Counts are kept as text, defaulting to "0".
         */
        private String count = "0";

        public String getReaction() {
            return reaction;
        }

        public void setReaction(String reaction) {
            this.reaction = reaction;
        }

        public String getCount() {
            return count;
        }

        public void setCount(String count) {
            this.count = count;
        }
    }

    public static class MomentsImgModel extends BaseModel {
        private String imageUrl;
        private String imgBaseUrl;
        private int order;
        private String likes;

        /**
         * Joins base, path and size with slashes, using ImgType's text rather than its name: base
         * "b", path "a1" and SIZE_300x300 give "b/a1/300x300". A null base or path appears as
         * "null" in the result.
         */
        public String getImageUrl(ImgType imgType) {
            return imgBaseUrl + "/" + imageUrl + "/" + imgType;
        }

        /**
         * Same as getImageUrl(ImgType.NORMAL), so the result ends in "/main".
         */
        public String getImageUrl() {
            return imgBaseUrl + "/" + imageUrl + "/" + ImgType.NORMAL;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getImgBaseUrl() {
            return imgBaseUrl;
        }

        public void setImgBaseUrl(String imgBaseUrl) {
            this.imgBaseUrl = imgBaseUrl;
        }

        public int getOrder() {
            return order;
        }

        public void setOrder(int order) {
            this.order = order;
        }

        public String getLikes() {
            return likes;
        }

        public void setLikes(String likes) {
            this.likes = likes;
        }
    }


    public enum ImgType {
        NORMAL("main"),
        SIZE_300x300("300x300"),
        SIZE_200x300("200x300");

        private final String text;

        private ImgType(final String text) {
            this.text = text;
        }


        /**
         * Returns the URL segment, so string concatenation yields "main" rather than "NORMAL".
         */
        @Override
        public String toString() {
            return text;
        }
    }

    public enum PageViewType {
        AD_TYPE, STORY_TYPE
    }

}
