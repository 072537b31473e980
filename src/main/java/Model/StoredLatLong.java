/*
 * Holds one stored position with a send status, a time string and a stop id. The constructor sets
 * everything except sequence, which reads 0 until setSequence is called.
 */
package Model;

public class StoredLatLong {
     int sequence;
    int sentStatus;
     /**
      * The coordinates are boxed Doubles, so unlike the other models they can be null, and
      * unboxing a null one into a double throws NullPointerException.
      */
     Double routeLatitude;
    Double routeLongitude;
    String time;
     int stopId;

    public int getStopId() {
        return stopId;
    }

    public void setStopId(int stopId) {
        this.stopId = stopId;
    }

    public StoredLatLong() {
    }
    /**
     * Takes send status, latitude, longitude, time and stop id; a null coordinate is stored as
     * given.
     */
    public StoredLatLong(int sentStatus, Double routeLatitude, Double routeLongitude,String time,int stopId) {
        this.sentStatus = sentStatus;
        this.routeLatitude = routeLatitude;
        this.routeLongitude = routeLongitude;
        this.time = time;
        this.stopId =stopId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getSentStatus() {
        return sentStatus;
    }

    public void setSentStatus(int sentStatus) {
        this.sentStatus = sentStatus;
    }

    public Double getRouteLatitude() {
        return routeLatitude;
    }

    public void setRouteLatitude(Double routeLatitude) {
        this.routeLatitude = routeLatitude;
    }

    public Double getRouteLongitude() {
        return routeLongitude;
    }

    public void setRouteLongitude(Double routeLongitude) {
        this.routeLongitude = routeLongitude;
    }
}
