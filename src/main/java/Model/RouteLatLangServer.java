/*
 * Holds one recorded route position (route id, latitude, longitude) with a date string.
 */
package Model;

public class RouteLatLangServer {

        int routeId;
        double routeLatitude;
        /**
         * The longitude field is spelled routeLogitude, and its accessors getRouteLogitude and
         * setRouteLogitude keep that spelling.
         */
        double routeLogitude;
        String Date;

    public RouteLatLangServer() {
    }

    /**
     * Sets only the date, leaving routeId at 0 and both coordinates at 0.0.
     */
    public RouteLatLangServer(String date) {
        this.Date = date;
    }

    public RouteLatLangServer(int routeId, double routeLatitude, double routeLogitude, String date) {
        this.routeId = routeId;
        this.routeLatitude = routeLatitude;
        this.routeLogitude = routeLogitude;
        this.Date = date;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        this.Date = date;
    }

    public double getRouteLatitude() {
        return routeLatitude;
    }

    public void setRouteLatitude(double routeLatitude) {
        this.routeLatitude = routeLatitude;
    }

    public int getRouteId() {
        return routeId;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public double getRouteLogitude() {
        return routeLogitude;
    }

    public void setRouteLogitude(double routeLogitude) {
        this.routeLogitude = routeLogitude;
    }


}
