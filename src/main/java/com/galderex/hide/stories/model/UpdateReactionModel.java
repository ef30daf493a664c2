/*
 * Carries a story id and a reaction text, both starting as empty strings, for a reaction update.
 */
package com.galderex.hide.stories.model;

import com.galderex.hide.base.BaseModel;

public class UpdateReactionModel extends BaseModel {
    private String storyId = "";

    public String getStoryId() {
        return storyId;
    }

    public void setStoryId(String storyId) {
        this.storyId = storyId;
    }

    public String getReaction() {
        return reaction;
    }

    public void setReaction(String reaction) {
        this.reaction = reaction;
    }

    private String reaction = "";


}
