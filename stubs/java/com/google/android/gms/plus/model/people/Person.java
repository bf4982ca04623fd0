/*
 * Stand-in for a Google+ profile (Google+ sign-in is served by no registry).
 */
package com.google.android.gms.plus.model.people;

/**
 * A class here; in Play services Person is an interface.
 */
public class Person {
    private final String displayName;
    private final Image image;

    public Person(String displayName, String imageUrl) {
        this.displayName = displayName;
        this.image = new Image(imageUrl);
    }

    public String getDisplayName() {
        return displayName;
    }

    public Image getImage() {
        return image;
    }

    public static class Image {
        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
