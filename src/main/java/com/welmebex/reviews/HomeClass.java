package com.welmebex.reviews;

//a rated company, product or service as stored under Reviews/<name>; field names are the database keys
public class HomeClass {

    /**
     * Sum of all ratings given; with number_ratings it gives the average, e.g. a sum of 12 over 3
     * ratings is 4.0.
     */
    private float cumulative_ratings;
    private int number_ratings;
    /**
     * Also the key of the place's node under Reviews.
     */
    private String company_name;
    private String category;
    private String image_main;
    private String image_two;
    private String image_three;
    private String image_four;
    private String posted_by;
    private String contact;
    /**
     * Left at 0 when the place was saved without a location, and MapsActivity skips such places.
     */
    private double latitude;
    private double longitude;

    // the database maps a node onto a new instance, so a no-argument constructor is needed
    public HomeClass() {
    }

    public float getCumulative_ratings() {
        return cumulative_ratings;
    }

    public int getNumber_ratings() {
        return number_ratings;
    }

    public String getCompany_name() {
        return company_name;
    }

    public String getCategory() {
        return category;
    }

    public String getImage_main() {
        return image_main;
    }

    public String getImage_two() {
        return image_two;
    }

    public String getImage_three() {
        return image_three;
    }

    public String getImage_four() {
        return image_four;
    }

    public String getPosted_by() {
        return posted_by;
    }

    public String getContact() {
        return contact;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
