/*
 * Holds one row of the place table as read by getSavedPlaces. Those rows store translations, so
 * name, address and latitude carry the source language, the source text and the translation. The
 * no-argument constructor builds the placeholder entry put between rows, which is marked by the
 * name and website "ad".
 */
package app.route.data;

public class SavedPlace {
    public int id;
    public String name;
    public String address;
    public String phone;
    public String latitude;
    public String hours;
    public boolean open;
    public String website;
    public String photo;
    public int rating;
    public int reviews;
    public boolean saved;
    public boolean isHidden;
    public boolean isSelected;

    public SavedPlace(int id, String name, String address, String phone,int rating,boolean open,String website,String hours,String latitude,int reviews,boolean saved,String photo) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.phone = phone;
        this.rating = rating;
        this.open = open;
        this.website = website;
        this.hours = hours;
        this.latitude = latitude;
        this.reviews = reviews;
        this.saved = saved;
        this.photo = photo;
        this.isSelected = false;
        this.isHidden = false;
    }

    public SavedPlace() {
        this.id = 0;
        this.name = "ad";
        this.website = "ad";
    }
}
