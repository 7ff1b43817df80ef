/*
 * A latitude and longitude pair with value equality and a JSON form. Equality compares both
 * coordinates through Double.compare, so NaN equals NaN and 0.0 differs from -0.0, which keeps
 * equals in line with hashCode.
 */
package com.moe.pushlibrary.models;

import org.json.JSONException;
import org.json.JSONObject;

public class GeoLocation {
    public double latitude;
    public double longitude;

    public GeoLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * The form in which events and requests carry a location.
     */
    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("latitude", latitude).put("longitude", longitude);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GeoLocation)) return false;
        GeoLocation other = (GeoLocation) o;
        return Double.compare(latitude, other.latitude) == 0
                && Double.compare(longitude, other.longitude) == 0;
    }

    @Override
    public int hashCode() {
        // Latitude's hash times 31 plus longitude's, so swapped coordinates usually hash
        // differently.
        return Double.hashCode(latitude) * 31 + Double.hashCode(longitude);
    }

    @Override
    public String toString() {
        return "GeoLocation{latitude=" + latitude + ", longitude=" + longitude + "}";
    }
}
