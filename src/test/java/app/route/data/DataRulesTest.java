package app.route.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garvatra.gps.navigation.live.maps.routemap.direction.AreaModel;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {
    private static final String POLYLINE = "_p~iF~ps|U_ulLnnqC_mqNvxq`@";

    private final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());

    private static String leg(String distance, String duration) {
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

        // a broken second route keeps the distance and time of the first together
        JSONObject partly = new JSONObject("{\"routes\":[{\"legs\":[" + leg("5 km", "6 mins") + "]},{}]}");
        assertEquals("5 km@@@6 mins", parser.parseDistanceAndDuration(partly));

        JSONObject bad = new JSONObject("{\"status\":\"INVALID_REQUEST\"}");
        assertEquals("@@@", parser.parseDistanceAndDuration(bad));
        assertTrue(parser.parseRoutePoints(bad).isEmpty());
    }

    @Test
    public void routesNewestFirstAndDeletedById() {
        db.addRoute("A", "B");
        db.addRoute("C", "D");
        List<RouteData> routes = db.getRoutes();
        assertEquals("C", routes.get(0).source);
        assertEquals("B", routes.get(1).destination);
        assertEquals(AppUtils.formatCurrentDate("dd/MM/yyyy"), routes.get(0).date);
        assertEquals(1, (int) db.deleteRouteById(String.valueOf(routes.get(0).id)));
        assertEquals(0, (int) db.deleteRouteById(String.valueOf(routes.get(0).id)));
        assertEquals(1, db.getRoutes().size());
    }

    @Test
    public void areasNewestFirstWithBlankRowsUpdatedDeletedCleared() {
        assertNull(db.getAreas());
        ArrayList<LatLng> points = new ArrayList<>(Arrays.asList(new LatLng(1, 2), new LatLng(3, 4), new LatLng(5, 6)));
        db.addArea("one", "a1", points);
        db.addArea("two", "a2", points);
        db.addArea("three", "a3", points);
        List<AreaModel> areas = db.getAreas();
        assertEquals(5, areas.size());
        assertEquals("three", areas.get(0).info);
        assertEquals("ad", areas.get(1).info);
        assertEquals("two", areas.get(2).info);
        assertEquals("one", areas.get(3).info);
        assertNull(areas.get(4).points);
        assertEquals(points, areas.get(0).points);

        db.updateArea(areas.get(2).id, "renamed", "a2", points);
        db.deleteArea(areas.get(0).id);
        areas = db.getAreas();
        assertEquals(Arrays.asList("renamed", "ad", "one"), Arrays.asList(areas.get(0).info, areas.get(1).info, areas.get(2).info));
        db.clearAreas();
        assertNull(db.getAreas());
    }

    @Test
    public void savedPlacesAndFavouritesNewestFirst() {
        assertNull(db.getSavedPlaces());
        assertNull(db.getFavorites());
        for (String name : new String[]{"p1", "p2", "p3"}) db.addSavedPlace(name, "addr", "en", 1, 1, "to", "es", "res", 2, 0);
        List<SavedPlace> places = db.getSavedPlaces();
        assertEquals(Arrays.asList("p3", "ad", "p2", "p1", "ad"),
                Arrays.asList(places.get(0).name, places.get(1).name, places.get(2).name, places.get(3).name, places.get(4).name));
        assertEquals("res", places.get(0).latitude);
        assertEquals("es", places.get(0).hours);
        assertTrue(places.get(0).open);
        db.deleteSavedPlace(places.get(0).id);
        assertEquals("p2", db.getSavedPlaces().get(0).name);
        db.clearSavedPlaces();
        assertNull(db.getSavedPlaces());

        db.addFavorite("old", "01/01/2024", "09:00 AM");
        db.addFavorite("new", "02/01/2024", "10:00 AM");
        assertEquals("new", db.getFavorites().get(0).source);
        assertEquals("09:00 AM", db.getFavorites().get(1).time);
    }
}
