/*
 * Pairs the new apply's id with its list of candidate Knowledge items.
 */
package com.misavik.nianhua.ui.bean;

import java.util.ArrayList;

/**
 * Reply to a new appraisal apply: the candidate plants.
 */
public class AppraiseResponse {

    private int apply_id;
    private ArrayList<Knowledge> knowledge;

    public int getApply_id() {
        return apply_id;
    }

    public void setApply_id(int apply_id) {
        this.apply_id = apply_id;
    }

    /**
     * Returns the stored list itself, or null if it was never set, so changes made to it reach
     * this object.
     */
    public ArrayList<Knowledge> getKnowledge() {
        return knowledge;
    }

    public void setKnowledge(ArrayList<Knowledge> knowledge) {
        this.knowledge = knowledge;
    }
}
