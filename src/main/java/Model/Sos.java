/*
 * Holds one SOS entry as an int id, a date string and the message text, set through the
 * constructor or the setters.
 */
package Model;

public class Sos {

    int sosid;
    String Date;
    String sosText;
    /**
     * Leaves the id at 0 and both strings null.
     */
    public Sos()
    {

    }
    public Sos(int sosid, String date, String sosText) {
        this.sosid = sosid;
        this.Date = date;
        this.sosText = sosText;
    }


    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        this.Date = date;
    }

    public String getSosText() {
        return sosText;
    }

    public void setSosText(String sosText) {
        this.sosText = sosText;
    }

    public int getSosid() {
        return sosid;
    }

    public void setSosid(int sosid ) {
        this.sosid = sosid;
    }

}
