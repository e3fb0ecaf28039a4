/*
 * Immutable value for one track row: ListviewAdapter shows its title as the row text and returns
 * its URL by position.
 */
package com.music.download.promaoniapps;

public class DataItem {
    private String title;
    private String imageUrl;
    private String url;

    public DataItem(String title, String imageUrl, String url) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
