/*
 * Lists the stops of the route in Constant.ROUTE_ID, loaded once from the database at
 * construction, and styles each row by its arrival state. getView binds the time, the name and a
 * checked-out/attached count, then calls showHighlightedStop. That method reads the holder getView
 * has just stored in the shared mViewHolder field, so the two must run in that order. Each bind
 * also switches KidStop's static views to list mode and saves "list" as the view preference. A
 * row's checkout icon sends a broadcast through KidStop.activity.
 */
package garrivel.dex.com.garrivel_driver;

import Model.StopServer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class StopAdapter extends BaseAdapter {

    //To provide a context to the inflater
    private Context ctx;
    private LayoutInflater mLayoutInflater;
    /**
     * Holder of the row currently being bound; overwritten on every getView call and read by
     * showHighlightedStop.
     */
    private MyViewHolder mViewHolder;
    private Typeface avenir;
    private int Selected_stop = 0;
    List<StopServer> stopServer = null;
    DatabaseHandler databaseHandler;
    /**
     * Index of the highlighted stop, read once from the stopPosition preference; a later change to
     * it is only seen by a new adapter.
     */
    int selectedStop = 0;

    public StopAdapter(Context ctx) {
        this.ctx = ctx;
        mLayoutInflater = LayoutInflater.from(this.ctx);
        avenir = Typeface.createFromAsset(this.ctx.getAssets(), "Avenir-Book.otf");
        databaseHandler = Helper.getDataBaseHandlerObject(ctx);

        // The list stays fixed for the adapter's life; getCount and getView index into it by
        // position.
        stopServer = databaseHandler.getAllStop(Constant.ROUTE_ID);

        for (int i = 0; i < stopServer.size(); i++) {
            System.out.println("Time : " + stopServer.get(i).getStopTime());
        }

        selectedStop = Helper.loadSavedPreferenceInteger("stopPosition", ctx);
    }

    @Override
    public int getCount() {
        return stopServer.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // A new row stores its holder as the tag and a recycled row reuses it, so the view
            // lookups run once per row view.
            convertView = mLayoutInflater.inflate(R.layout.stop_row, parent, false);
            mViewHolder = new MyViewHolder(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (MyViewHolder) convertView.getTag();
        }

        // The listener is set again on every bind because rows are recycled across positions; its
        // broadcast carries no stop data.
        mViewHolder.checkOutAllStudentOFThatSchool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("garrivel.dex.com.garrivel_driver_checkOut");
                KidStop.activity.sendBroadcast(intent);
            }
        });

        // These KidStop updates run on every row bind, not once per list, leaving the screen in
        // list view with the toggle labelled for map view.
        Helper.savePreferenceString("view", "list", ctx);
        KidStop.studentViewLayout.setVisibility(View.VISIBLE);
        KidStop.mapViewLayout.setVisibility(View.GONE);
        KidStop.showMapstudent.setText(databaseHandler.getTextForLabel(Helper.loadSavedPreferenceInteger("languageId",ctx), "mapview"));
        KidStop.showMapstudent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gps, 0, 0, 0);

        mViewHolder.mTime.setText(stopServer.get(position).getStopTime());
        mViewHolder.mBusStop.setText(stopServer.get(position).getStopName());

        // Bus stops count by stop id and schools by school id; for example, 3 checked out of 5
        // attached shows "3/5".
        if (Constant.STOP_TYPE_STOP == stopServer.get(position).getStopType()) { // 2902--Bus Stop Value

            int totalStudentAttachedToStop = databaseHandler.getAllStudentOnStop(Constant.ROUTE_ID, stopServer.get(position).getStopId());

            //Get student who checkedout
            int totalStudentCheckedOut = databaseHandler.getTotalStudentCheckedOutOnly(Constant.ROUTE_ID, stopServer.get(position).getStopId());

            mViewHolder.boardedCount.setVisibility(View.VISIBLE);
            mViewHolder.boardedCount.setText(totalStudentCheckedOut + "/" + totalStudentAttachedToStop);
        } else if(Constant.STOP_TYPE_SCHOOL == stopServer.get(position).getStopType()) {
            // Get the total number of student attached to school
            int totalStudentAttachedToStop = databaseHandler.getNumberOfStudentAttachedToSchool(Constant.ROUTE_ID,stopServer.get(position).getStopSchoolId());
            // Get the total number of student attached to that school  which has checked-out
            int totalStudentCheckedOut = databaseHandler.getTotalStudentCheckedOutOfSchool(Constant.ROUTE_ID,stopServer.get(position).getStopSchoolId());
            mViewHolder.boardedCount.setText(totalStudentCheckedOut + "/" + totalStudentAttachedToStop);
            mViewHolder.boardedCount.setVisibility(View.VISIBLE);
        } else {
            // Every branch sets the count's visibility, so a recycled row does not keep an earlier
            // count visible.
            mViewHolder.boardedCount.setVisibility(View.GONE);
        }

        showHighlightedStop(position);

        return convertView;
    }

    /**
     * To show the highlighted Stop if stop is not past then set background
     *
     * @param position
     */
    private void showHighlightedStop(int position) {

        // If selected Stop is on Arrival
        if (position == selectedStop && stopServer.get(position).getArrived() == 1) {

            // The selected stop, once arrived, gets the accent background and white text; each
            // branch sets the same backgrounds, text colours and button visibility, so a recycled
            // row keeps none of its earlier styling.
            mViewHolder.row.setBackgroundColor(Color.parseColor("#fc3600"));
            mViewHolder.mBusStop.setBackgroundColor(Color.parseColor("#fc3600"));
            mViewHolder.timelayout.setBackgroundColor(Color.parseColor("#fc3600"));
            mViewHolder.mTime.setTextColor(Color.parseColor("#ffffff"));
            mViewHolder.mBusStop.setTextColor(Color.parseColor("#ffffff"));
            mViewHolder.boardedCount.setTextColor(Color.parseColor("#ffffff"));

            // Check the stop type and route type is pickup then visible the check_out button of the stop
            if (stopServer.get(position).getStopType() == Constant.STOP_TYPE_SCHOOL
                    && Constant.ROUTE_TYPE.equalsIgnoreCase(Constant.pickUpRoute)) {

                // Only a school stop on a pickup route, with the route type compared ignoring
                // case, shows the check-out-all button.
                mViewHolder.checkOutAllStudentOFThatSchool.setVisibility(View.VISIBLE);

            }else{
                mViewHolder.checkOutAllStudentOFThatSchool.setVisibility(View.GONE);
            }

        } else if (stopServer.get(position).getArrived() == 0) { // Stop not yet arrived

            // Stops with arrived 0 get the darker translucent background; any other value on a
            // stop that is not the selected one falls to the lighter style below.
            mViewHolder.row.setBackgroundColor(Color.parseColor("#99333333"));
            mViewHolder.mBusStop.setBackgroundColor(Color.parseColor("#99333333"));
            mViewHolder.timelayout.setBackgroundColor(Color.parseColor("#99333333"));
            mViewHolder.mTime.setTextColor(Color.parseColor("#ffffff"));
            mViewHolder.mBusStop.setTextColor(Color.parseColor("#ffffff"));
            mViewHolder.boardedCount.setTextColor(Color.parseColor("#fc3600"));

            mViewHolder.checkOutAllStudentOFThatSchool.setVisibility(View.GONE);

        } else {
            mViewHolder.row.setBackgroundColor(Color.parseColor("#99666666"));
            mViewHolder.mBusStop.setBackgroundColor(Color.parseColor("#99666666"));
            mViewHolder.timelayout.setBackgroundColor(Color.parseColor("#99666666"));
            mViewHolder.mTime.setTextColor(Color.parseColor("#ffffff"));
            mViewHolder.mBusStop.setTextColor(Color.parseColor("#ffffff"));
            mViewHolder.boardedCount.setTextColor(Color.parseColor("#fc3600"));

            mViewHolder.checkOutAllStudentOFThatSchool.setVisibility(View.GONE);

        }
    }


    /**
     * Holds one row's views; the typeface is applied once here, since a recycled view keeps it.
     */
    private class MyViewHolder {

        TextView mTime, mStopRoute, mBusStop, boardedCount;
        LinearLayout row;
        ImageView checkOutAllStudentOFThatSchool;
        RelativeLayout timelayout;
        public MyViewHolder(View item) {
            mTime = (TextView) item.findViewById(R.id.time);
            mBusStop = (TextView) item.findViewById(R.id.busstop);
            boardedCount = (TextView) item.findViewById(R.id.boardedcount);
            row = (LinearLayout) item.findViewById(R.id.row);
            checkOutAllStudentOFThatSchool = (ImageView)item.findViewById(R.id.checkOutStudentOfThatSchool);
            timelayout=(RelativeLayout)item.findViewById(R.id.timelayout);

            mTime.setTypeface(avenir);
            mBusStop.setTypeface(avenir);
        }
    }
}
