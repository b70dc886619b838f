/*
 * Checks DirectionsParser against hand-built directions responses. The tests cover three things:
 * decoding an encoded polyline into points, reading distance and duration text joined by "@@@",
 * and flattening a route's legs into one list of maps keyed "lat" and "lng". Every leg from the
 * leg helper carries the same polyline, so the expected point counts follow from the first decode.
 */
package app.route.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {
    private static final String POLYLINE = "_p~iF~ps|U_ulLnnqC_mqNvxq`@";

    private static String leg(String distance, String duration) {
        // Any backslash in the polyline is doubled so that the JSON string literal parses back to
        // exactly the encoded text. Without this, an escape sequence inside the text would change
        // the decoded points.
        return "{\"distance\":{\"text\":\"" + distance + "\"},\"duration\":{\"text\":\"" + duration
                + "\"},\"steps\":[{\"polyline\":{\"points\":\"" + POLYLINE.replace("\\", "\\\\") + "\"}}]}";
    }

    @Test
    public void directionsParserDecodesAndReadsResponses() throws Exception {
        DirectionsParser parser = new DirectionsParser();
        assertEquals(Arrays.asList(new LatLng(38.5, -120.2), new LatLng(40.7, -120.95), new LatLng(43.252, -126.453)),
                parser.decodePolyline(POLYLINE));

        JSONObject response = new JSONObject("{\"routes\":[{\"legs\":[" + leg("1,053 km", "17 hours 33 mins") + "]}]}");
        assertEquals("1,053 km@@@17 hours 33 mins", parser.parseDistanceAndDuration(response));
        List<List<HashMap<String, String>>> routes = parser.parseRoutePoints(response);
        assertEquals(1, routes.size());
        assertEquals("43.252", routes.get(0).get(2).get("lat"));
        assertEquals("-126.453", routes.get(0).get(2).get("lng"));

        // a route with two legs is one path through the points of both
        routes = parser.parseRoutePoints(new JSONObject("{\"routes\":[{\"legs\":[" + leg("5 km", "6 mins") + "," + leg("5 km", "6 mins") + "]}]}"));
        assertEquals(1, routes.size());
        // Each leg holds the same three-point polyline, so two legs flatten to 3 + 3 = 6 points
        // inside a single route rather than two routes.
        assertEquals(6, routes.get(0).size());

        // a broken second route keeps the distance and time of the first together
        JSONObject partly = new JSONObject("{\"routes\":[{\"legs\":[" + leg("5 km", "6 mins") + "]},{}]}");
        // The second route is an empty object, yet the result still pairs the first route's "5 km"
        // with its own "6 mins".
        assertEquals("5 km@@@6 mins", parser.parseDistanceAndDuration(partly));

        JSONObject bad = new JSONObject("{\"status\":\"INVALID_REQUEST\"}");
        // With no routes at all, the result is an empty distance and duration around the
        // separator, and the point list is empty; neither call throws.
        assertEquals("@@@", parser.parseDistanceAndDuration(bad));
        assertTrue(parser.parseRoutePoints(bad).isEmpty());
    }
}
