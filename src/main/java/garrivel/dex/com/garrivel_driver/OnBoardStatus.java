/*
 * This activity shows the route's stops in one list and the students for the chosen stop in a
 * second list, and lets the driver record boarding and off-boarding by hand. onCreate loads the
 * stops and the on-board students from the DatabaseHandler for Constant.ROUTE_ID, binds both
 * adapters and fills the count header. Tapping a stop sets selectedStop and reloads studentList
 * through getStudentAsPerStop and showStudentStopBy. Both adapters read these lists directly as
 * shared fields. A long press on a student card works only below the saved speed limit; it passes
 * through pickUpDate or dropOff to a confirmation dialog whose "yes" writes the time and location,
 * announces the name through KidStop and refreshes the lists and counts.
 */
package garrivel.dex.com.garrivel_driver;

import Model.ChildInfo;
import Model.ParentInfo;
import Model.StopServer;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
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

public class OnBoardStatus extends AppCompatActivity {
	Typeface avenir;
	ListView stopListview;
	ListView studentListview;

	/**
	 * Holder of the stop row that StopBoardAdapter.getView bound most recently; it is reassigned
	 * on every bind.
	 */
	MyViewHolder mViewHolder;

	/**
	 * True only between onResume and onPause, so other code can tell whether this screen is in the
	 * foreground.
	 */
	public static boolean isOnBoardStatus = false;
	DatabaseHandler databaseHandler;
	// List.
	List<StopServer> stopList = null;
	/**
	 * Replaced as a whole by showStudentStopBy. StudentBoardAdapter reads this field on every
	 * getCount and getView call, so swapping the reference and notifying the adapter is enough to
	 * redraw the list.
	 */
	List<ChildInfo> studentList = null;
	/**
	 * Index into stopList, not a stop id. The starting value 0 highlights the first stop.
	 * Check-in, check-out and the manual toggle reload this index so the current stop stays shown.
	 */
	int selectedStop = 0;

	/**
	 * Holder of the student row being bound. getView sets it first, and setCheckInOutInvisible
	 * writes into it, so it is only meaningful during a getView call.
	 */
	MyViewHolderStudent myViewHolderStudent;

	TextView onBoard;
	TextView totalNumber;
	TextView checkedNumber;
	TextView checkedOutNumber;
	TextView remainingNumber;
	TextView totalText;
	TextView checkedInText;
	TextView checkedOutText;
	TextView remainingText;

	/**
	 * checkOut's location alert uses this static field instead of the activity instance.
	 */
	public static Context context;
	StudentBoardAdapter studentBoardAdapter;
	/**
	 * Kept in a field so a new confirmation can dismiss any earlier one before replacing it.
	 */
	Dialog dialogPreview = null;
	/**
	 * A separate field from dialogPreview, so dismissing the first dialog after opening this one
	 * leaves this one on screen.
	 */
	Dialog dialogPreviewNew;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView, so the status bar colour is already set when the layout
		// appears.
		Helper.setStatusBarColor(OnBoardStatus.this, false);

		setContentView(R.layout.onboard);

		// Must come before every getTextForLabel call, because setHeading, inIt and the adapters
		// all read Constant.languageId.
		Constant.languageId = Helper.loadSavedPreferenceInteger("languageId",this);
		
		databaseHandler = Helper.getDataBaseHandlerObject(this);
		
		stopList = databaseHandler.getAllStop(Constant.ROUTE_ID);
		// The starting student list uses the same query as the depot case in showStudentStopBy, so
		// before any tap the list matches a depot stop.
		studentList = databaseHandler.getAllChildInfoOnBoard(Constant.ROUTE_ID);
		// Loaded before setHeading and before any view holder is built, since all of them apply
		// this typeface.
		avenir = Typeface.createFromAsset(getAssets(), "Avenir-Book.otf");

		stopListview = (ListView) findViewById(R.id.stoplistonboarded);
		studentListview = (ListView) findViewById(R.id.studentlistonboarded);
		// setHeading assigns onBoard, so it must run before the click listener below is attached
		// to it.
		setHeading();

		StopBoardAdapter stopBoardAdapter = new StopBoardAdapter(this);
		stopListview.setAdapter(stopBoardAdapter);
		
		studentBoardAdapter = new StudentBoardAdapter(this);
		studentListview.setAdapter(studentBoardAdapter);

		onBoard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			    // Pops the last entry of the shared open-activity list and then finishes, the same
			    // bookkeeping onBackPressed does.
			    Constant.opendActivity.remove(Constant.opendActivity.size()-1);
				finish();
			}
		});
		// inIt finds the count views that setNumberStudent writes to, so it must run first.
		inIt();
		setNumberStudent();
	}

	public void setHeading() {
		// kid Heading
		
		Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_bar);
		// Pads the toolbar by the status bar height so the header sits below the status bar.
		mToolbar.setPadding(0, Helper.getStatusBarHeight(OnBoardStatus.this),0, 0);
		setSupportActionBar(mToolbar);
		ActionBar mActionBar = getSupportActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setHomeButtonEnabled(true);
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#80000000")));
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		LayoutInflater mInflater = LayoutInflater.from(this);
		View mCustomView = mInflater.inflate(R.layout.kid_header, null);
		getSupportActionBar().setCustomView(mCustomView);
		mActionBar.setCustomView(mCustomView);
		// The "back" label in the custom header serves as this screen's back control. Its listener
		// is attached in onCreate.
		onBoard = (TextView) mCustomView.findViewById(R.id.back);
		onBoard.setText(databaseHandler.getTextForLabel(Constant.languageId,"back"));
		onBoard.setCompoundDrawablesWithIntrinsicBounds(R.drawable.backroute, 0, 0, 0);
		TextView schoolName = (TextView) mCustomView
				.findViewById(R.id.company_name);
		TextView version = (TextView) mCustomView.findViewById(R.id.version);

		// Change font type
		version.setTypeface(avenir);
		version.setText(Helper.replaceAppVersion(this));
		//Display garriVel logo
		String heading = "<font color=#fc3600><i>ez</i></font> <font color=#fc3600> enRoute</font>";
		schoolName.setText(Html.fromHtml(heading));
		schoolName.setVisibility(View.VISIBLE);
		schoolName.setTypeface(avenir);
		// The custom view's parent is the Toolbar set as action bar. Zero insets let the header
		// use the full width.
		Toolbar parent = (Toolbar) mCustomView.getParent();
		parent.setContentInsetsAbsolute(0, 0);
	}
	
	/**
	 * position indexes stopList, and stopType picks the query. A depot stop loads every on-board
	 * student. A school stop loads the students of that stop's school id. Any other type loads
	 * students assigned to that stop id. For example, tapping index 3 with an ordinary stop type
	 * calls getAllChildInfoByStop(ROUTE_ID, stopList.get(3).getStopId()).
	 */
	public void showStudentStopBy(int position,int stopType) {
		studentList = null;
		if (stopType == Constant.STOP_TYPE_DEPO) {
			studentList = databaseHandler.getAllChildInfoOnBoard(Constant.ROUTE_ID);
		} else if (stopType == Constant.STOP_TYPE_SCHOOL) {
			System.out.println("school Id"+stopList.get(position).getStopSchoolId()+" routeId: "+Constant.ROUTE_ID);
			studentList = databaseHandler.getStudentOnBasisOfSchool(Constant.ROUTE_ID,stopList.get(position).getStopSchoolId());
		} else {
			System.out.println("stopId "+stopList.get(position).getStopId()+" routeId: "+Constant.ROUTE_ID);
		studentList = databaseHandler.getAllChildInfoByStop(Constant.ROUTE_ID,stopList.get(position).getStopId());
		}
		// Re-sets the adapter and notifies it so the new list is drawn. setNumberStudent then
		// recomputes the route-wide totals, which do not depend on the chosen stop.
		studentListview.setAdapter(studentBoardAdapter);
		studentBoardAdapter.notifyDataSetChanged();
		setNumberStudent();
	}

	/**
	 * Binds studentList rows. Each click handler captures its row position and reads studentList
	 * again when it fires.
	 */
	public class StudentBoardAdapter extends BaseAdapter {

		private LayoutInflater mLayoutInflater;
		private Context ctx;

		public StudentBoardAdapter(Context context) {
			ctx = context;
			mLayoutInflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			return studentList.size();
		}

		@Override
		public Object getItem(int i) {
			// getItem returns null and getItemId returns 0, so rows are known only by position.
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) {
			// Recycled rows bring their holder back through the view tag, so findViewById runs
			// once per inflated row.
			if (view == null) {
				view = mLayoutInflater.inflate(R.layout.studentrownew, viewGroup,false);
				myViewHolderStudent = new MyViewHolderStudent(view);
				view.setTag(myViewHolderStudent);
			} else {
				myViewHolderStudent = (MyViewHolderStudent) view.getTag();
			}

			// Every label, colour and visibility is set again on each bind, because a recycled row
			// still holds the previous student's state.
			myViewHolderStudent.kidName.setText(studentList.get(position)
					.getChildName());
			myViewHolderStudent.kidGrade.setText(databaseHandler.getTextForLabel(Constant.languageId,"grade")+" : "+studentList.get(position).getGrade());
			myViewHolderStudent.kidCheckInTime.setText(databaseHandler.getTextForLabel(Constant.languageId,"in"));
			myViewHolderStudent.kidCheckOutTime.setText(databaseHandler.getTextForLabel(Constant.languageId,"out"));
			myViewHolderStudent.bottomView.setVisibility(View.GONE);
			myViewHolderStudent.topView.setVisibility(View.GONE);
			Picasso
			.with(ctx)
			.load(studentList.get(position).getImageUrl())
			.placeholder(R.drawable.avatar)
			.error(R.drawable.avatar)
			.into(myViewHolderStudent.kidImage);
			
			// Long-pressing the photo loads the child's parents and passes them, copied into a
			// List<Object>, to Helper.infoDialog.
			myViewHolderStudent.kidImage.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					List<ParentInfo> parentList = databaseHandler.getParentInfo(studentList.get(position).getChildId());
					Helper helper = new Helper();
					List<Object> parentListObject = new ArrayList<Object>(parentList);
					helper.infoDialog(parentListObject, OnBoardStatus.this, OnBoardStatus.this,0);
					return false;
				}
			});
			
			myViewHolderStudent.frontBackground
					.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							// Manual boarding is allowed only while the saved "speed" string,
							// parsed as a double, is below the integer "speedCheck" preference.
							// For example, speed "12.5" against speedCheck 10 gives 12.5 < 10
							// false, so the "stopbus" alert is shown instead.
							if (Double.parseDouble(Helper.loadSavedPreferenceString("speed",ctx)) < Double.valueOf(Helper.loadSavedPreferenceInteger("speedCheck",OnBoardStatus.this))) {
								int studentId = studentList.get(position)
										.getChildId();
								String beaconId = studentList.get(position)
										.getBeaconId();
								String pickUpTime = studentList.get(position).getCheckInTime();
								String dropOffTime = studentList.get(position).getCheckOutTime();
								String studentName = studentList.get(position).getChildName().replaceAll("\\s+$", "");
								// Stored in fields because ConfirmationInCaseDifferentStop and the
								// drop-off stop check read the name and stop id later, not from
								// arguments.
								studentBoardingOnOffName = studentList.get(position).getChildName().replaceAll("\\s+$", "");
								stopIdOfStudent = studentList.get(position).getStopId();
								// The saved routeType chooses the pickup flow or the drop-off
								// flow. Each flow decides between a full check-in/check-out choice
								// and a check-out only.
								if (Helper.loadSavedPreferenceString(
										"routeType", ctx).equalsIgnoreCase(
										Constant.pickUpRoute)) {
									pickUpDate(studentId, pickUpTime, studentName,beaconId, dropOffTime);
								} else {
									dropOff(studentId, pickUpTime, studentName,beaconId, dropOffTime);
								}
							}else{
								// speed is greater than the set range
								Helper.showCustomAlertForInternet(ctx, databaseHandler.getTextForLabel(Constant.languageId,"stopbus"));
							}
							// Returning false leaves the long press unconsumed.
							return false;
						}
					});

			myViewHolderStudent.manualCheckOutOnly
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {

							// Toggles the student's manual flag between allTypeCheckOut and
							// onlyManualCheckOut. It then reloads the selected stop so the icon is
							// redrawn from the stored value.
							int checkpriorvalue = studentList.get(position)
									.getManual();
							if (checkpriorvalue == Constant.allTypeCheckOut) {
								databaseHandler.onlyManualCheckOutByStudentId(
										studentList.get(position).getChildId(),
										Constant.onlyManualCheckOut);
							} else {
								databaseHandler.onlyManualCheckOutByStudentId(
										studentList.get(position).getChildId(),
										Constant.allTypeCheckOut);
							}
							getStudentAsPerStop(selectedStop);

						}
					});

			if (studentList.get(position).getManual() == Constant.allTypeCheckOut) {
				myViewHolderStudent.manualCheckOutOnly
						.setImageResource(R.drawable.checkedout);
			} else {
				myViewHolderStudent.manualCheckOutOnly
						.setImageResource(R.drawable.checkedin);
			}

			// The hand icon marks a manual check-in. INVISIBLE instead of GONE keeps the row
			// layout the same width.
			if (studentList.get(position).getModeId() == Integer
					.parseInt(Constant.manualCheckin)) {
				myViewHolderStudent.checkInBy.setImageResource(R.drawable.hand);
				myViewHolderStudent.checkInBy.setVisibility(View.VISIBLE);
			} else {
				myViewHolderStudent.checkInBy.setVisibility(View.INVISIBLE);
			}
			// Three card states. Checked in but not out uses the highlight colour and shows only
			// the in time. Not checked in with studentArrived == 1 uses the lighter grey with no
			// times. Every other case uses the dark grey and shows both times only if a check-out
			// time exists.
			if (!studentList.get(position).getCheckInTime().equalsIgnoreCase(Constant.studentNotCheckedIn) 
					&& studentList.get(position).getCheckOutTime().equalsIgnoreCase(Constant.studentNotCheckedOut)) {
				myViewHolderStudent.frontBackground.setBackgroundColor(Color.parseColor("#fc3600"));
				myViewHolderStudent.kidPickupTime.setText(Helper.convertDateInLocalFormat(studentList.get(position).getCheckInTime()));
				myViewHolderStudent.kidDropoffTime.setText("");
				myViewHolderStudent.kidCheckInTime.setVisibility(View.VISIBLE);
				myViewHolderStudent.kidCheckOutTime.setVisibility(View.INVISIBLE);	
				
			}else if (studentList.get(position).getCheckInTime().equalsIgnoreCase(Constant.studentNotCheckedIn) 
					&& studentList.get(position).getStudentArrived() == 1) {
				myViewHolderStudent.frontBackground.setBackgroundColor(Color.parseColor("#99666666"));
				// setCheckInOutInvisible writes to myViewHolderStudent, which was set to this
				// row's holder at the top of getView.
				setCheckInOutInvisible();
			}else{
				myViewHolderStudent.frontBackground.setBackgroundColor(Color.parseColor("#99333333"));
				// This branch also covers students not checked in whose studentArrived is not 1.
				// Their check-out time is still the not-checked-out marker, so they show no times.
				if (!studentList.get(position).getCheckOutTime().equalsIgnoreCase(Constant.studentNotCheckedOut)) {
					System.out.println("Time : in "+ studentList.get(position).getCheckInTime() + " id: "+studentList.get(position).getChildId());
					System.out.println("Time : out "+ studentList.get(position).getCheckOutTime() + " id: "+studentList.get(position).getChildId());
					myViewHolderStudent.kidPickupTime.setText(Helper.convertDateInLocalFormat(studentList.get(position).getCheckInTime()));
					myViewHolderStudent.kidDropoffTime.setText(Helper.convertDateInLocalFormat(studentList.get(position).getCheckOutTime()));
					myViewHolderStudent.kidCheckInTime.setVisibility(View.VISIBLE);
					myViewHolderStudent.kidCheckOutTime.setVisibility(View.VISIBLE);
				}else{
					setCheckInOutInvisible();
				}
			}
			return view;
		}
	}
	/**
	 * type "checkIn" records boarding, and any other value is handled as a check-out. text becomes
	 * the dialog header.
	 */
	public void confirmationForCheckInCheckOut(final int studentId,final String beaconId,final String type,String text) {
		// Closes any earlier confirmation so only one is on screen before the field is replaced.
		if (dialogPreview != null) {
			dialogPreview.dismiss();
		}
		dialogPreview = new Dialog(this,
				R.style.DialogSlideAnim_from_down);
		dialogPreview.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialogPreview.getWindow().setBackgroundDrawable(
				new ColorDrawable(0));

		dialogPreview.setContentView(R.layout.confirmationdialog);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialogPreview.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.dimAmount = 0.8f;
		// Not cancelable, so only the yes or no buttons close the dialog.
		dialogPreview.setCancelable(false);
		TextView headerText = (TextView) dialogPreview
				.findViewById(R.id.header_content);
		RelativeLayout yes = (RelativeLayout) dialogPreview
				.findViewById(R.id.delete_layout);
		RelativeLayout no = (RelativeLayout) dialogPreview
				.findViewById(R.id.cancel_layout);

		TextView deleteText = (TextView) dialogPreview
				.findViewById(R.id.delete_text);
		TextView cancelText = (TextView) dialogPreview
				.findViewById(R.id.cancel_text);
		headerText.setTextSize(30f);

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
		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When no location is available, nothing is written and only the "location" alert
				// appears.
				Location location = Helper.checkNullLocation(PushLocation.lastUploadedLocation, OnBoardStatus.this);
				if (type.equalsIgnoreCase("checkIn")) {
					if (location != null) {
						// Records the local time, the manual mode id and the coordinates. It then
						// announces the name through KidStop.context, which must be a live KidStop
						// for the cast to work.
						databaseHandler.upDatePickUpTimeByStudentId(studentId,beaconId,Helper.localTimeSave(),Integer.valueOf(Constant.manualCheckin),
						String.valueOf(location.getLatitude()),	String.valueOf(location.getLongitude()), Constant.checkIn);
					((KidStop)KidStop.context).speakWords(databaseHandler.getName(studentId)+" boarded");
					getStudentAsPerStop(selectedStop);
					Helper.callCheckInService(OnBoardStatus.this);
					}else{
						Helper.showCustomAlertForInternet(OnBoardStatus.this, databaseHandler.getTextForLabel(Constant.languageId,"location"));
					}
				} else {
					if (location != null) {
						// Check-out rules. On a pickup route, the current stop must be a school
						// stop; on a drop-off route, the saved stopId must equal the student's
						// stop. Otherwise a second dialog asks to confirm drop-off at a different
						// stop.
						if (Helper.loadSavedPreferenceString("routeType", OnBoardStatus.this).equalsIgnoreCase(Constant.pickUpRoute)) {
							if (Helper.loadSavedPreferenceInteger("stopType", OnBoardStatus.this) == Constant.STOP_TYPE_SCHOOL) {
								checkOut(studentId,beaconId,location);
							} else {
								ConfirmationInCaseDifferentStop(studentId,beaconId, stopIdOfStudent);
								// The second dialog is held in dialogPreviewNew, so dismissing
								// dialogPreview here leaves it showing.
								dialogPreview.dismiss();
							}
						} else {
							if (Helper.loadSavedPreferenceInteger("stopId", OnBoardStatus.this) == stopIdOfStudent) {
								checkOut(studentId,beaconId,location);
							} else {
								ConfirmationInCaseDifferentStop(studentId,beaconId, stopIdOfStudent);
								dialogPreview.dismiss();
							}
						}
					}else{
						Helper.showCustomAlertForInternet(OnBoardStatus.this, databaseHandler.getTextForLabel(Constant.languageId,"location"));
					}
				}
				// Closes the dialog in every branch, including after a location alert.
				dialogPreview.dismiss();
			}
		});

		dialogPreview.show();

		// Size and dim amount are applied once the dialog has been shown and its window is in use.
		dialogPreview.getWindow().setAttributes(lp);

	}

	/**
	 * Binds stopList rows, shows a per-stop student count and highlights the row at selectedStop.
	 */
	class StopBoardAdapter extends BaseAdapter {

		private LayoutInflater mLayoutInflater;
		private Context ctx;

		public StopBoardAdapter(Context context) {
			ctx = context;
			mLayoutInflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			return stopList.size();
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
		public View getView(final int position, View view, ViewGroup viewGroup) {
			if (view == null) {
				view = mLayoutInflater.inflate(R.layout.stop_row, viewGroup,false);
				mViewHolder = new MyViewHolder(view);
				view.setTag(mViewHolder);
			} else {
				mViewHolder = (MyViewHolder) view.getTag();
			}

			// Runs on every row bind. It stores "view"="list" and switches KidStop's static
			// layouts to the student list with the map button label, so those KidStop views must
			// already exist.
			Helper.savePreferenceString("view", "list", ctx);
			KidStop.studentViewLayout.setVisibility(View.VISIBLE);
			KidStop.mapViewLayout.setVisibility(View.GONE);
			KidStop.showMapstudent.setText(databaseHandler
					.getTextForLabel(Constant.languageId,"mapview"));
			KidStop.showMapstudent.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.gps, 0, 0, 0);
			mViewHolder.mTime.setText(stopList.get(position).getStopTime());
			mViewHolder.mBusStop.setText(stopList.get(position).getStopName());
			
			// An ordinary stop shows the checked-out-only count over all students at the stop; for
			// example, 3 and 5 display "3/5". A school stop shows the number of students attached
			// to that school. Other stop types hide the count.
			if (Constant.STOP_TYPE_STOP == stopList.get(position).getStopType()) {
				System.out.println("stopType: "+ stopList.get(position).getStopType());
				int allStudentOnStop = databaseHandler.getAllStudentOnStop(Constant.ROUTE_ID, stopList.get(position).getStopId());
				int boardedAllStudentOnStop = databaseHandler.getTotalStudentCheckedOutOnly(Constant.ROUTE_ID, stopList.get(position).getStopId());
				
				mViewHolder.boardedCount.setText(boardedAllStudentOnStop+"/"+allStudentOnStop);
				mViewHolder.boardedCount.setVisibility(View.VISIBLE);
			}else if(Constant.STOP_TYPE_SCHOOL == stopList.get(position).getStopType()){
				int allStudentOnStop = databaseHandler.getNumberOfStudentAttachedToSchool(Constant.ROUTE_ID, stopList.get(position).getStopSchoolId());
				mViewHolder.boardedCount.setText(allStudentOnStop+"");
				mViewHolder.boardedCount.setVisibility(View.VISIBLE);
			}else{
				mViewHolder.boardedCount.setVisibility(View.GONE);
			}
			
			
			// selectedStop is set before the reload so that later refreshes and the highlight use
			// this row. notifyDataSetChanged then redraws the highlight on every row.
			mViewHolder.row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					selectedStop = position;
					getStudentAsPerStop(position);
					notifyDataSetChanged();
				}
			});
			
			
			// The selected row gets the highlight colour and a darker time cell. All other rows
			// use the same translucent dark grey.
			if (position == selectedStop) {
				mViewHolder.row.setBackgroundColor(Color.parseColor("#fc3600"));
				mViewHolder.mBusStop.setBackgroundColor(Color.parseColor("#fc3600"));
				mViewHolder.mTime.setBackgroundColor(Color.parseColor("#e63100"));
				mViewHolder.timelayout.setBackgroundColor(Color.parseColor("#e63100"));
			}else{
				mViewHolder.row.setBackgroundColor(Color.parseColor("#99333333"));
				mViewHolder.mBusStop.setBackgroundColor(Color.parseColor("#99333333"));
				mViewHolder.mTime.setBackgroundColor(Color.parseColor("#99333333"));
				mViewHolder.timelayout.setBackgroundColor(Color.parseColor("#99333333"));
			}
			return view;
		}
	}

	/** Holds all the views for a single row of the stop list */
	private class MyViewHolder {

		TextView mStopRoute;
		TextView mTime;
		TextView mBusStop;
		TextView boardedCount;
		LinearLayout row;
		RelativeLayout timelayout;

		/**
		 * Looks up the row's views once per inflated row and applies the typeface to the time and
		 * stop name.
		 */
		public MyViewHolder(View view) {

			mTime = (TextView) view.findViewById(R.id.time);
			mBusStop = (TextView) view.findViewById(R.id.busstop);
			boardedCount = (TextView) view.findViewById(R.id.boardedcount);
			row = (LinearLayout) view.findViewById(R.id.row);
			timelayout = (RelativeLayout) view.findViewById(R.id.timelayout);

			mTime.setTypeface(avenir);
			mBusStop.setTypeface(avenir);

		}
	}

	/**
	 * Holds the views of one student card. getView hides topView and bottomView on every bind.
	 */
	private class MyViewHolderStudent {

		TextView kidName;
		TextView kidGrade;
		TextView kidCheckInTime;
		TextView kidCheckOutTime;
		TextView kidPickupTime;
		TextView kidDropoffTime;
		LinearLayout frontBackground;
		RelativeLayout mainBackground;
		ImageView kidImage, checkInBy, manualCheckOutOnly;
		View topView, bottomView;

		public MyViewHolderStudent(View view) {
			kidName = (TextView) view.findViewById(R.id.kid_name_row);
			kidGrade = (TextView) view.findViewById(R.id.grade);
			kidCheckInTime = (TextView) view
					.findViewById(R.id.check_in_status_row);
			kidCheckOutTime = (TextView) view
					.findViewById(R.id.check_out_status_row);
			kidPickupTime = (TextView) view
					.findViewById(R.id.check_in_time_pickup_row);
			kidDropoffTime = (TextView) view
					.findViewById(R.id.check_out_time_dropoff_row);
			frontBackground = (LinearLayout) view
					.findViewById(R.id.kid_card_backgroud);
			mainBackground = (RelativeLayout) view
					.findViewById(R.id.main_background);
			kidImage = (ImageView) view.findViewById(R.id.kid_image);
			checkInBy = (ImageView) view.findViewById(R.id.checkinby);
			manualCheckOutOnly = (ImageView) view
					.findViewById(R.id.onlymanualcheckout);
			topView = (View) view.findViewById(R.id.topview);
			bottomView = (View) view.findViewById(R.id.bottomview);

			kidName.setTypeface(avenir);
			kidCheckInTime.setTypeface(avenir);
			kidCheckOutTime.setTypeface(avenir);
			kidPickupTime.setTypeface(avenir);
			kidDropoffTime.setTypeface(avenir);
			kidGrade.setTypeface(avenir);

		}
	}

	/**
	 * Clears both times and hides the in/out labels on the row in myViewHolderStudent. It only
	 * works inside StudentBoardAdapter.getView, after that field is set.
	 */
	private void setCheckInOutInvisible() {
		myViewHolderStudent.kidPickupTime.setText("");
		myViewHolderStudent.kidDropoffTime.setText("");
		myViewHolderStudent.kidCheckInTime.setVisibility(View.INVISIBLE);
		myViewHolderStudent.kidCheckOutTime.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Finds the count views and sets localized labels with a trailing colon. The route total is
	 * also written here once.
	 */
	public void inIt(){
		totalText = (TextView) findViewById(R.id.texttotal);
		totalNumber = (TextView) findViewById(R.id.totalstudent);
		checkedInText = (TextView) findViewById(R.id.text_checked);
		checkedNumber = (TextView) findViewById(R.id.checked_student);
		checkedOutText = (TextView) findViewById(R.id.text_checked_out);
		checkedOutNumber = (TextView) findViewById(R.id.checked_student_out);
		remainingText = (TextView) findViewById(R.id.text_unchecked);
		remainingNumber = (TextView) findViewById(R.id.unchecked_student);
		
		totalText.setText(databaseHandler.getTextForLabel(Constant.languageId,"total")+":");
		checkedInText.setText(databaseHandler.getTextForLabel(Constant.languageId,"checkedIn")+":");
		checkedOutText.setText(databaseHandler.getTextForLabel(Constant.languageId,"checkedOut")+":");
		remainingText.setText(databaseHandler.getTextForLabel(Constant.languageId,"remaining")+":");
		
		totalText.setTypeface(avenir);
		totalNumber.setTypeface(avenir);
		
		checkedInText.setTypeface(avenir);
		checkedNumber.setTypeface(avenir);
		
		checkedOutText.setTypeface(avenir);
		checkedOutNumber.setTypeface(avenir);
		
		remainingText.setTypeface(avenir);
		remainingNumber.setTypeface(avenir);
		
		// The total is the number of all students on the route, whichever stop is selected.
		totalNumber.setText(" "+databaseHandler.getAllChildInfo(Constant.ROUTE_ID).size());
	}
	
	/**
	 * Recomputes route-wide counts after each change. Remaining is total minus checked-in, without
	 * using checked-out; for example, total 20 and checkedIn 8 show " 12".
	 */
	public void setNumberStudent(){
		int checkedIn = databaseHandler.getAllStudentDetected(Constant.ROUTE_ID);
		int checkedOut = databaseHandler.getAllStudentCheckedOut(Constant.ROUTE_ID);
		int total = databaseHandler.getAllChildInfo(Constant.ROUTE_ID).size();
		
		checkedNumber.setText(checkedIn+"");
		checkedOutNumber.setText(checkedOut+"");
		remainingNumber.setText(" "+(total-(checkedIn)));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This activity is pushed onto Constant.opendActivity on its first resume. The back button
		// and onBackPressed each pop the last entry.
		isOnBoardStatus = true;
		// Publishes this activity as the app-wide current activity and context for code outside
		// this class.
		Constant.activity = OnBoardStatus.this;
		Constant.context = OnBoardStatus.this;
		Helper.savePreferenceString("openActivity", "OnBoardStatus", OnBoardStatus.this);
		if (!Constant.opendActivity.contains(OnBoardStatus.this)) {
			Constant.opendActivity.add(OnBoardStatus.this);
		}
	
	}

	@Override
	public void onBackPressed() {
		// super finishes the activity, and then the last open-activity entry is popped, the same
		// as the header's back label.
		super.onBackPressed();
		Constant.opendActivity.remove(Constant.opendActivity.size()-1);
	}
	
	/**
	 * Set by the student long press and used as the name in the different-stop dialog header.
	 */
	String studentBoardingOnOffName = "";
	/**
	 * Asks whether to drop the student off at a stop other than their own. stopId only feeds the
	 * header text, and "yes" checks out whichever stop it is.
	 */
	private void ConfirmationInCaseDifferentStop(final int studentId,final String beaconId,int stopId) {
		dialogPreviewNew = new Dialog(this,R.style.DialogSlideAnim_from_down);
		dialogPreviewNew.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialogPreviewNew.getWindow().setBackgroundDrawable(
				new ColorDrawable(0));

		dialogPreviewNew.setContentView(R.layout.confirmationdialog);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialogPreviewNew.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.dimAmount = 0.8f;
		dialogPreviewNew.setCancelable(false);
		TextView headerText = (TextView) dialogPreviewNew.findViewById(R.id.header_content);
		RelativeLayout yes = (RelativeLayout) dialogPreviewNew.findViewById(R.id.delete_layout);
		RelativeLayout no = (RelativeLayout) dialogPreviewNew.findViewById(R.id.cancel_layout);
		TextView deleteText = (TextView) dialogPreviewNew.findViewById(R.id.delete_text);
		TextView cancelText = (TextView) dialogPreviewNew.findViewById(R.id.cancel_text);
		headerText.setTextSize(30f);

		headerText.setText(Helper.getTextForDropOff(OnBoardStatus.this, studentBoardingOnOffName, stopId));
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
		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same location rule as the first dialog. With no location, nothing is written and
				// the "location" alert appears.
				Location location = Helper.checkNullLocation(PushLocation.lastUploadedLocation, OnBoardStatus.this);
				if (location != null) {
					checkOut(studentId, beaconId, location);
				}else{
					Helper.showCustomAlertForInternet(OnBoardStatus.this,databaseHandler.getTextForLabel(Constant.languageId,"location"));
				}
				dialogPreviewNew.dismiss();
			}
		});

		dialogPreviewNew.show();

		dialogPreviewNew.getWindow().setAttributes(lp);

	}

	/**
	 * Stop id of the student last long-pressed. Drop-off check-out compares it with the saved
	 * "stopId" preference.
	 */
	int stopIdOfStudent = 0;
	
	/**
	 * In case of drop off route manual check in or check out, depending on the saved stop type
	 */
	protected void dropOff(int studentId, String pickUpTime,
			String studentName,String beaconId, String dropOffTime) {
		// At a school stop the driver may board or off-board the student. At any other stop only a
		// check-out is offered.
		if (Helper.loadSavedPreferenceInteger("stopType", OnBoardStatus.this) == Constant.STOP_TYPE_SCHOOL) {
			studentCheckInCheckOutManually(studentId,pickUpTime,studentName, beaconId, dropOffTime);
		}else{
			studentCheckOutManual(studentId,pickUpTime,studentName,beaconId, dropOffTime);
		}
	}

	/**
	 * In case of Pickup route manual check In or check out
	 */
	protected void pickUpDate(int studentId, String pickUpTime, String studentName, String beaconId, String dropOffTime) {
		// When the saved "stopNumber" preference equals 2903, only a check-out is offered.
		// Otherwise the full boarding/off-boarding choice is given.
		if (Helper.loadSavedPreferenceInteger("stopNumber", OnBoardStatus.this) == 2903) {
			studentCheckOutManual(studentId,pickUpTime,studentName,beaconId, dropOffTime);
		}else{
			studentCheckInCheckOutManually(studentId,pickUpTime,studentName, beaconId, dropOffTime);
		}
	}

	private void studentCheckInCheckOutManually(final int studentId,final String pickUpTime,final String studentName,final String beaconId,final String dropOffTime) {
		// Not checked in leads to the boarding prompt. Checked in but not out leads to the
		// off-boarding prompt. Both already recorded leads only to an alert with the
		// already_off_boarded label.
		if (pickUpTime.equalsIgnoreCase(Constant.studentNotCheckedIn)) {
			String text = databaseHandler.getTextForLabel(Constant.languageId,"boardingTheBus");
			// The localized label holds an @studentName placeholder that is replaced by the name,
			// which was trimmed of trailing whitespace at the long press.
			text = text.replaceAll("@studentName", studentName);
			confirmationForCheckInCheckOut(studentId,beaconId,"checkIn",text);
		}else if(dropOffTime.equalsIgnoreCase(Constant.studentNotCheckedOut)){
			String text = databaseHandler.getTextForLabel(Constant.languageId,"offBoardingFromBus");
			text = text.replaceAll("@studentName", studentName);
			confirmationForCheckInCheckOut(studentId,beaconId,"checkOut",text);
		}else{
			Helper.showCustomAlertForInternet(OnBoardStatus.this, databaseHandler.getTextForLabel(Constant.languageId,"already_off_boarded"));
		}
	}

	private void studentCheckOutManual(int studentId, String pickUpTime,
			String studentName, String beaconId, String dropOffTime) {
		// A check-out is refused when the student never boarded or is already off. Only a student
		// who is checked in and not yet out reaches the confirmation.
		if (pickUpTime.equalsIgnoreCase(Constant.studentNotCheckedIn) || !dropOffTime.equalsIgnoreCase(Constant.studentNotCheckedOut)) {
			Helper.showCustomAlertForInternet(OnBoardStatus.this,databaseHandler.getTextForLabel(Constant.languageId,"offboarded_or_not_boarded"));
		}else{
			String text = databaseHandler.getTextForLabel(Constant.languageId,"offBoardingFromBus");
			text = text.replaceAll("@studentName", studentName);
			confirmationForCheckInCheckOut(studentId,beaconId,"checkOut",text);
		}
	}

	/**
	 * Records the manual drop-off time and coordinates, announces the name through KidStop,
	 * reloads the selected stop and calls Helper.callCheckInService.
	 */
	protected void checkOut(int StudentId, String beaconId, Location location) {
		if (location != null) {
			databaseHandler.upDateDropOffTimeManualByStudentId(StudentId,beaconId,Helper.localTimeSave(),Integer.valueOf(Constant.manualCheckin),
					String.valueOf(location.getLatitude()),String.valueOf(location.getLongitude()), Constant.checkOut);
			((KidStop)KidStop.context).speakWords(databaseHandler.getName(StudentId)+" off boarded");
			getStudentAsPerStop(selectedStop);
			Helper.callCheckInService(OnBoardStatus.this);
		}else{
			Helper.showCustomAlertForInternet(context, databaseHandler.getTextForLabel(Constant.languageId,"location"));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cleared here so isOnBoardStatus is false whenever the screen is not in the foreground.
		isOnBoardStatus = false;
	}
	
	/**
	 * Looks up the stop type at the given index and reloads its students. The index must be within
	 * stopList.
	 */
	private void getStudentAsPerStop(int selectedStop){
		showStudentStopBy(selectedStop, stopList.get(selectedStop).getStopType());
	}
}
