/*
 * Holds one Fav_Data row as read by getFavorites: a source text with its stored date and time
 * strings.
 */
package app.route.data;

public class FavoriteItem {


    public String source;

    public String date;

    public String time;

    public FavoriteItem(String source, String date, String time) {
        this.source = source;
        this.date = date;
        this.time = time;
    }


}
