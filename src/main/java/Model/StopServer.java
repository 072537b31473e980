/*
 * Holds one stop on a route: its route, school, id and sequence number, position, scheduled time,
 * detection range, type and an int arrived flag. Values come through the 12-argument constructor
 * or the setters, and each getter returns its field unchanged.
 */
package Model;

public class StopServer {
        int stopRouteId;
        String stopName;
        int stopId;
        /**
         * stopNumber is an ordering number held separately from the stopId identifier.
         */
        int stopNumber;
        double stopLatitude;
        double stopLongitude;
        String Date;
        String stopTime;
        /**
         * arrived is an int flag; its values are set by callers.
         */
        int arrived;
        /**
         * The detection range is stored as given; no unit or bound is enforced here.
         */
        double stopDetectionRange;
        int stopType;

        int stopSchoolId;

        public StopServer() {

        }
        /**
         * Sets only the date, leaving every numeric field at 0 and the other strings null.
         */
        public StopServer(String date) {
            this.Date = date;
        }
        /**
         * Parameter order is route id, name, id, number, latitude, longitude, date, time, arrived,
         * range, type, school id; neighbouring ints and doubles can be swapped without a compile
         * error.
         */
        public StopServer(int stopRouteId, String stopName, int stopId, int stopNumber, double stopLatitude, double stopLongitude, String date,String stopTime,int arrived,double stopDetectionRange,int stopType,int stopSchoolId) {
            this.stopRouteId = stopRouteId;
            this.stopName = stopName;
            this.stopId = stopId;
            this.stopNumber = stopNumber;
            this.stopLatitude = stopLatitude;
            this.stopLongitude = stopLongitude;
            this.Date = date;
            this.stopTime = stopTime;
            this.arrived = arrived;
            this.stopDetectionRange = stopDetectionRange;
            this.stopType =stopType;
            this.stopSchoolId=stopSchoolId;
        }

        public int getStopSchoolId() {
            return stopSchoolId;
        }

        public void setStopSchoolId(int stopSchoolId) {
            this.stopSchoolId = stopSchoolId;
        }

        public String getDate() {
            return Date;
        }

        public void setDate(String date) {
            // The field is named Date and the parameter date, so the assignment needs no this
            // qualifier.
            Date = date;
        }

        public double getStopLatitude() {
            return stopLatitude;
        }

        public void setStopLatitude(double stopLatitude) {
            this.stopLatitude = stopLatitude;
        }

        public int getStopRouteId() {
            return stopRouteId;
        }

        public void setStopRouteId(int stopRouteId) {
            this.stopRouteId = stopRouteId;
        }


        public String getStopName() {
            return stopName;
        }

        public void setStopName(String stopName) {
            this.stopName = stopName;
        }

        public int getStopId() {
            return stopId;
        }

        public void setStopId(int stopId) {
            this.stopId = stopId;
        }

        public int getStopNumber() {
            return stopNumber;
        }

        public void setStopNumber(int stopNumber) {
            this.stopNumber = stopNumber;
        }

        public double getStopLongitude() {
            return stopLongitude;
        }

        public void setStopLongitude(double stopLongitude) {
            this.stopLongitude = stopLongitude;
        }

        public String getStopTime() {
            return stopTime;
        }

        public void setStopTime(String stopTime) {
            this.stopTime = stopTime;
        }

        public int getArrived() {
            return arrived;
        }

        public void setArrived(int arrived) {
            this.arrived = arrived;
        }

        public double getStopDetectionRange() {
            return stopDetectionRange;
        }

        public void setStopDetectionRange(double stopDetectionRange) {
            this.stopDetectionRange = stopDetectionRange;
        }

        public int getStopType() {
            return stopType;
        }

        public void setStopType(int stopType) {
            this.stopType = stopType;
        }
}
