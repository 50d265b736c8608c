/*
 * Mutable data for one ringtone: artist, title, an asset image file name, a duration in
 * milliseconds, and favorite and playing flags. The adapter reads these to draw a row, and the
 * playing flag picks between its play and stop icons.
 */
package com.galralor.rana_bismak.model;

public class Ringtone {

    private String artist;
    private String title;
    private String image;
    /**
     * In milliseconds; zero or less hides the duration text in the list.
     */
    private int duration;
    private boolean favorite;
    private boolean playing;


    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean actif) {
        this.playing = actif;
    }


    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

}
