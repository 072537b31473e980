/*
 * Shows one row per RouteInfo with its school, route and shift names, and turns a tap on a row
 * into a route selection. sendData stores the chosen route's names, ids and last known route and
 * stop dates in preferences, then runs GetTripDetails. getView also colors each row. When the
 * isBuStarted preference is YES, rows alternate between two dark backgrounds. Otherwise, with auto
 * selection on, a row is highlighted when its shift-start difference is below the
 * allowRouteSelectionBeforeTime preference. With exactly one such route, a countdown selects it
 * automatically if Home is still visible when it ends.
 */
package garrivel.dex.com.garrivel_driver;

import Asyntask.GetTripDetails;

import Model.RouteInfo;
import Model.RouteLatLangServer;
import Model.StopServer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class RouteAdapter extends BaseAdapter {
    private Context ctx;
    Activity activity;
    private LayoutInflater mLayoutInflater;
    private Typeface avenir;
    private MyViewHolder mViewHolder;
    /**
     * The constructor replaces the new ArrayList with the caller's list itself. Changes the caller
     * makes to that list therefore show up in getCount and in the position checks below.
     */
    List<RouteInfo> routeInfo = null;
    DatabaseHandler databaseHandler;
    /**
     * Starts as the constructor's flag and is cleared when the countdown starts, so one adapter
     * instance starts the countdown at most once.
     */
    boolean timerStatus;
    /**
     * Set to each row that is highlighted as it is bound, so the most recently bound highlighted
     * row is the one the countdown selects.
     */
    int autoStartPosition = 0;

    public RouteAdapter(Activity activity, Context context, List<RouteInfo> routeInfos, boolean timerStatus) {
        this.ctx = context;
        this.activity = activity;
        this.timerStatus = timerStatus;
        mLayoutInflater = LayoutInflater.from(context);
        avenir = Typeface.createFromAsset(context.getAssets(), "Avenir-Book.otf");
        routeInfo = new ArrayList<RouteInfo>();
        routeInfo = routeInfos;
        databaseHandler = Helper.getDataBaseHandlerObject(context);
    }

    @Override
    public int getCount() {
        return routeInfo.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Row views are inflated only when no recycled view is offered. Otherwise the holder
        // stored in the view's tag is reused, and the shared mViewHolder field is pointed at it
        // for this bind.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.route_row, parent, false);
            mViewHolder = new MyViewHolder(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (MyViewHolder) convertView.getTag();
        }
        mViewHolder.schoolNameRow.setText(routeInfo.get(position).getSchoolName());
        mViewHolder.routeNameRow.setText(routeInfo.get(position).getRouteName());
        mViewHolder.shiftNameRow.setText(routeInfo.get(position).getShiftName());

        // The listener is replaced on every bind, so a recycled view always acts on the position
        // it currently shows.
        mViewHolder.mainBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Helper.isNetworkAvailable(ctx)) {
                    // The position is checked against the list's current size because the list may
                    // have shrunk since this row was bound.
                    if (position < routeInfo.size()) {
                        sendData(position);
                    }
                } else {
                    Helper.showCustomAlertForInternet(ctx, databaseHandler.getTextForLabel(Constant.languageId, "internetConnectionNet"));
                }
            }
        });

        try {
            String currentTime = Helper.getCurrentTimeInLocalFormat();
            String startTime = routeInfo.get(position).getShiftStartTime();
            // The difference is first taken from current time to start time. If it is negative, as
            // checkDifference shows, it is recomputed with the arguments swapped. A first result
            // of -5, for example, is replaced by the swapped call's result before the threshold
            // check.
            long starTimeDiffernce = Helper.getDiffernceBetweenTimeStartEndRoute(currentTime, startTime);
            if (checkDifference(starTimeDiffernce) != 0) {
                starTimeDiffernce = Helper.getDiffernceBetweenTimeStartEndRoute(startTime, currentTime);
            }

            // The preference is compared without regard to case. Odd positions (1, 3, and so on)
            // get one background and even positions the other, with white text on both.
            if (Helper.loadSavedPreferenceString("isBuStarted", ctx).equalsIgnoreCase("YES")) {
                if (position % 2 == 1) {
                    mViewHolder.mainBackground.setBackgroundColor(Color.parseColor("#5b5653"));
                } else {
                    mViewHolder.mainBackground.setBackgroundColor(Color.parseColor("#994d4c4b"));
                }
                mViewHolder.schoolNameRow.setTextColor(Color.parseColor("#ffffff"));
                mViewHolder.routeNameRow.setTextColor(Color.parseColor("#ffffff"));
                mViewHolder.shiftNameRow.setTextColor(Color.parseColor("#ffffff"));
            } else {
                // A recycled row loses an earlier highlight first.
                mViewHolder.mainBackground.setBackgroundColor(Color.parseColor("#ECEFF1"));
                mViewHolder.schoolNameRow.setTextColor(Color.parseColor("#222222"));
                mViewHolder.routeNameRow.setTextColor(Color.parseColor("#222222"));
                mViewHolder.shiftNameRow.setTextColor(Color.parseColor("#222222"));
                // Auto selection applies only when the flag preference is exactly 1 and the
                // computed difference is strictly below the allowRouteSelectionBeforeTime
                // preference.
                if (Helper.loadSavedPreferenceInteger("autoRouteSelectionFlag", ctx) == 1) {
                    if (starTimeDiffernce<Helper.loadSavedPreferenceInteger("allowRouteSelectionBeforeTime", ctx)) {
                        autoStartPosition = position;
                        mViewHolder.mainBackground.setBackgroundColor(Color.parseColor("#ffffff"));
                        mViewHolder.schoolNameRow.setTextColor(Color.parseColor("#fc3600"));
                        mViewHolder.routeNameRow.setTextColor(Color.parseColor("#fc3600"));
                        mViewHolder.shiftNameRow.setTextColor(Color.parseColor("#fc3600"));
                        if (routeInfo.size() == 1) {
                            if (timerStatus) {
                                // autoRouteSelectionTime is the duration in milliseconds, with
                                // ticks every 1000 ms and no work per tick. Only the first bind
                                // of the single row starts the timer.
                                timerStatus = false;
                                new CountDownTimer(Helper.loadSavedPreferenceInteger("autoRouteSelectionTime", ctx), 1000) {
                                    public void onTick(long millisUntilFinished) {
                                    }

                                    // The countdown acts only if Home is still visible and the
                                    // list still holds exactly one route when it ends.
                                    public void onFinish() {
                                        if (Home.isHomeVisible) {
                                            System.out.println("Route Info Size : "+routeInfo.size());
                                            if (autoStartPosition < routeInfo.size() && routeInfo.size() == 1) {
                                                sendData(autoStartPosition);
                                            }
                                        }
                                    }
                                }.start();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while reading times or preferences is reported through HandleException
            // and ShowAlertByStatusCode. The row is still returned with whatever was bound before
            // the failure.
            int status = Helper.HandleException(e, ctx).getStatusCode();
            Helper.ShowAlertByStatusCode(status, activity, ctx);
        }
        return convertView;
    }

    // Returns the sign bit of the value; non-zero when the value is negative.
    private long checkDifference(long value) {
        long mask = 1L << 63;
        return mask & value;
    }

    /**
     * Saves the route at this position as the current selection, then starts GetTripDetails. The
     * preferences are all written before that task is executed.
     */
    private void sendData(int position) {
        Helper.savePreferenceString("schoolName", routeInfo.get(position).getSchoolName(), ctx);
        Helper.savePreferenceString("routeName", routeInfo.get(position).getRouteName(), ctx);
        Helper.savePreferenceString("shiftName", routeInfo.get(position).getShiftName(), ctx);
        Helper.savePreferenceString("routeType", routeInfo.get(position).getRouteType(), ctx);
        Helper.savePreferenceInteger("schoolId", routeInfo.get(position).getSchoolId(), ctx);
        Helper.savePreferenceInteger("routeId", routeInfo.get(position).getRouteId(), ctx);
        Helper.savePreferenceInteger("shiftId", routeInfo.get(position).getShiftId(), ctx);
        Helper.setDummyRoutes(routeInfo.get(position).getRouteId());
        Helper.schoolRouteShiftName(ctx);
        // Both lookups use the selected route id. Only the first element of each returned list is
        // used.
        List<RouteLatLangServer> routeDate = databaseHandler.getLastRouteLatLangDate(routeInfo.get(position).getRouteId());
        List<StopServer> stopServerDate = databaseHandler.getLastStopDate(routeInfo.get(position).getRouteId());
        // Each last-date preference is overwritten on every selection, with a fixed zero timestamp
        // written when no row is found. This way no date from a previously chosen route carries
        // over.
        if (routeDate.size() > 0) {
            Helper.savePreferenceString("lastRouteDate", routeDate.get(0).getDate(), ctx);
        } else {
            Helper.savePreferenceString("lastRouteDate", "0000-00-00 00:00:00", ctx);
        }

        if (stopServerDate.size() > 0) {
            Helper.savePreferenceString("lastStopDate", stopServerDate.get(0).getDate(), ctx);
        } else {
            Helper.savePreferenceString("lastStopDate", "0000-00-00 00:00:00", ctx);
        }
        GetTripDetails getTripDetails = new GetTripDetails(activity, ctx);
        getTripDetails.execute();
    }

    /**
     * Finds each row's views once, when the row is inflated, and applies the typeface then.
     * Recycled rows keep both without another lookup.
     */
    private class MyViewHolder {
        TextView schoolNameRow, routeNameRow, shiftNameRow;
        ImageView selectNameRow;
        LinearLayout mainBackground;

        public MyViewHolder(View item) {
            schoolNameRow = (TextView) item.findViewById(R.id.school_name_row);
            routeNameRow = (TextView) item.findViewById(R.id.route_name_row);
            shiftNameRow = (TextView) item.findViewById(R.id.shift_name_row);
            selectNameRow = (ImageView) item.findViewById(R.id.select_name_row);
            mainBackground = (LinearLayout) item.findViewById(R.id.header);

            schoolNameRow.setTypeface(avenir);
            routeNameRow.setTypeface(avenir);
            shiftNameRow.setTypeface(avenir);
        }
    }
}
