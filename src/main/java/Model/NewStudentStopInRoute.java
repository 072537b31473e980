/*
 * Pairs a name string with an int isStop flag; there is no no-argument constructor, so both values
 * must be supplied at creation.
 */
package Model;

public class NewStudentStopInRoute {
    String stopStudentName;
    int isStop;

    public NewStudentStopInRoute(String stopStudentName, int isStop) {
        this.stopStudentName = stopStudentName;
        this.isStop = isStop;
    }

    public String getStopStudentName() {
        return stopStudentName;
    }

    public void setStopStudentName(String stopStudentName) {
        this.stopStudentName = stopStudentName;
    }

    public int getIsStop() {
        return isStop;
    }

    public void setIsStop(int isStop) {
        this.isStop = isStop;
    }
}
