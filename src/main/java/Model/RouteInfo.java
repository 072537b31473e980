/*
 * Holds one school, route and shift combination. VerifyAsynTask builds these from the server's
 * schoolsRoutesShifts entries and stores each through DatabaseHandler.addRouteInfo. Values are set
 * by the constructor or the setters, and each getter returns its field unchanged.
 */
package Model;

public class RouteInfo {
    int routeId;
    int schoolId;
    int shiftId;
    String routeName;
    String schoolName;
    String shiftName;
    String routeType;
    /**
     * Shift start and end times are kept as strings exactly as received; nothing here parses or
     * orders them.
     */
    String shiftStartTime;
    String shiftEndTime;

    public RouteInfo() {

    }

    /**
     * Parameter order is school, route, shift, then type and times, which differs from field
     * order. VerifyAsynTask passes schoolShiftId as shiftId and the server's typeId as routeType.
     */
    public RouteInfo(int schoolId, String schoolName, int routeId, String routeName, int shiftId, String shiftName,String routeType,String shiftStartTime,String shiftEndTime) {
        this.routeId = routeId;
        this.schoolId = schoolId;
        this.shiftId = shiftId;
        this.routeName = routeName;
        this.schoolName = schoolName;
        this.shiftName = shiftName;
        this.routeType = routeType;
        this.shiftStartTime = shiftStartTime;
        this.shiftEndTime = shiftEndTime;

    }

    public String getShiftStartTime() {
        return shiftStartTime;
    }

    public void setShiftStartTime(String shiftStartTime) {
        this.shiftStartTime = shiftStartTime;
    }

    public String getShiftEndTime() {
        return shiftEndTime;
    }

    public void setShiftEndTime(String shiftEndTime) {
        this.shiftEndTime = shiftEndTime;
    }

    public String getRouteType() {
        return routeType;
    }

    public void setRouteType(String routeType) {
        this.routeType = routeType;
    }

    public String getShiftName() {
        return shiftName;
    }

    public void setShiftName(String shiftName) {
        this.shiftName = shiftName;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public int getShiftId() {
        return shiftId;
    }

    public void setShiftId(int shiftId) {
        this.shiftId = shiftId;
    }

    public int getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(int schoolId) {
        this.schoolId = schoolId;
    }

    public int getRouteId() {
        return routeId;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }
}
