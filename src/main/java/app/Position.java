/*
 * Holds one latitude and longitude pair, set only by the constructor and exposed through getters
 * and a toString of the form Position{lat=..., lon=...}.
 */
package app;

/**
 * Geographische Position eines Haltepunkts.
 */
public class Position {
    private double lat;
    private double lon;

    public Position(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    @Override
    public String toString() {
        return "Position{" +
                "lat=" + lat +
                ", lon=" + lon +
                '}';
    }
}
