/*
 * Turns a list of students into a flat list of stop headers and student rows, then shows it in an
 * info dialog. doInBackground builds the list from stop names looked up in the database.
 * onPostExecute hands the list to Helper.infoDialog under Constant.newStudent.
 */
package Asyntask;

import Model.ChildInfo;
import Model.NewStudentStopInRoute;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import garrivel.dex.com.garrivel_driver.Constant;
import garrivel.dex.com.garrivel_driver.DatabaseHandler;
import garrivel.dex.com.garrivel_driver.Helper;

import java.util.ArrayList;
import java.util.List;

public class NewStopStudentAsyncTask extends AsyncTask<Void, Void, Void> {

    private Context context;
    private Activity activity;
    private List<ChildInfo> studentList;
    private List<NewStudentStopInRoute> newStopStudentList;

    public NewStopStudentAsyncTask(Context context, Activity activity, List<ChildInfo> studentList) {
        this.context = context;
        this.activity = activity;
        this.studentList = studentList;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();


    }

    @Override
    protected Void doInBackground(Void... params) {
        // Build a flat list: a stop header (type 1) followed by the students at that stop (type 0)
        String lastStopName = "-1";
        DatabaseHandler dbHandler = Helper.getDataBaseHandlerObject(context);
        newStopStudentList = new ArrayList<>();
        for (int i = 0; i < studentList.size(); i++) {
            String stopName = dbHandler.getStopNameById(studentList.get(i).getStopId());
            // Students need to arrive grouped by stop to get one header per stop. On a new stop
            // name a header is added and i is decremented, so the same student is read again as a
            // row under that header. For example, stops A, A, B give header A, two rows, header B,
            // one row. Stop names are compared without regard to case.
            if (!lastStopName.equalsIgnoreCase("-1") && stopName.equalsIgnoreCase(lastStopName)) {
                newStopStudentList.add(new NewStudentStopInRoute(studentList.get(i).getChildName(), 0));
            } else {
                newStopStudentList.add(new NewStudentStopInRoute(stopName, 1));
                lastStopName = stopName;
                i--;
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        Helper helper = new Helper();
        // Copied into a List<Object> because that is the type infoDialog takes.
        List<Object> newStudentListObject = new ArrayList<>(newStopStudentList);
        System.out.println("New student Size : " + newStudentListObject.size());
        helper.infoDialog(newStudentListObject, context, activity, Constant.newStudent);
    }
}
