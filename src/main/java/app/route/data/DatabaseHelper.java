/*
 * Keeps the app's local SQLite data in four tables: route history, favorites, drawn areas and a
 * place table that holds saved translations. Each add, get, update, delete or clear method opens
 * the database through the helper and runs one statement, with area points stored as a Gson JSON
 * string. Every getter walks its cursor from the last row to the first, so callers receive rows in
 * the reverse of query order. getAreas and getSavedPlaces put blank placeholder objects between
 * rows. On an empty table getRoutes returns an empty list, while the other getters return null.
 */
package app.route.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garvatra.gps.navigation.live.maps.routemap.direction.AreaModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {



    public DatabaseHelper(final Context context){

        // Sets the database file name and schema version 1; raising the version runs onUpgrade,
        // which wipes all stored data.
        super(context, "gps_traditional_database.db", null, 1);

    }

    @Override

    public void onCreate(SQLiteDatabase db) {

        // All CREATE statements share one try, so a failure stops the remaining statements and is
        // printed rather than thrown.
        try {

            db.execSQL("CREATE TABLE Route_Data (ID INTEGER PRIMARY KEY AUTOINCREMENT,Source TEXT,Destination TEXT,Date TEXT)");
            // Fav_Data has no key column, so identical favorites can be stored twice; no method
            // here deletes a single favorite, and clearFavorites removes them all.
            db.execSQL("CREATE TABLE Fav_Data(Source TEXT,Date TEXT,Time TEXT)");

            db.execSQL("CREATE TABLE "+AppUtils.AREA_TABLE+" ("
                    +AppUtils.AREA_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"
                    +AppUtils.AREA_NAME+" TEXT,"
                    +AppUtils.AREA_ADDRESS+" TEXT,"
                    +AppUtils.AREA_POINTS+" TEXT,"
                    +AppUtils.EXTRA_COLUMN+" TEXT)");

            db.execSQL("CREATE TABLE "+AppUtils.PLACE_TABLE+" ("+AppUtils.PLACE_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"+AppUtils.PLACE_NAME+" " +
                    " TEXT, "+AppUtils.PLACE_ADDRESS+" TEXT, "+AppUtils.PLACE_PHONE+" TEXT,"+AppUtils.PLACE_RATING+" INTEGER, "+AppUtils.PLACE_OPEN+" INTEGER,"+AppUtils.PLACE_WEBSITE+" " +
                    " TEXT, "+AppUtils.PLACE_HOURS+" TEXT, "+AppUtils.PLACE_LATITUDE+" TEXT,"+AppUtils.PLACE_REVIEWS+" INTEGER, "+AppUtils.PLACE_SAVED+" INTEGER, "+AppUtils.EXTRA_COLUMN+" TEXT);");

         } catch (Exception e) {
            e.printStackTrace();
        }



    }



    @Override

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Upgrades keep no data: all four tables are dropped and onCreate builds them again empty.
        db.execSQL("DROP TABLE IF EXISTS "+AppUtils.AREA_TABLE);
        db.execSQL("DROP TABLE IF EXISTS "+AppUtils.PLACE_TABLE);
        db.execSQL("DROP TABLE IF EXISTS Route_Data");
        db.execSQL("DROP TABLE IF EXISTS Fav_Data");
        onCreate(db);

    }

    public boolean addRoute(String src,String dest) {
        boolean createdSuccessfully = false;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("Source", src);
        contentValues.put("Destination", dest);
        contentValues.put("Date", AppUtils.formatCurrentDate("dd/MM/yyyy"));
        // SQLiteDatabase.insert returns -1 on failure and the new row id otherwise, which is what
        // the boolean reports.
        long rowid = db.insert("Route_Data", null, contentValues);
        if (rowid != -1) {
            createdSuccessfully = true;
        }else{
            createdSuccessfully = false;
        }
        return createdSuccessfully;
    }

    public List<RouteData> getRoutes() {
        List<RouteData> routes = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String qu = "select * from Route_Data";
        Cursor cur = db.rawQuery(qu, null);
        if (cur != null) {
            if (cur.getCount() > 0) {
                // Starting at the last row and stepping back until isBeforeFirst returns rows in
                // the reverse of the order the query gave them.
                cur.moveToLast();
                while (!cur.isBeforeFirst()) {

                    // Column indices are looked up again for each row; the integer ID is what
                    // deleteRouteById later takes as a string.
                    routes.add(new RouteData(cur.getString(cur.getColumnIndex("Source")),cur.getString(cur.getColumnIndex("Destination")),cur.getInt(cur.getColumnIndex("ID")),cur.getString(cur.getColumnIndex("Date"))));

                    cur.moveToPrevious();
                }
            }
            // An empty table still closes the cursor and yields an empty list, not null.
            cur.close();
        }
        return routes;
    }

    public Integer deleteRouteById(String id){
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns the number of rows removed, which is 0 when no route has that id.
        return db.delete("Route_Data", "ID=? ", new String[]{id});
    }

    public boolean addFavorite(String src,String dat,String tim) {
        boolean createdSuccessfully = false;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("Source", src);
            contentValues.put("Date", dat);
            contentValues.put("Time", tim);
            long rowid = db.insert("Fav_Data", null, contentValues);
            // Counts any positive row id as success; insert reports failure as -1, and an
            // exception also leaves the result false.
            if (rowid > 0) {
                createdSuccessfully = true;
            } else {
                createdSuccessfully = false;
            }
        } catch (Exception e) {

        }


        return createdSuccessfully;
    }

    public List<FavoriteItem> getFavorites() {
        Cursor cur = null;
        // Stays null unless at least one row is read, so callers must handle null for an empty
        // table or a failed query.
        List<FavoriteItem> arrayList = null;
        try{
            SQLiteDatabase db = this.getReadableDatabase();
            String qu = "select * from Fav_Data";
            cur = db.rawQuery(qu, null);
            if (cur != null) {
                if (cur.getCount() > 0) {
                    arrayList = new ArrayList<>();
                    cur.moveToLast();

                    int sourceColumn = cur.getColumnIndex("Source");
                    int dateColumn = cur.getColumnIndex("Date");
                    int timeColumn = cur.getColumnIndex("Time");


                    while (!cur.isBeforeFirst()) {

                        arrayList.add(new FavoriteItem(cur.getString(sourceColumn),cur.getString(dateColumn),cur.getString(timeColumn)));

                        cur.moveToPrevious();
                    }
                }

            }
        } catch (Exception e) {

        }finally {
            // The finally block closes the cursor even when reading a row throws.
            if (cur != null) {
                cur.close();
            }
        }


        return arrayList;
    }

    public void clearFavorites() {
        try{
            SQLiteDatabase db = this.getWritableDatabase();
            // A null where clause deletes every row in Fav_Data.
            db.delete("Fav_Data", null, null);
        } catch (Exception e) {

        }

    }

    public boolean addArea(String name,String address,ArrayList<LatLng> LatlngList) {
        boolean createdSuccessfully = false;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(AppUtils.AREA_NAME, name);
        contentValues.put(AppUtils.AREA_ADDRESS, address);
        // EXTRA_COLUMN holds the value of AppUtils.currentDate(), which getAreas hands back as the
        // area's date.
        contentValues.put(AppUtils.EXTRA_COLUMN, AppUtils.currentDate());
        // Gson serializes the points as a JSON array of objects, and getAreas reads it back
        // through a TypeToken for ArrayList<LatLng>.
        contentValues.put(AppUtils.AREA_POINTS, new Gson().toJson(LatlngList));
        long rowid = db.insert(AppUtils.AREA_TABLE, null, contentValues);
        if (rowid != -1) {
            createdSuccessfully = true;
        }else{
            createdSuccessfully = false;
        }
        return createdSuccessfully;
    }

    public List<AreaModel> getAreas() {
        List<AreaModel> arrayList = null;
        SQLiteDatabase db = this.getWritableDatabase();
        String qu = "select * from "+AppUtils.AREA_TABLE;
        Cursor cur = db.rawQuery(qu, null);
        if (cur != null) {
            if (cur.getCount() > 0) {
                arrayList = new ArrayList<>();
                cur.moveToLast();

                int idColumn = cur.getColumnIndex(AppUtils.AREA_ID);
                int nameColumn = cur.getColumnIndex(AppUtils.AREA_NAME);
                int addressColumn = cur.getColumnIndex(AppUtils.AREA_ADDRESS);
                int dateColumn = cur.getColumnIndex(AppUtils.EXTRA_COLUMN);
                int latlngColumn = cur.getColumnIndex(AppUtils.AREA_POINTS);
                // The TypeToken keeps the generic element type, so Gson rebuilds LatLng objects
                // rather than plain maps.
                Type type = new TypeToken<ArrayList<LatLng>>() {
                }.getType();
                Gson gson = new Gson();

                // A blank AreaModel follows the 1st, 3rd, 5th row read, and so on. For example,
                // rows r1, r2 and r3 give [r3, blank, r2, r1, blank], five entries in all.
                boolean isAddBlank = true;

                while (!cur.isBeforeFirst()) {

                    arrayList.add( new AreaModel(cur.getInt(idColumn),cur.getString(nameColumn),cur.getString(addressColumn),cur.getString(dateColumn),gson.fromJson(cur.getString(latlngColumn),type)));
                    if(isAddBlank){
                        isAddBlank = false;
                        arrayList.add(new AreaModel());
                    }else {
                        isAddBlank = true;
                    }
                    cur.moveToPrevious();
                }
            }
            cur.close();
        }
        return arrayList;
    }

    public boolean updateArea(int areaId, String name, String address, ArrayList<LatLng> LatlngList) {
        boolean createdSuccessfully = false;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(AppUtils.AREA_NAME, name);
        contentValues.put(AppUtils.AREA_ADDRESS, address);
        contentValues.put(AppUtils.EXTRA_COLUMN, AppUtils.currentDate());
        contentValues.put(AppUtils.AREA_POINTS, new Gson().toJson(LatlngList));
        // The id is bound as a string argument, the same way deleteArea matches it.
        long updatedRows = db.update(AppUtils.AREA_TABLE, contentValues, AppUtils.AREA_ID + "=? ", new String[]{"" + areaId});
        if (updatedRows != -1) {
            createdSuccessfully = true;
        }else{
            createdSuccessfully = false;
        }
        return createdSuccessfully;
    }

    public void deleteArea(int areaId){
        SQLiteDatabase db = this.getWritableDatabase();
        // Deleting an id that is not present removes nothing and raises no error.
        db.delete(AppUtils.AREA_TABLE, AppUtils.AREA_ID+"=? ", new String[]{""+areaId});
    }

    public void clearAreas(){

        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(AppUtils.AREA_TABLE, null, null);
    }

    /**
     * Stores one translation in the place table, whose column names do not match what they hold,
     * e.g. sourceText goes to PLACE_ADDRESS and translation to PLACE_LATITUDE.
     */
    public void addSavedPlace(String sourceLanguage,String sourceText,String sourceCode,int sourceFlag,int sourceHasVoice,String targetLanguage,String targetCode,String translation,int targetFlag,int targetHasVoice) {
         // getSavedPlaces reads these columns back into SavedPlace fields of the same names, so
         // sourceText ends up in address and translation ends up in latitude. Both voice flags
         // should be 0 or 1, because only 1 is read back as true.
         SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(AppUtils.PLACE_NAME, sourceLanguage);
        contentValues.put(AppUtils.PLACE_ADDRESS, sourceText);
        contentValues.put(AppUtils.PLACE_PHONE, sourceCode);
        contentValues.put(AppUtils.PLACE_RATING, sourceFlag);
        contentValues.put(AppUtils.PLACE_OPEN, sourceHasVoice);
        contentValues.put(AppUtils.PLACE_WEBSITE, targetLanguage);
        contentValues.put(AppUtils.PLACE_HOURS, targetCode);
        contentValues.put(AppUtils.PLACE_LATITUDE, translation);
        contentValues.put(AppUtils.PLACE_REVIEWS, targetFlag);
        contentValues.put(AppUtils.PLACE_SAVED, targetHasVoice);
        // The save date goes into EXTRA_COLUMN and comes back as SavedPlace.photo.
        contentValues.put(AppUtils.EXTRA_COLUMN, AppUtils.currentDate());
        db.insert(AppUtils.PLACE_TABLE, null, contentValues);
    }

    public List<SavedPlace> getSavedPlaces() {
         List<SavedPlace> arrayList = null;
        SQLiteDatabase db = this.getWritableDatabase();
        String qu = "select * from "+AppUtils.PLACE_TABLE;
        Cursor cur = db.rawQuery(qu, null);
        if (cur != null) {
            if (cur.getCount() > 0) {
                arrayList = new ArrayList<>();
                cur.moveToLast();
                // Follows the same placeholder pattern as getAreas: a blank SavedPlace, whose name
                // and website are "ad", follows the 1st, 3rd, 5th row read.
                boolean isAddBlanked = true;

                while (!cur.isBeforeFirst()) {

                    // open and saved become true only when the stored integer is exactly 1;
                    // EXTRA_COLUMN is passed as the photo argument.
                    arrayList.add(new SavedPlace(cur.getInt(cur.getColumnIndex(AppUtils.PLACE_ID)),cur.getString(cur.getColumnIndex(AppUtils.PLACE_NAME)),cur.getString(cur.getColumnIndex(AppUtils.PLACE_ADDRESS)),cur.getString(cur.getColumnIndex(AppUtils.PLACE_PHONE)),cur.getInt(cur.getColumnIndex(AppUtils.PLACE_RATING)),cur.getInt(cur.getColumnIndex(AppUtils.PLACE_OPEN)) == 1,cur.getString(cur.getColumnIndex(AppUtils.PLACE_WEBSITE)),cur.getString(cur.getColumnIndex(AppUtils.PLACE_HOURS)),cur.getString(cur.getColumnIndex(AppUtils.PLACE_LATITUDE)),cur.getInt(cur.getColumnIndex(AppUtils.PLACE_REVIEWS)),cur.getInt(cur.getColumnIndex(AppUtils.PLACE_SAVED)) == 1,cur.getString(cur.getColumnIndex(AppUtils.EXTRA_COLUMN))));
                    if(isAddBlanked){
                        arrayList.add(new SavedPlace());
                        isAddBlanked = false;
                    }else{
                        isAddBlanked = true;
                    }

                    cur.moveToPrevious();
                }
            }
            cur.close();
        }
        // Null when the table has no rows.
        return arrayList;
    }

    public void deleteSavedPlace(int placeId){
         SQLiteDatabase db = this.getWritableDatabase();
        db.delete(AppUtils.PLACE_TABLE, AppUtils.PLACE_ID+"=? ", new String[]{""+placeId});
    }

    public void clearSavedPlaces(){

        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(AppUtils.PLACE_TABLE, null, null);
    }

}
