/*
 * Holds the fields of one stored entry as read by DatabaseHandler and walks up to its top-level
 * category through DataManager.
 */
package com.dravetro.travelguide;

import java.util.List;

public class Entry {
    private final int categoryId;
    private final String title;
    private final String phone_number;
    private final String email;
    /**
     * The list given to the constructor, which getPhotos hands out as is.
     */
    private final List<String> photos;

    public Entry(int categoryId, String title, String phone_number, String email, List<String> photos) {
        this.categoryId = categoryId;
        this.title = title;
        this.phone_number = phone_number;
        this.email = email;
        this.photos = photos;
    }

    public String getTitle() {
        return title;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public String getEmail() {
        return email;
    }

    public List<String> getPhotos() {
        return photos;
    }

    /**
     * Follows the category's parents up to the root, the category that has none.
     */
    public int getRootCategoryId(DataManager dataManager) {
        int rootId = categoryId;
        Integer parentId;
        // Each step runs one query. Example: 14 has parent -9 and -9 has none, so starting at 14
        // returns -9; an unknown id returns itself.
        while ((parentId = dataManager.getParentCategoryId(rootId)) != null) {
            rootId = parentId;
        }
        return rootId;
    }
}
