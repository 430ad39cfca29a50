/*
 * The coordinates and name are public and mutable; only distance goes through accessors.
 */
package models;

/**
 * A regional office and its coordinates. distance holds the miles to the device's last fix once
 * the nearest office has been worked out.
 */
public class OfficeLocation {
    public double longitude;
    public double latitude;
    public String name;
    /**
     * 0 until setDistance is called.
     */
    private double distance;

    public OfficeLocation(double longitude, double latitude, String name) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.name = name;
    }

    public String getName() { return name; }

    public double getDistance() { return distance; }

    public void setDistance(double distance) { this.distance = distance; }
}
