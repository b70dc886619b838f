/*
 * A Parcelable record of one saved area, so that a row can travel inside an Intent or Bundle. It
 * holds an id, an info text, an area text, a timestamp text and the polygon points. writeToParcel
 * and the Parcel constructor handle the fields in the same fixed order, and the points list uses
 * LatLng's own creator.
 */
package com.garvatra.gps.navigation.live.maps.routemap.direction;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * One saved area as read by DatabaseHelper.getAreas. The no-argument constructor makes an ad row:
 * info "ad" and points null.
 */
public class AreaModel implements Parcelable {

    public int id;
    public String info;
    public String area;
    public String dateTime;
    public ArrayList<LatLng> points;

    public AreaModel(int id, String info, String area, String dateTime, ArrayList<LatLng> points) {
        this.id = id;
        this.info = info;
        this.area = area;
        this.dateTime = dateTime;
        this.points = points;
    }

    public AreaModel() {
        this.info = "ad";
        this.points = null;
    }

    /**
     * Reads must follow writeToParcel's order exactly: an int, three strings, then the typed list.
     * Reordering either side scrambles the fields.
     */
    protected AreaModel(Parcel in) {
        id = in.readInt();
        info = in.readString();
        area = in.readString();
        dateTime = in.readString();
        points = in.createTypedArrayList(LatLng.CREATOR);
    }

    public static final Creator<AreaModel> CREATOR = new Creator<AreaModel>() {
        @Override
        public AreaModel createFromParcel(Parcel in) {
            return new AreaModel(in);
        }

        @Override
        public AreaModel[] newArray(int size) {
            return new AreaModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(info);
        dest.writeString(area);
        dest.writeString(dateTime);
        // writeTypedList accepts the null list of an ad row, and createTypedArrayList gives it
        // back as null.
        dest.writeTypedList(points);
    }
}
