/*
 * Turns a directions JSON response into values the map can draw. decodePolyline expands an encoded
 * polyline string into LatLng points. parseRoutePoints chains those points into one path per
 * route. parseDistanceAndDuration pulls the text distance and duration of a route's first leg.
 * Both JSON methods catch every exception and return whatever they had built before the failure.
 */
package app.route.data;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DirectionsParser {

    /**
     * Each coordinate is a zigzag-encoded delta split into 5-bit chunks, each stored as a
     * character offset by 63, with bit 0x20 marking that another chunk follows. The deltas are
     * summed into lat and lng and divided by 1E5. For example, "A" (65) gives b = 2 with no
     * continuation, so the delta is +1, which is 0.00001 degrees.
     */
    public final List<LatLng> decodePolyline(String encoded) {

            List<LatLng> poly = new ArrayList<>();
            int index = 0, len = encoded.length();
            int lat = 0, lng = 0;

            while (index < len) {
                int b, shift = 0, result = 0;
                do {
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // An odd result means a negative delta: ~(result >> 1) undoes the sign folding, so
                // result 1 gives -1 and result 3 gives -2.
                int dlat = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
                lat += dlat;

                shift = 0;
                result = 0;
                do {
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                int dlng = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
                lng += dlng;

                LatLng p = new LatLng((((double) lat / 1E5)),
                        (((double) lng / 1E5)));
                poly.add(p);
            }

            return poly;

    }

    public String parseDistanceAndDuration(JSONObject jObject){
        JSONArray jRoutes;
        JSONArray jLegs;
        String distance = "", time = "";
        try {

            jRoutes = jObject.getJSONArray("routes");

            /** Traversing all routes */
            if(jRoutes.length() > 0){
                // Every route is visited and each one overwrites the values, so the pair comes
                // from the first leg of the last route that has legs.
                for(int i=0;i<jRoutes.length();i++){
                    jLegs = ( (JSONObject)jRoutes.get(i)).getJSONArray("legs");

                    /** Traversing all legs */
                    if(jLegs.length() > 0){
                        distance = (String)((JSONObject)jLegs.get(0)).getJSONObject("distance").get("text");
                        time = (String)((JSONObject)jLegs.get(0)).getJSONObject("duration").get("text");
                    }
                }
            }
        }catch (Exception e){

        }
        return  distance+"@@@"+time;

    }

    /** Receives a JSONObject and returns a list of lists containing latitude and longitude */
    public List<List<HashMap<String,String>>> parseRoutePoints(JSONObject jObject){
        List<List<HashMap<String, String>>> routes = new ArrayList<>();
        JSONArray jRoutes;
        JSONArray jLegs;
        JSONArray jSteps;
        try {

            jRoutes = jObject.getJSONArray("routes");

            /** Traversing all routes */
            if(jRoutes.length() > 0){
                for(int i=0;i<jRoutes.length();i++){
                    jLegs = ( (JSONObject)jRoutes.get(i)).getJSONArray("legs");
                    // Builds one path per route; points from all of its legs and steps are
                    // appended in order, with no break between steps.
                    List<HashMap<String, String>> path = new ArrayList<>();

                    /** Traversing all legs */
                    if(jLegs.length() > 0){
                        for(int j=0;j<jLegs.length();j++){
                            jSteps = ( (JSONObject)jLegs.get(j)).getJSONArray("steps");

                            /** Traversing all steps */
                            if(jSteps.length() > 0){
                                for(int k=0;k<jSteps.length();k++){
                                    String polyline = (String)((JSONObject)((JSONObject)jSteps.get(k)).get("polyline")).get("points");
                                    List<LatLng> list = decodePolyline(polyline);

                        /* Traversing all points */
                                    if(list != null && list.size() > 0){
                                        for(int l=0;l<list.size();l++){
                                            HashMap<String, String> hm = new HashMap<>();
                                            // Coordinates are kept as decimal strings under "lat"
                                            // and "lng", so readers must parse them back to
                                            // doubles.
                                            hm.put("lat", Double.toString((list.get(l)).latitude));
                                            hm.put("lng", Double.toString((list.get(l)).longitude));
                                            path.add(hm);
                                        }
                                    }
                                }
                            }
                        }
                        // A path is added only after all of its legs are read. A route that fails
                        // partway is dropped, while earlier routes stay in the result. A route
                        // with no legs adds nothing.
                        routes.add(path);
                    }
                }
            }
        }catch (Exception e){

        }
        return routes;
    }



}
