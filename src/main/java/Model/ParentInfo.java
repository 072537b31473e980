/*
 * Holds one student's guardian contact details together with the student's id, name and route id.
 * Values are set through the constructor or the setters, and each getter returns its field
 * unchanged.
 */
package Model;

public class ParentInfo {
    int pStudentId;
    String garudianEmailId;
    String gaurdianContactNumber;
    String gaurdianName;
    String pStudentName;
    int routeId;

    public int getRouteId() {
        return routeId;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public ParentInfo() {

    }

    /**
     * Parameter order differs from field order: student id, student name, guardian name, contact
     * number, email, then route id.
     */
    public ParentInfo(int pStudentId, String pStudentName, String gaurdianName, String gaurdianContactNumber, String garudianEmailId,int routeId) {
        this.pStudentId = pStudentId;
        this.garudianEmailId = garudianEmailId;
        this.gaurdianContactNumber = gaurdianContactNumber;
        this.gaurdianName = gaurdianName;
        this.pStudentName = pStudentName;
        this.routeId=routeId;
    }


    public String getGarudianEmailId() {
        return garudianEmailId;
    }

    /**
     * The parameter is spelled gaudianEmailId, but it is assigned to the garudianEmailId field
     * that the getter returns.
     */
    public void setGarudianEmailId(String gaudianEmailId) {
        this.garudianEmailId = gaudianEmailId;
    }

    public String getGaurdianContactNumber() {
        return gaurdianContactNumber;
    }

    public void setGaurdianContactNumber(String gaurdianContactNumber) {
        this.gaurdianContactNumber = gaurdianContactNumber;
    }

    public String getGaurdianName() {
        return gaurdianName;
    }

    public void setGaurdianName(String gaurdianName) {
        this.gaurdianName = gaurdianName;
    }

    /**
     * The student accessors keep a lower-case p after get and set, so they must be called as
     * getpStudentName and getpStudentId.
     */
    public String getpStudentName() {
        return pStudentName;
    }

    public void setpStudentName(String pStudentName) {
        this.pStudentName = pStudentName;
    }

    public int getpStudentId() {
        return pStudentId;
    }

    public void setpStudentId(int pStudentId) {
        this.pStudentId = pStudentId;
    }

}
