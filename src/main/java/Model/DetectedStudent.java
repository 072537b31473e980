/*
 * Mutable holder for one beacon sighting, filled through its setters after the empty constructor.
 * It does no validation or conversion, so each value is kept exactly as given.
 */
package Model;

/**
 * One raw beacon sighting of a student on a trip: beacon, route, trip, stop, time, type id, upload
 * status (0 idle, 1 being sent, 2 sent) and the position of the bus.
 */
public class DetectedStudent {
    /**
     * These fields have package access, so any code in the Model package can read or write them
     * without the accessors.
     */
    int studentId;
    String beaconId;
    int routeId;
    int tripId;
    int stopId;
    String time;
    int typeId;
    /**
     * Like every int field, this starts at 0 until set, so a newly built sighting counts as idle.
     */
    int status;
    /**
     * The position is kept as text, so it is passed on without number parsing; it stays null until
     * set.
     */
    String latitude;
    String longitude;

    public DetectedStudent() {

    }

    public int getStudentId() {
        return studentId;
    }

    public void setStudentId(int studentId) {
        this.studentId = studentId;
    }

    public String getBeaconId() {
        return beaconId;
    }

    public void setBeaconId(String beaconId) {
        this.beaconId = beaconId;
    }

    public int getRouteId() {
        return routeId;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public int getTripId() {
        return tripId;
    }

    public void setTripId(int tripId) {
        this.tripId = tripId;
    }

    public int getStopId() {
        return stopId;
    }

    public void setStopId(int stopId) {
        this.stopId = stopId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
