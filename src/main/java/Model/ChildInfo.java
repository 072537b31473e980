/*
 * Mutable record of one child on a route and trip: identity, assigned and actual stops, beacon
 * detection, check-in and check-out times, two coordinate pairs and several int status flags.
 * Values arrive either through the 31-argument constructor or through individual setters, and each
 * getter returns its field unchanged with no validation or defaulting. After the no-argument
 * constructor, numeric fields read 0 or 0.0 and object fields read null until set.
 */
package Model;

public class ChildInfo {
      private int routeId;
       private String childName;
       private int childId;
        private int stopId;
        private String beaconId;
       /**
        * Check-in, check-out, date and detection times are all plain strings; no format is
        * enforced or parsed here.
        */
       private String checkInTime;
        private String checkOutTime;
       /**
        * Separate send flags are kept for pick-up and drop-off, so each direction's send state is
        * tracked on its own.
        */
       private int sentStatusPickUp;
        private int sentStatusDropOff;
        /**
         * beaconDetected is a String while the other status flags are ints, so comparisons must
         * use the matching type.
         */
        private String beaconDetected;
       /**
        * boardedStopId and offBoardedStopId are held apart from the assigned stopId, so the actual
        * stops can differ from the planned one.
        */
       private int boardedStopId;
        private int studentArrived;
        private int modeId;
        private String imageUrl;
        private String grade;
       private int offBoardedStopId;
       private int checkoutMode;
         /**
          * Two coordinate pairs are kept: studentLatitude/studentLongitude and the studentCheckout
          * pair; any unset one reads 0.0.
          */
         private double studentLatitude;
          private double studentLongitude;
       private double studentCheckoutLatitude;
       private double studentCheckOutLongitude;
    /**
     * typeId and typeIdCheckOut are separate strings, one for each of the two directions.
     */
    private String typeId;
    private String typeIdCheckOut;
    private int tripId;
    private String date;
    private int groupStatus;
    private String  detectionTime;
    /**
     * Unlike the other fields, manual has package access, so classes in Model can read or write it
     * without the accessors.
     */
    int manual ;
    private int isStopArrived;
    private int isNewStudent;
    private int schoolId;

    public int getIsNewStudent() {
        return isNewStudent;
    }

    public void setIsNewStudent(int isNewStudent) {
        this.isNewStudent = isNewStudent;
    }

    public int getManual() {
        return manual;
    }

    public void setManual(int manual) {
        this.manual = manual;
    }

    public String getDetectionTime() {
        return detectionTime;
    }

    public void setDetectionTime(String detectionTime) {
        this.detectionTime = detectionTime;
    }


    /**
     * Leaves every field at its default so callers can fill the record setter by setter.
     */
    public ChildInfo()
       {

       }

    /**
     * Parameters follow the field declaration order; long runs of int and String parameters mean
     * swapped neighbours still compile, so argument order must be checked against this list.
     */
    public ChildInfo(int routeId, String childName, int childId, int stopId, String beaconId, String checkInTime, String checkOutTime, int sentStatusPickUp, int sentStatusDropOff, String beaconDetected, int boardedStopId, int studentArrived, int modeId, String imageUrl, String grade, int offBoardedStopId, int checkoutMode, double studentLatitude, double studentLongitude, double studentCheckoutLatitude, double studentCheckOutLongitude, String typeId,String typeIdCheckOut,int tripId,String date,int groupStatus,String detectionTime,int manual,int  isStopArrived,int isNewStudent,int schoolId) {
        this.routeId = routeId;
        this.childName = childName;
        this.childId = childId;
        this.stopId = stopId;
        this.beaconId = beaconId;
        this.checkInTime = checkInTime;
        this.checkOutTime = checkOutTime;
        this.sentStatusPickUp = sentStatusPickUp;
        this.sentStatusDropOff = sentStatusDropOff;
        this.beaconDetected = beaconDetected;
        this.boardedStopId = boardedStopId;
        this.studentArrived = studentArrived;
        this.modeId = modeId;
        this.imageUrl = imageUrl;
        this.grade = grade;
        this.offBoardedStopId = offBoardedStopId;
        this.checkoutMode = checkoutMode;
        this.studentLatitude = studentLatitude;
        this.studentLongitude = studentLongitude;
        this.studentCheckoutLatitude = studentCheckoutLatitude;
        this.studentCheckOutLongitude = studentCheckOutLongitude;
        this.typeId = typeId;
        this.typeIdCheckOut =typeIdCheckOut;
        this.tripId = tripId;
        this.date = date;
        this.groupStatus = groupStatus;
        this.detectionTime=detectionTime;
        this.manual=manual;
        this.isStopArrived =isStopArrived;
        this.isNewStudent=isNewStudent;
        this.schoolId=schoolId;
    }

    public double getStudentLatitude() {
        return studentLatitude;
    }

    public void setStudentLatitude(double studentLatitude) {
        this.studentLatitude = studentLatitude;
    }

    public double getStudentLongitude() {
        return studentLongitude;
    }

    public void setStudentLongitude(double studentLongitude) {
        this.studentLongitude = studentLongitude;
    }

    /**
     * The longitude accessors use "CheckOut" while the latitude accessors use "Checkout", so the
     * names must be matched exactly.
     */
    public double getStudentCheckOutLongitude() {
        return studentCheckOutLongitude;
    }

    public void setStudentCheckOutLongitude(double studentCheckOutLongitude) {
        this.studentCheckOutLongitude = studentCheckOutLongitude;
    }

    public double getStudentCheckoutLatitude() {
        return studentCheckoutLatitude;
    }

    public void setStudentCheckoutLatitude(double studentCheckoutLatitude) {
        this.studentCheckoutLatitude = studentCheckoutLatitude;
    }

    public int getOffBoardedStopId() {
        return offBoardedStopId;
    }

    public void setOffBoardedStopId(int offBoardedStopId) {
        this.offBoardedStopId = offBoardedStopId;
    }

    public int getCheckoutMode() {
        return checkoutMode;
    }

    public void setCheckoutMode(int checkoutMode) {
        this.checkoutMode = checkoutMode;
    }

    public int getBoardedStopId() {
        return boardedStopId;
    }

    public void setBoardedStopId(int boardedStopId) {
        this.boardedStopId = boardedStopId;
    }

    public String getChildName() {
        return childName;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }

    public int getRouteId() {
        return routeId;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public int getChildId() {
        return childId;
    }

    /**
     * The childId setter is named setChilId, so code that looks for a setter by mirroring
     * getChildId will not find it.
     */
    public void setChilId(int childId) {
        this.childId = childId;
    }

    public int getStopId() {
        return stopId;
    }

    public void setStopId(int stopId) {
        this.stopId = stopId;
    }

    public String getBeaconId() {
        return beaconId;
    }

    public void setBeaconId(String beaconId) {
        this.beaconId = beaconId;
    }

    public String getCheckInTime() {
        return checkInTime;
    }

    public void setCheckInTime(String checkInTime) {
        this.checkInTime = checkInTime;
    }

    public String getCheckOutTime() {
        return checkOutTime;
    }

    public void setCheckOutTime(String checkOutTime) {
        this.checkOutTime = checkOutTime;
    }

    public int getSentStatusPickUp() {
        return sentStatusPickUp;
    }

    public void setSentStatusPickUp(int sentStatusPickUp) {
        this.sentStatusPickUp = sentStatusPickUp;
    }

    public int getSentStatusDropOff() {
        return sentStatusDropOff;
    }

    public void setSentStatusDropOff(int sentStatusDropOff) {
        this.sentStatusDropOff = sentStatusDropOff;
    }

    public String getBeaconDetected() {
        return beaconDetected;
    }

    public void setBeaconDetected(String beaconDetected) {
        this.beaconDetected = beaconDetected;
    }

    public int getStudentArrived() {
        return studentArrived;
    }

    public void setStudentArrived(int studentArrived) {
        this.studentArrived = studentArrived;
    }

    public int getModeId() {
        return modeId;
    }

    public void setModeId(int modeId) {
        this.modeId = modeId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }


    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * tripId and date together identify the trip this record belongs to; neither is checked
     * against the other here.
     */
    public int getTripId() {
        return tripId;
    }

    public void setTripId(int tripId) {
        this.tripId = tripId;
    }

    public int getGroupStatus() {
        return groupStatus;
    }

    public void setGroupStatus(int groupStatus) {
        this.groupStatus = groupStatus;
    }

    public String getTypeIdCheckOut() {
        return typeIdCheckOut;
    }

    public void setTypeIdCheckOut(String typeIdCheckOut) {
        this.typeIdCheckOut = typeIdCheckOut;
    }

    public int getIsStopArrived() {
        return isStopArrived;
    }

    public void setIsStopArrived(int isStopArrived) {
        this.isStopArrived = isStopArrived;
    }

    public int getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(int schoolId) {
        this.schoolId = schoolId;
    }
}
