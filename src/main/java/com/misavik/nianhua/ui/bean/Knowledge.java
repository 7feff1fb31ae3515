/*
 * Data holder for one plant in the knowledge list. Its text fields describe growth, blooming,
 * pruning, pests and facts, and it carries a selected flag for list screens. Only getters and
 * setters appear, with no validation, so any field may be null and selected starts false.
 */
package com.misavik.nianhua.ui.bean;

/**
 * A plant of the knowledge list; {@code selected} is the user's choice in a list.
 */
public class Knowledge {

    private int id;
    private String preferred_common_name;
    private String pic;
    private String description;
    private String growth;
    private String blooming;
    private String pruning;
    private String pests;
    private String interesting;
    /**
     * Both zone limits are Strings and nothing here compares or parses them, so min above max or
     * non-numeric text is kept as given.
     */
    private String hardiness_zone_min;
    private String hardiness_zone_max;
    /**
     * Nothing in this class sets it on its own; it stays false until setSelected runs, and that
     * call changes only this one object.
     */
    private boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPreferred_common_name() {
        return preferred_common_name;
    }

    public void setPreferred_common_name(String preferred_common_name) {
        this.preferred_common_name = preferred_common_name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getGrowth() {
        return growth;
    }

    public void setGrowth(String growth) {
        this.growth = growth;
    }

    public String getBlooming() {
        return blooming;
    }

    public void setBlooming(String blooming) {
        this.blooming = blooming;
    }

    public String getPruning() {
        return pruning;
    }

    public void setPruning(String pruning) {
        this.pruning = pruning;
    }

    public String getPests() {
        return pests;
    }

    public void setPests(String pests) {
        this.pests = pests;
    }

    public String getInteresting() {
        return interesting;
    }

    public void setInteresting(String interesting) {
        this.interesting = interesting;
    }

    public String getHardiness_zone_min() {
        return hardiness_zone_min;
    }

    public void setHardiness_zone_min(String hardiness_zone_min) {
        this.hardiness_zone_min = hardiness_zone_min;
    }

    public String getHardiness_zone_max() {
        return hardiness_zone_max;
    }

    public void setHardiness_zone_max(String hardiness_zone_max) {
        this.hardiness_zone_max = hardiness_zone_max;
    }

    /**
     * Uses the get prefix for a boolean rather than is, so callers and any property-based tooling
     * must use the name getSelected.
     */
    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
