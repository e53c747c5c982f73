/*
 * Holds a single track title, set by the package-private constructor and only read afterwards.
 */
package com.allafen.player;

public class Track {

    private String title;


    public String getTitle() {
        return title;
    }


    Track(String title) {
        this.title = title;
    }
}
