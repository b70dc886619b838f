/*
 * Holds one Route_Data row from getRoutes: source, destination, the row ID that deleteRouteById
 * takes, and the stored date text.
 */
package app.route.data;

public class RouteData {


    public String source;

    public String destination;

    public int id;

    public String date;

    public RouteData(String source, String destination, int id, String date){
        this.source = source;
        this.destination = destination;
        this.id = id;
        this.date = date;

    }




}
