package com.welmebex.reviews;

//one user's review as stored under Reviews/<name>/<uid>; field names are the database keys
public class Detail {

    /**
     * A missing rating reads as 0, the float default.
     */
    private float rating;
    private String username;
    private String comment;
    private String date;
    /**
     * This is the same value as the key of this node under the place, so each user has at most one
     * review per place.
     */
    private String uid;
    private String name;
    private String image_review;
    private String image_review_two;
    private String image_review_three;
    private String image_review_four;

    // the database maps a node onto a new instance, so a no-argument constructor is needed
    public Detail() {
    }

    public float getRating() {
        return rating;
    }

    public String getUsername() {
        return username;
    }

    public String getComment() {
        return comment;
    }

    public String getDate() {
        return date;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getImage_review() {
        return image_review;
    }

    public String getImage_review_two() {
        return image_review_two;
    }

    public String getImage_review_three() {
        return image_review_three;
    }

    public String getImage_review_four() {
        return image_review_four;
    }
}
