/*
 * Shows the students on the current route as a list, where the driver can check each one in or out
 * by hand and see running totals. Rows come from the local database through getAllStudent, which
 * reloads studentList and refreshes the counters; the adapter draws each row from that list. A
 * long press on a card picks a check-in or check-out flow from the saved route type and stop type,
 * asks for confirmation, then writes the time and the last known location to the database and
 * calls Helper.callCheckInService. A broadcast receiver, registered in onCreate and unregistered
 * in onDestroy, reloads the list when check-ins change elsewhere.
 */
package garrivel.dex.com.garrivel_driver;

import Model.ChildInfo;
import Model.ParentInfo;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class OnBoardMobile extends AppCompatActivity
{
    /**
     * Labels and counters for the summary bar; inIt binds them and sets the label text, and
     * setNumberStudent fills in the numbers.
     */
    TextView totalText,totalNumber,checkedInText,checkedNumber,back,checkedOutText,checkedOutNumber,remainingText,remainingNumber;
    DatabaseHandler databaseHandler;
    ListView listViewTotalStudent;
    /**
     * The adapter is created only after the first load, so it stays null during the
     * getAllStudent(0) call in onCreate.
     */
    ShowAllStudent showAllStudent;
    /**
     * Replaced, not changed in place, on each getAllStudent call; the adapter reads it by
     * position, so notifyDataSetChanged must follow each reload once the adapter exists.
     */
    List<ChildInfo>studentList;
    /**
     * Shared between getView and setCheckInOutInvisible: it holds whichever row getView bound
     * last, so setCheckInOutInvisible only works on the right row when called from inside getView
     * after this is set.
     */
    MyViewHolderStudent myViewHolderStudent;
    Typeface avenir;
    /**
     * Set by the card long-press handler just before a confirmation dialog opens, and read later
     * when the driver taps yes, to compare with the saved stopId and to build the different-stop
     * message.
     */
    int  stopIdOfStudent;
    /**
     * Student name with trailing whitespace removed, kept for ConfirmationInCaseDifferentStop,
     * which gets only ids as arguments.
     */
    String studentBoardingOnOffName;
    private Context context;
    /**
     * At most one confirmation dialog is kept in each field; confirmationForCheckInCheckOut
     * dismisses the old one before building a new one.
     */
    Dialog dialogPreview=null;Dialog dialogPreviewNew=null;

    private BroadcastReceiver broadcastReceiverStudentCheckInCheckOut = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Passes 1 so the adapter is notified; the receiver is registered only after the
            // adapter is set, so showAllStudent is not null here.
            getAllStudent(1);
        }
    };
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        Helper.setStatusBarColor(this,false);
        setContentView(R.layout.onboardmobile);
        Constant.activity=this;
        Constant.context=this;
        context = this;
        // The language id must be loaded before setHeading, inIt and the adapter, because every
        // label lookup passes Constant.languageId.
        Constant.languageId=Helper.loadSavedPreferenceInteger("languageId",this);
        databaseHandler=Helper.getDataBaseHandlerObject(context);
        // Created before setHeading and inIt, which both apply this typeface.
        avenir = Typeface.createFromAsset(getAssets(), "Avenir-Book.otf");
        listViewTotalStudent = (ListView) findViewById(R.id.onboardmobilestatus);
        setHeading();
        inIt();
        // Passes 0 because showAllStudent is still null here; the list must be loaded before the
        // adapter is set, since getCount reads studentList.
        getAllStudent(0);
        showAllStudent = new ShowAllStudent(this);
        listViewTotalStudent.setAdapter(showAllStudent);
        // Registered last so a broadcast cannot call getAllStudent(1) before the adapter exists;
        // onDestroy unregisters it.
        Helper.registerAppReceiver(this, broadcastReceiverStudentCheckInCheckOut, "broadcastReceiverStudentCheckInCheckOut");
    }

    private void getAllStudent(int calledFrom)
    {
        // Only this line replaces the list; the counters are then recomputed from separate
        // database queries, not from the list itself.
        studentList=databaseHandler.getAllChildInfoOnBoard(Constant.ROUTE_ID);
        if (calledFrom!=0)
            showAllStudent.notifyDataSetChanged();
        setNumberStudent();

    }

    /**
     * On a pickup route, a stop that is not the school allows full check-in and check-out, and the
     * school stop allows check-out only.
     */
    protected void pickUpDate(int studentId,String pickUpTime,String studentName,String beaconId,String dropOffTime)
    {
        if (Helper.loadSavedPreferenceInteger("stopType",this)!=Constant.STOP_TYPE_SCHOOL)
        {
            studentCheckInCheckOutManually(studentId,pickUpTime,studentName,beaconId,dropOffTime);
        }
        else
            studentCheckOutManual(studentId,pickUpTime,studentName,beaconId,dropOffTime);
    }

    /**
     * The mirror of pickUpDate for drop-off routes: the school stop gets the full check-in and
     * check-out flow, and every other stop allows check-out only.
     */
    protected void dropOff(int studentId,String pickUpTime,String studentName,String beaconId,String dropOffTime)
    {
        if (Helper.loadSavedPreferenceInteger("stopType",this)==Constant.STOP_TYPE_SCHOOL)
        {
           studentCheckInCheckOutManually(studentId,pickUpTime,studentName,beaconId,dropOffTime);
        }
        else
            studentCheckOutManual(studentId,pickUpTime,studentName,beaconId,dropOffTime);

    }

    /**
     * Caches one row's views so recycled rows skip findViewById; the typeface is applied once
     * here, when the row is inflated.
     */
    private class MyViewHolderStudent
    {
        TextView kidName,kidGrade,kidCheckInTime,kidCheckOutTime,kidPickupTime,kidDropoffTime;
        LinearLayout frontBackground;
        RelativeLayout mainBackground;
        ImageView kidImage,checkInBy,manualCheckOutOnly;
        View topView,bottomView;

        public MyViewHolderStudent(View convertView) {
            kidName=(TextView)convertView.findViewById(R.id.kid_name_row);
            kidGrade=(TextView)convertView.findViewById(R.id.grade);
            kidCheckInTime=(TextView)convertView.findViewById(R.id.check_in_status_row);
            kidCheckOutTime=(TextView)convertView.findViewById(R.id.check_out_status_row);
            kidPickupTime=(TextView)convertView.findViewById(R.id.check_in_time_pickup_row);
            kidDropoffTime=(TextView)convertView.findViewById(R.id.check_out_time_dropoff_row);
            frontBackground=(LinearLayout)convertView.findViewById(R.id.kid_card_backgroud);
            mainBackground=(RelativeLayout) convertView.findViewById(R.id.main_background);
            kidImage=(ImageView)convertView.findViewById(R.id.kid_image);
            checkInBy=(ImageView)convertView.findViewById(R.id.checkinby);
            manualCheckOutOnly=(ImageView)convertView.findViewById(R.id.onlymanualcheckout);
            topView=convertView.findViewById(R.id.topview);
            bottomView=convertView.findViewById(R.id.bottomview);
            kidName.setTypeface(avenir);
            kidCheckInTime.setTypeface(avenir);
            kidCheckOutTime.setTypeface(avenir);
            kidPickupTime.setTypeface(avenir);
            kidDropoffTime.setTypeface(avenir);
            kidGrade.setTypeface(avenir);
        }
    }

    /**
     * Every row is bound from studentList by position alone, and getView resets every view it
     * changes on each call so a recycled row keeps nothing from an earlier student.
     */
    class ShowAllStudent extends BaseAdapter {
        private  Context ctx;
        private LayoutInflater mLayoutInflater;


        public ShowAllStudent(Context applicationContext) {
            super();
            ctx=applicationContext;
            mLayoutInflater=LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            return studentList.size();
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
        public View getView(final int position, View convertView, ViewGroup parent)
        {

            // A new row is inflated only when the list has no recycled view to offer; otherwise
            // the holder stored in the tag is reused.
            if (convertView==null)
            {
                convertView=mLayoutInflater.inflate(R.layout.studentrownew,parent,false);
                myViewHolderStudent=new MyViewHolderStudent(convertView);
                convertView.setTag(myViewHolderStudent);
            }
            else
                myViewHolderStudent=(MyViewHolderStudent) convertView.getTag();

            myViewHolderStudent.kidName.setText(studentList.get(position).getChildName());
            myViewHolderStudent.kidGrade.setText(databaseHandler.getTextForLabel(Constant.languageId,"grade") + " : "+studentList.get(position).getGrade());
            myViewHolderStudent.kidCheckInTime.setText(databaseHandler.getTextForLabel(Constant.languageId,"in"));
            myViewHolderStudent.kidCheckOutTime.setText(databaseHandler.getTextForLabel(Constant.languageId,"out"));
            // Set on every bind because a recycled row may come from any earlier state.
            myViewHolderStudent.bottomView.setVisibility(View.VISIBLE);
            myViewHolderStudent.topView.setVisibility(View.GONE);

            // Falls back to the avatar drawable both while loading and when the image URL fails to
            // load.
            Picasso.with(ctx)
                    .load(studentList.get(position).getImageUrl())
                    .placeholder(R.drawable.avatar)
                    .error(R.drawable.avatar)
                    .into(myViewHolderStudent.kidImage);

            // Listeners are set again on each bind so they capture this row's position, not the
            // position the recycled view had before.
            myViewHolderStudent.kidImage.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View view)
                {
                    // Shows the parent details of this row's child in a dialog; the list is copied
                    // into a List<Object> to match the type infoDialog takes.
                    List<ParentInfo> parentList=databaseHandler.getParentInfo(studentList.get(position).getChildId());
                    Helper helper =new Helper();
                    List<Object> parentListObject = new ArrayList<Object>(parentList);
                    helper.infoDialog(parentListObject,OnBoardMobile.this,OnBoardMobile.this,0);
                    return false;
                }
            });

            myViewHolderStudent.frontBackground.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Manual check-in and check-out are only offered while the saved speed is
                    // below the saved speedCheck threshold; otherwise the driver sees the stopbus
                    // message. For example, with speed "3.5" and speedCheck 5 the flow runs, and
                    // with speed "7.0" it does not.
                    if (Double.parseDouble(Helper.loadSavedPreferenceString("speed",ctx))<Double.valueOf(Helper.loadSavedPreferenceInteger("speedCheck",OnBoardMobile.this))){
                        int studentId=studentList.get(position).getChildId();
                        String beaconId=studentList.get(position).getBeaconId();
                        String pickUpTime=studentList.get(position).getCheckInTime();
                        String dropOffTime=studentList.get(position).getCheckOutTime();
                        String studentName=studentList.get(position).getChildName().replaceAll("\\s+$", "");
                        // These two fields are set before the flow starts because the dialog's yes
                        // handler reads them later, after this method has returned.
                        studentBoardingOnOffName = studentList.get(position).getChildName().replaceAll("\\s+$", "");
                        stopIdOfStudent = studentList.get(position).getStopId();
                        // The route type picks which stop type gets the full flow; see pickUpDate
                        // and dropOff.
                        if (Helper.loadSavedPreferenceString("routeType",ctx).equalsIgnoreCase(Constant.pickUpRoute))
                        {
                            pickUpDate(studentId, pickUpTime, studentName, beaconId,dropOffTime);
                        }
                        else
                            dropOff(studentId, pickUpTime, studentName, beaconId,dropOffTime);
                    }
                    else
                    Helper.showCustomAlertForInternet(ctx,databaseHandler.getTextForLabel(Constant.languageId,"stopbus"));
                    return false;
                }
            });

            myViewHolderStudent.manualCheckOutOnly.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the student between allTypeCheckOut and onlyManualCheckOut; any
                    // stored value other than allTypeCheckOut becomes allTypeCheckOut.
                    int checkPriorValue = studentList.get(position).getManual();
                    if (checkPriorValue == Constant.allTypeCheckOut)
                        databaseHandler.onlyManualCheckOutByStudentId(studentList.get(position).getChildId(),Constant.onlyManualCheckOut);
                    else
                        databaseHandler.onlyManualCheckOutByStudentId(studentList.get(position).getChildId(),Constant.allTypeCheckOut);
                    // Reloads and notifies so the icon set below is redrawn with the new value.
                    getAllStudent(1);
                }
            });

            if (studentList.get(position).getManual() == Constant.allTypeCheckOut)
                myViewHolderStudent.manualCheckOutOnly.setImageResource(R.drawable.checkedout);
            else
                myViewHolderStudent.manualCheckOutOnly.setImageResource(R.drawable.checkedin);

            // The hand icon shows only when the check-in mode matches manual check-in; otherwise
            // the icon is made INVISIBLE and still keeps its layout space.
            if (studentList.get(position).getModeId() == Integer.parseInt(Constant.manualCheckin))
            {
                myViewHolderStudent.checkInBy.setImageResource(R.drawable.hand);
                myViewHolderStudent.checkInBy.setVisibility(View.VISIBLE);
            }

            else
            {
                myViewHolderStudent.checkInBy.setVisibility(View.INVISIBLE);
            }

            // Three row states: checked in and not yet out shows the pickup time only; not checked
            // in but marked arrived is greyed with no times; every other case, including checked
            // out, uses the darker background.
            if (!studentList.get(position).getCheckInTime().equalsIgnoreCase(Constant.studentNotCheckedIn) && studentList.get(position).getCheckOutTime().equalsIgnoreCase(Constant.studentNotCheckedOut))
            {
                myViewHolderStudent.frontBackground.setBackgroundColor(Color.parseColor("#fc3600"));
                myViewHolderStudent.kidPickupTime.setText(Helper.convertDateInLocalFormat(studentList.get(position).getCheckInTime()));
                myViewHolderStudent.kidDropoffTime.setText("");
                myViewHolderStudent.kidCheckInTime.setVisibility(View.VISIBLE);
                myViewHolderStudent.kidCheckOutTime.setVisibility(View.INVISIBLE);
            }
            else if (studentList.get(position).getCheckInTime().equalsIgnoreCase(Constant.studentNotCheckedIn) && studentList.get(position).getStudentArrived()==1)
            {
            myViewHolderStudent.frontBackground.setBackgroundColor(Color.parseColor("#99666666"));
            setCheckInOutInvisible();
            }
            else
            {
                myViewHolderStudent.frontBackground.setBackgroundColor(Color.parseColor("#99333333"));
                // The last branch covers two cases: checked out, which shows both times, and
                // neither checked in nor arrived, which shows no times.
                if (!studentList.get(position).getCheckOutTime().equalsIgnoreCase(Constant.studentNotCheckedOut))
                {
                    myViewHolderStudent.kidPickupTime.setText(Helper.convertDateInLocalFormat(studentList.get(position).getCheckInTime()));
                    myViewHolderStudent.kidDropoffTime.setText(Helper.convertDateInLocalFormat(studentList.get(position).getCheckOutTime()));
                    myViewHolderStudent.kidCheckInTime.setVisibility(View.VISIBLE);
                    myViewHolderStudent.kidCheckOutTime.setVisibility(View.VISIBLE);
                }
                else
                {
                    setCheckInOutInvisible();
                }

            }
            return  convertView;
        }
    }

    /**
     * Acts on the holder field, not on a parameter, so it clears the row that getView just bound.
     */
    private void setCheckInOutInvisible()
    {
        myViewHolderStudent.kidPickupTime.setText("");
        myViewHolderStudent.kidDropoffTime.setText("");
        myViewHolderStudent.kidCheckInTime.setVisibility(View.INVISIBLE);
        myViewHolderStudent.kidCheckOutTime.setVisibility(View.INVISIBLE);
    }

    /**
     * Picks the next step from the stored times: no pickup time means check in, a pickup time
     * without a drop-off time means check out, and both times present shows the
     * already_off_boarded message.
     */
    private void studentCheckInCheckOutManually(int studentId,String pickUpTime,String studentName,String beaconId,String dropOffTime)
    {
        if (pickUpTime.equalsIgnoreCase(Constant.studentNotCheckedIn))
        {
            String text=databaseHandler.getTextForLabel(Constant.languageId,"boardingTheBus");
            // The label text has a @studentName placeholder, which is replaced with the trimmed
            // name.
            text= text.replaceAll("@studentName",studentName);
            confirmationForCheckInCheckOut(studentId,beaconId, "checkIn",text);
        }
        else if (dropOffTime.equalsIgnoreCase(Constant.studentNotCheckedOut))
        {
            String text=databaseHandler.getTextForLabel(Constant.languageId,"offBoardingFromBus");
            text= text.replaceAll("@studentName",studentName);
            confirmationForCheckInCheckOut(studentId,beaconId, "checkOut",text);
        }
        else
        {
            Helper.showCustomAlertForInternet(this,databaseHandler.getTextForLabel(Constant.languageId,"already_off_boarded"));
        }
    }

    /**
     * Used where only check-out is allowed: it goes ahead only when the student is checked in and
     * not yet checked out, and every other case shows the offboarded_or_not_boarded message.
     */
    private void studentCheckOutManual(int studentId,String pickUpTime,String studentName,String beaconId,String dropOffTime)
    {
        if (!pickUpTime.equalsIgnoreCase(Constant.studentNotCheckedIn)&& dropOffTime.equalsIgnoreCase(Constant.studentNotCheckedOut))
        {
            String text=databaseHandler.getTextForLabel(Constant.languageId,"offBoardingFromBus");
            text= text.replaceAll("@studentName",studentName);
            confirmationForCheckInCheckOut(studentId,beaconId, "checkOut",text);
        }
        else
        {
            Helper.showCustomAlertForInternet(this,databaseHandler.getTextForLabel(Constant.languageId,"offboarded_or_not_boarded"));
        }
    }

    /**
     * type is either "checkIn" or "checkOut" and decides what the yes button writes; text is the
     * message already built by the caller.
     */
    public void confirmationForCheckInCheckOut(final int studentId, final String beaconId, final String type, String text)
    {
        // Dismissing first keeps only one confirmation open when the driver long-presses a second
        // card quickly.
        if(dialogPreview!=null)
        {
            dialogPreview.dismiss();
        }
        dialogPreview= new Dialog(this,R.style.DialogSlideAnim_from_down);
        dialogPreview.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPreview.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialogPreview.setContentView(R.layout.confirmationdialog);

        // Copies the window's own attributes and changes only the size and dim; they are applied
        // after show() below.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialogPreview.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.dimAmount=0.8f;
        // Not cancelable, so the dialog closes only through the yes or no buttons.
        dialogPreview.setCancelable(false);

        TextView headerText = (TextView) dialogPreview.findViewById(R.id.header_content);
        RelativeLayout yes = (RelativeLayout) dialogPreview.findViewById(R.id.delete_layout);
        RelativeLayout no = (RelativeLayout) dialogPreview.findViewById(R.id.cancel_layout);
        TextView deleteText = (TextView) dialogPreview.findViewById(R.id.delete_text);
        TextView cancelText = (TextView) dialogPreview.findViewById(R.id.cancel_text);
        headerText.setTextSize(18);
        headerText.setText(text);
        deleteText.setText(databaseHandler.getTextForLabel(Constant.languageId,"yes"));
        cancelText.setText(databaseHandler.getTextForLabel(Constant.languageId,"no"));

        headerText.setTypeface(avenir);
        cancelText.setTypeface(avenir);
        deleteText.setTypeface(avenir);

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPreview.dismiss();
            }
        });

        yes.setOnClickListener(new  View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                // Each write stores the location from the last upload; when it is null nothing is
                // written and the location message shows.
                Location location =Helper.checkNullLocation(PushLocation.lastUploadedLocation,OnBoardMobile.this);
                if (type.equalsIgnoreCase("checkIn"))
                {
                    if (location!=null)
                    {
                        // Stores the local time as the pickup time, tags the mode as manual
                        // check-in, stores the coordinates as strings, then reloads the list and
                        // calls the check-in service.
                        databaseHandler.upDatePickUpTimeByStudentId(studentId,beaconId,Helper.localTimeSave(), Integer.valueOf(Constant.manualCheckin), String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()),Constant.checkIn);
                        getAllStudent(1);
                        Helper.callCheckInService(OnBoardMobile.this);
                    }

                    else
                        Helper.showCustomAlertForInternet(OnBoardMobile.this,databaseHandler.getTextForLabel(Constant.languageId,"location"));
                }

                else
                {
                    if (location!=null)
                    {
                        // On a pickup route the school stop checks out at once, and any other stop
                        // needs the second confirmation from ConfirmationInCaseDifferentStop.
                        if (Helper.loadSavedPreferenceString("routeType",OnBoardMobile.this).equalsIgnoreCase(Constant.pickUpRoute))
                        {
                            if (Helper.loadSavedPreferenceInteger("stopType",OnBoardMobile.this)==Constant.STOP_TYPE_SCHOOL)
                            {
                                checkOut(studentId, beaconId, location);
                            }

                            else
                            {
                                // The second dialog is a separate field, so dismissing
                                // dialogPreview here leaves it on screen.
                                ConfirmationInCaseDifferentStop(studentId,beaconId,stopIdOfStudent);
                                dialogPreview.dismiss();
                            }
                        }
                        else
                        {
                           // On a drop-off route, check-out happens at once only when the saved
                           // current stopId matches the student's stop; a different stop needs a
                           // second confirmation.
                           if (Helper.loadSavedPreferenceInteger("stopId",OnBoardMobile.this)==stopIdOfStudent)
                           {
                             checkOut(studentId,beaconId,location);
                           }
                            else
                           {
                               ConfirmationInCaseDifferentStop(studentId,beaconId,stopIdOfStudent);
                               dialogPreview.dismiss();
                           }
                        }

                    }
                    else
                        Helper.showCustomAlertForInternet(OnBoardMobile.this,databaseHandler.getTextForLabel(Constant.languageId,"location"));
                }
                // Runs after every branch, so this dialog always closes once yes is tapped, even
                // when a location error was shown.
                dialogPreview.dismiss();
            }
        });

        dialogPreview.show();
        dialogPreview.getWindow().setAttributes(lp);
    }

    /**
     * Second confirmation, shown when the student is being checked out away from their own stop;
     * yes does the same check-out as the first dialog.
     */
    private void ConfirmationInCaseDifferentStop(final int studentId, final String beaconId,final int stopId)
    {
        // Unlike confirmationForCheckInCheckOut, this does not dismiss an earlier dialogPreviewNew
        // before replacing the field.
        dialogPreviewNew= new Dialog(this,R.style.DialogSlideAnim_from_down);
        dialogPreviewNew.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPreviewNew.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialogPreviewNew.setContentView(R.layout.confirmationdialog);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialogPreviewNew.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.dimAmount=0.8f;
        dialogPreviewNew.setCancelable(false);

        TextView headerText = (TextView) dialogPreviewNew.findViewById(R.id.header_content);
        RelativeLayout yes = (RelativeLayout) dialogPreviewNew.findViewById(R.id.delete_layout);
        RelativeLayout no = (RelativeLayout) dialogPreviewNew.findViewById(R.id.cancel_layout);
        TextView deleteText = (TextView) dialogPreviewNew.findViewById(R.id.delete_text);
        TextView cancelText = (TextView) dialogPreviewNew.findViewById(R.id.cancel_text);
        headerText.setTextSize(18);

        // The message comes from Helper.getTextForDropOff, built from the name saved at long-press
        // time and the student's stopId.
        headerText.setText(Helper.getTextForDropOff(this,studentBoardingOnOffName,stopId));
        deleteText.setText(databaseHandler.getTextForLabel(Constant.languageId,"yes"));
        cancelText.setText(databaseHandler.getTextForLabel(Constant.languageId,"no"));
        headerText.setTypeface(avenir);
        cancelText.setTypeface(avenir);
        deleteText.setTypeface(avenir);

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPreviewNew.dismiss();
            }
        });

        yes.setOnClickListener(new  View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                // Location is read again at tap time, not taken from the first dialog, so it
                // reflects the latest uploaded position.
                Location location =Helper.checkNullLocation(PushLocation.lastUploadedLocation,OnBoardMobile.this);
                if (location!=null)
                    checkOut(studentId, beaconId,location);
                else
                    Helper.showCustomAlertForInternet(OnBoardMobile.this,databaseHandler.getTextForLabel(Constant.languageId,"location"));
                dialogPreviewNew.dismiss();
            }
        });

        dialogPreviewNew.show();
        dialogPreviewNew.getWindow().setAttributes(lp);
    }

/**
 * Writes the drop-off time, the manual mode and the coordinates, then reloads the list and
 * counters and calls the check-in service, the same sequence as a check-in.
 */
protected void checkOut(int studentId, String beaconId, Location location)
{
    if (location!=null)
    {
        databaseHandler.upDateDropOffTimeManualByStudentId(studentId,beaconId, Helper.localTimeSave(), Integer.valueOf(Constant.manualCheckin), String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()),Constant.checkOut);
        getAllStudent(1);
        Helper.callCheckInService(OnBoardMobile.this);
    }

    else
        Helper.showCustomAlertForInternet(OnBoardMobile.this,databaseHandler.getTextForLabel(Constant.languageId,"location"));
}

    private void setHeading()
    {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        // Top padding equal to the status bar height keeps the toolbar content below the status
        // bar.
        mToolbar.setPadding(0, Helper.getStatusBarHeight(this),0,0);
        setSupportActionBar(mToolbar);
        ActionBar mActionBar=getSupportActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#80000000")));

        // Replaces the default title with the kid_header custom view; the back arrow, name and
        // version all come from that layout.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View mCustomView = LayoutInflater.from(this).inflate(R.layout.kid_header, null);
        getSupportActionBar().setCustomView(mCustomView);
        mActionBar.setCustomView(mCustomView);
        back=(TextView)mCustomView.findViewById(R.id.back);
        back.setCompoundDrawablesWithIntrinsicBounds(R.drawable.backroute, 0, 0, 0);

        TextView schoolName = (TextView) mCustomView.findViewById(R.id.company_name);
        TextView version = (TextView) mCustomView.findViewById(R.id.version);
        RelativeLayout onBoardHeader=(RelativeLayout)mCustomView.findViewById(R.id.onBoardHeader);

        version.setTypeface(avenir);
        // Tablets get a translucent dark header with white version text, and phones get a light
        // header with grey text.
        if (Helper.isTablet(this))
        {
            onBoardHeader.setBackgroundColor(Color.parseColor("#80000000"));
            version.setTextColor(Color.parseColor("#ffffff"));
        }
        else
        {
            onBoardHeader.setBackgroundColor(Color.parseColor("#fafafa"));
            version.setTextColor(Color.parseColor("#888888"));
        }

        version.setText(Helper.replaceAppVersion(this));
        String heading = "<font color=#fc3600><i>ez</i></font> <font color=#fc3600> enRoute</font>";
        schoolName.setText(Html.fromHtml(heading));
        schoolName.setVisibility(View.VISIBLE);
        schoolName.setTypeface(avenir);
        Toolbar parent =(Toolbar) mCustomView.getParent();
        // Clears the toolbar's content insets so the custom header starts at the left edge.
        parent.setContentInsetsAbsolute(0,0);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the last entry from the shared open-activity list before finishing, the
                // same step onBackPressed performs for the system back button.
                Constant.opendActivity.remove(Constant.opendActivity.size()-1);
                finish();
            }
        });
    }
    /**
     * Needs databaseHandler, languageId and avenir set first; it sets the total once here, since
     * setNumberStudent updates only the other three numbers.
     */
    public void inIt()
    {
        totalText = (TextView)findViewById(R.id.texttotal);
        totalNumber = (TextView)findViewById(R.id.totalstudent);
        checkedInText = (TextView)findViewById(R.id.text_checked);
        checkedNumber = (TextView)findViewById(R.id.checked_student);
        checkedOutText = (TextView)findViewById(R.id.text_checked_out);
        checkedOutNumber = (TextView)findViewById(R.id.checked_student_out);
        remainingText = (TextView)findViewById(R.id.text_unchecked);
        remainingNumber = (TextView)findViewById(R.id.unchecked_student);
        totalText.setText(databaseHandler.getTextForLabel(Constant.languageId,"total"));
        checkedInText.setText(databaseHandler.getTextForLabel(Constant.languageId,"checkedIn"));
        checkedOutText.setText(databaseHandler.getTextForLabel(Constant.languageId,"checkedOut"));
        remainingText.setText(databaseHandler.getTextForLabel(Constant.languageId,"remaining"));
        totalText.setTypeface(avenir);
        totalNumber.setTypeface(avenir);
        checkedInText.setTypeface(avenir);
        checkedNumber.setTypeface(avenir);
        checkedOutText.setTypeface(avenir);
        checkedOutNumber.setTypeface(avenir);
        remainingText.setTypeface(avenir);
        remainingNumber.setTypeface(avenir);
        // The total counts every child on the route from getAllChildInfo, not only the rows shown
        // from getAllChildInfoOnBoard.
        totalNumber.setText(""+databaseHandler.getAllChildInfo(Constant.ROUTE_ID).size());
    }

    /**
     * Recomputes the counters from the database on each reload. Remaining is total minus checked
     * in; for example, 20 students with 5 checked in shows 15.
     */
    public void setNumberStudent()
    {
        int checkedIn=databaseHandler.getAllStudentDetected(Constant.ROUTE_ID);
        int checkedOut=databaseHandler.getAllStudentCheckedOut(Constant.ROUTE_ID);
        int total=databaseHandler.getAllChildInfo(Constant.ROUTE_ID).size();

        checkedNumber.setText(""+checkedIn);
        checkedOutNumber.setText(""+checkedOut);
        remainingNumber.setText(""+(total-checkedIn));
    }

    protected void onResume()
    {
        super.onResume();
        Constant.activity=this;
       // Records this screen in preferences while it is in the foreground; onStop sets it back to
       // "default".
       Helper.savePreferenceString("openActivity","OnBoardMobile",this);
        // The first resume adds an entry; the back button and onBackPressed() remove it.
        if (!Constant.opendActivity.contains(this)) {
            Constant.opendActivity.add(this);
        }
    }

    protected  void onStop()
    {
        super.onStop();
        Helper.savePreferenceString("openActivity","default",this);
    }

    protected void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver cannot call back into a
        // destroyed activity.
        unregisterReceiver(broadcastReceiverStudentCheckInCheckOut);
    }

    public void onBackPressed()
    {
        super.onBackPressed();
        // Runs after super.onBackPressed and removes the last entry of the open-activity list,
        // which onResume added.
        Constant.opendActivity.remove(Constant.opendActivity.size() - 1);
    }
}
