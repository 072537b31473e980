/*
 * Binds the students for the current route and stop to card rows, colours each card by check-in
 * state, and lets the driver check students in or out by long-pressing a card. getAllStudent picks
 * the database query from the route type and stop type, refreshes the checked-in counter and
 * notifies the list. Every write path (check-in, check-out, manual-only toggle) ends by calling
 * getAllStudent again, so rows redraw from fresh data. A long press passes a speed gate, then
 * pickUpDate or dropOffUpDate decide what to offer, and ConfirmationCheckInCheckOut shows a yes/no
 * dialog that writes the time and location. Check-outs away from the matching stop go through
 * ConfirmationInCaseDifferentStop before checkOut writes them, and getView sets the shared field
 * mViewHolder that makeRow and changeColor then paint.
 */
package garrivel.dex.com.garrivel_driver;

import Model.ChildInfo;
import Model.ParentInfo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are read straight from studentList by position, so the list must be loaded before the
 * ListView asks for a count; the constructor does this.
 */
public class StudentAdapter extends BaseAdapter
{

	/**
	 * Replaced as a whole by each getAllStudent call, so the listeners look up studentList again
	 * by position when clicked instead of keeping the row's object.
	 */
	List<ChildInfo> studentList = null;
	
	DatabaseHandler databaseHandler;
 		 
	/**
	 * Holder of the row most recently bound in getView; makeRow and changeColor act on it, so they
	 * are only meaningful right after getView assigns it.
	 */
	private MyViewHolder mViewHolder;
	private Typeface avenir;
	
	/**
	 * Kept so that opening a new check-in/check-out confirmation first dismisses one that is still
	 * showing.
	 */
	Dialog dialogPreview = null;
	 
	private Context ctx;
	
	private LayoutInflater mLayoutInflater;
	
	/**
	 * Second dialog for check-outs at another stop, plus the trimmed name of the last long-pressed
	 * student, which that dialog shows in its header; the long-press handler writes the name
	 * before that dialog can open.
	 */
	Dialog dialogPreviewNew;
	String studentNameOnOff;

	/**
	 * Order matters: the typeface and database handler must exist before getAllStudent runs and
	 * before any row is bound, since MyViewHolder and makeRow use both. The saved language id is
	 * copied into the shared Constant so every label lookup uses it.
	 */
	public StudentAdapter(Context c) 
	{
		ctx = c;
		  
		mLayoutInflater = LayoutInflater.from(ctx);
		
		avenir = Typeface.createFromAsset(ctx.getAssets(), "Avenir-Book.otf");
		Constant.languageId = Helper.loadSavedPreferenceInteger("languageId", ctx);
		databaseHandler = Helper.getDataBaseHandlerObject(ctx);
		
		getAllStudent();
	}
	
	@Override
	public int getCount() 
	{
		// Relies on getAllStudent having set studentList, which the constructor ensures by calling
		// it once.
		return studentList.size();
		
	} 
	
	@Override
	public Object getItem(int position) 
	{
		// No item object is exposed; code in this class reads studentList by position instead.
		return null;
	}

	@Override
	public long getItemId(int position) 
	{
		// Every row reports id 0.
		return 0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{ 
		// View recycling: a recycled row already carries its holder as tag, so the findViewById
		// lookups run only once per inflated row.
		View row = convertView;
		 
		if (row == null) 
		{ 
			row = mLayoutInflater.inflate(R.layout.studentrownew, parent, false);
			
			mViewHolder = new MyViewHolder(row);
			
			row.setTag(mViewHolder);
			 
		} 
		else
		{ 
			mViewHolder = (MyViewHolder) row.getTag(); 
		}
		
		// Grade text is the localized label plus the value, e.g. a label L and grade 4 give "L :
		// 4".
		mViewHolder.kidName.setText(studentList.get(position).getChildName());
		mViewHolder.kidGrade.setText(databaseHandler.getTextForLabel(Constant.languageId, "grade") + " : "  + studentList.get(position).getGrade());
		mViewHolder.kidCheckInTime.setText(databaseHandler.getTextForLabel(Constant.languageId, "in"));
		mViewHolder.kidCheckOutTime.setText(databaseHandler.getTextForLabel(Constant.languageId, "out"));
		
		// Both separator views are hidden on every row.
		mViewHolder.bottomView.setVisibility(View.GONE);
		mViewHolder.topView.setVisibility(View.GONE);

		String url = studentList.get(position).getImageUrl();
		// Picasso loads asynchronously into the recycled ImageView, and the avatar drawable shows
		// while loading and when the URL fails.
		Picasso.with(ctx).load(url).placeholder(R.drawable.avatar).error(R.drawable.avatar).into(mViewHolder.kidImage);
		
		mViewHolder.kidImage.setOnLongClickListener(new View.OnLongClickListener() 
		{
			@Override
			public boolean onLongClick(View v) 
			{
					// A long press on the photo shows the child's parents; the list is copied into
					// a List<Object> because infoDialog takes generic objects, and returning false
					// leaves the long press unconsumed.
					List<ParentInfo> list = databaseHandler.getParentInfo(studentList.get(position).getChildId());
					
					Helper helper = new Helper();
					
					List<Object> listObjects = new ArrayList<Object>(list);
					
					helper.infoDialog(listObjects, KidStop.context, KidStop.activity,0);
					
				return false;
			}
		});  

		/** toggle manual-only check out */
		mViewHolder.manualCheckOutOnly.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v)
			{ 
				// Flips the manual-only flag: allTypeCheckOut becomes onlyManualCheckOut, and any
				// other stored value becomes allTypeCheckOut. getAllStudent then reloads the rows,
				// so the icon set below is redrawn from the stored value.
				int checkpriorvalue = studentList.get(position).getManual();
				if(checkpriorvalue == Constant.allTypeCheckOut)
				{
					databaseHandler.onlyManualCheckOutByStudentId(studentList.get(position).getChildId(),Constant.onlyManualCheckOut);	
				}
				else
				{
					databaseHandler.onlyManualCheckOutByStudentId(studentList.get(position).getChildId(),Constant.allTypeCheckOut);
				}
				getAllStudent();
			}
		});
		 
		
		// The icon mirrors the flag: allTypeCheckOut shows the checkedout drawable, and anything
		// else shows checkedin.
		if(studentList.get(position).getManual() == Constant.allTypeCheckOut)
		{
			mViewHolder.manualCheckOutOnly.setImageResource(R.drawable.checkedout);
		}
		else
		{
			mViewHolder.manualCheckOutOnly.setImageResource(R.drawable.checkedin);
		}

		/** 
		 * check in and check out with pop up confirmation dialog
		 */
		mViewHolder.frontBackground.setOnLongClickListener(new View.OnLongClickListener() 
		{
			@Override
			public boolean onLongClick(View v) 
			{
				// Speed gate: manual check-in/out is offered only when the saved speed is strictly
				// below the saved speedCheck limit. For example, speed "3.5" against limit 5
				// passes, while "5.0" against 5 fails and shows the stop-bus alert. The speed is
				// stored as a string and must parse as a number.
				String speed = Helper.loadSavedPreferenceString("speed", ctx);

				double speedD = Double.parseDouble(speed);

				if(speedD < Double.valueOf(Helper.loadSavedPreferenceInteger("speedCheck", ctx)))
				{
					int studentId = studentList.get(position).getChildId();
					String beaconId = studentList.get(position).getBeaconId();
					String checkInTime = studentList.get(position).getCheckInTime();
					String checkOutTime = studentList.get(position).getCheckOutTime();
					// Trailing whitespace is stripped for the dialog text, e.g. "Ann  " becomes
					// "Ann"; studentNameOnOff keeps the same value for the different-stop dialog.
					String name = studentList.get(position).getChildName().replaceAll("\\s+$", "");
					studentNameOnOff = studentList.get(position).getChildName().replaceAll("\\s+$", "");
					int stopId = studentList.get(position).getStopId();

					// if its a pickup route
					if(Helper.loadSavedPreferenceString("routeType", ctx).equalsIgnoreCase(Constant.pickUpRoute))
					{
						// Taken only when the saved route type equals the pick-up constant,
						// ignoring case; every other value goes to dropOffUpDate.
						pickUpDate(studentId, checkInTime, name, beaconId, checkOutTime, stopId);	
					}
					//if its a drop off route
					else
					{
						dropOffUpDate(studentId, checkInTime, name, beaconId, checkOutTime, stopId);
					}
				}
				 
				else
				{
					Helper.showCustomAlertForInternet(ctx, databaseHandler.getTextForLabel(Constant.languageId, "stopbus"));
				}
				
				return false;
			}
		});

		// Painting runs last so it overrides the colours and visibilities left on a recycled row;
		// it relies on mViewHolder still pointing at this row.
		makeRow(position);
		
		return row;
	}
	
	/**
	 * Applies one parsed colour to the five text views of the current holder; the string must be
	 * in a form Color.parseColor accepts, such as "#ffffff".
	 */
	protected void changeColor(final String color)
	{
		mViewHolder.kidName.setTextColor(Color.parseColor(color));
	    mViewHolder.kidCheckInTime.setTextColor(Color.parseColor(color));
	    mViewHolder.kidCheckOutTime.setTextColor(Color.parseColor(color));
	    mViewHolder.kidPickupTime.setTextColor(Color.parseColor(color));
	    mViewHolder.kidDropoffTime.setTextColor(Color.parseColor(color));
	}
	
	/**
	 * Chooses the card state by testing the branches in order, and the first match wins:
	 * another-stop drop-off, arrived but not boarded, on board with a detection, on board without
	 * one, and then everything else. So a student who is checked in, not checked out and has
	 * detection time "0" skips the third branch and takes the fourth.
	 */
	protected void makeRow(final int position)
	{	
	        /** show the hand icon for students checked in manually */
        if(studentList.get(position).getModeId() ==  Integer.parseInt(Constant.manualCheckin) )
        {
            // The hand icon marks rows whose mode id equals the manual check-in constant parsed as
            // an integer; other rows keep the icon's space but hide it.
            mViewHolder.checkInBy.setImageResource(R.drawable.hand);
            mViewHolder.checkInBy.setVisibility(View.VISIBLE);
        }
        else
        {
            mViewHolder.checkInBy.setVisibility(View.INVISIBLE);
        }
        
        // Applies only on drop-off routes at a non-school stop: a checked-in student whose stop
        // differs from the saved current stop shows the pick-up time and an empty drop-off time.
        if(Helper.loadSavedPreferenceString("routeType", ctx).equalsIgnoreCase(Constant.dropOffRoute)
        		&&  studentList.get(position).getStopId() != Helper.loadSavedPreferenceInteger("stopId", ctx)
        		&& !studentList.get(position).getCheckInTime().equalsIgnoreCase(Constant.studentNotCheckedIn)
				&& Helper.loadSavedPreferenceInteger("stopType", ctx)!= Constant.STOP_TYPE_SCHOOL)
        {
            /** drop off route: student belongs to another stop */
            mViewHolder.frontBackground.setBackgroundColor(Color.parseColor("#009999"));
            changeColor("#ffffff");
            
            mViewHolder.kidPickupTime.setText(Helper.convertDateInLocalFormat(studentList.get(position).getCheckInTime()));
            mViewHolder.kidDropoffTime.setText("");
    
            mViewHolder.kidCheckInTime.setVisibility(View.VISIBLE);
            mViewHolder.kidCheckOutTime.setVisibility(View.INVISIBLE);
        }
        
        else if(studentList.get(position).getCheckInTime().equalsIgnoreCase(Constant.studentNotCheckedIn)
                && studentList.get(position).getStudentArrived()==1)
        
        /** student has arrived  */
        {
        	
            // Not checked in but flagged as arrived (value 1): both time columns are blanked and
            // hidden.
            mViewHolder.frontBackground.setBackgroundColor(Color.parseColor("#99666666"));
            changeColor("#ffffff");
            
            mViewHolder.kidPickupTime.setText("");
            mViewHolder.kidDropoffTime.setText("");
            
            mViewHolder.kidCheckInTime.setVisibility(View.INVISIBLE);
            mViewHolder.kidCheckOutTime.setVisibility(View.INVISIBLE);
        }
         
        else if(!studentList.get(position).getCheckInTime().equalsIgnoreCase(Constant.studentNotCheckedIn)
                    && studentList.get(position).getCheckOutTime().equalsIgnoreCase(Constant.studentNotCheckedOut)
                    && !studentList.get(position).getDetectionTime().equalsIgnoreCase("0"))
            
            /** Student is on the bus */
        {
            // Checked in, not checked out, and a detection time other than the string "0".
            mViewHolder.frontBackground.setBackgroundColor(ContextCompat.getColor(ctx, R.color.trafficYellowColor));
            changeColor("#ffffff");
           
            mViewHolder.kidPickupTime.setText(Helper.convertDateInLocalFormat(studentList.get(position).getCheckInTime()));
            mViewHolder.kidDropoffTime.setText("");
            
            mViewHolder.kidCheckInTime.setVisibility(View.VISIBLE);
            mViewHolder.kidCheckOutTime.setVisibility(View.INVISIBLE);
        }



        else if(!studentList.get(position).getCheckInTime().equalsIgnoreCase(Constant.studentNotCheckedIn)
                && studentList.get(position).getCheckOutTime().equalsIgnoreCase(Constant.studentNotCheckedOut))

                /** Student is on the bus */
		{
			// Same on-board state as the branch above, but with detection time "0", so it gets its
			// own background.
			mViewHolder.frontBackground.setBackgroundColor(Color.parseColor("#fc3600"));
			changeColor("#ffffff");

			mViewHolder.kidPickupTime.setText(Helper.convertDateInLocalFormat(studentList.get(position).getCheckInTime()));
			mViewHolder.kidDropoffTime.setText("");

			mViewHolder.kidCheckInTime.setVisibility(View.VISIBLE);
			mViewHolder.kidCheckOutTime.setVisibility(View.INVISIBLE);
		}

		
        else
        {
            /** checked out */
            mViewHolder.frontBackground.setBackgroundColor(Color.parseColor("#99333333"));
            changeColor("#ffffff");

            // This final branch also catches students who are neither checked in nor arrived. Only
            // a real check-out time shows both times; otherwise the columns are blanked.
            if(!studentList.get(position).getCheckOutTime().equalsIgnoreCase(Constant.studentNotCheckedOut))
            {
                mViewHolder.kidPickupTime.setText(Helper.convertDateInLocalFormat(studentList.get(position).getCheckInTime()));
            	mViewHolder.kidDropoffTime.setText(Helper.convertDateInLocalFormat(studentList.get(position).getCheckOutTime()));
            
            	mViewHolder.kidCheckInTime.setVisibility(View.VISIBLE);
                mViewHolder.kidCheckOutTime.setVisibility(View.VISIBLE);
            }
            else
            {
                mViewHolder.kidPickupTime.setText("");
                mViewHolder.kidDropoffTime.setText("");
                
                mViewHolder.kidCheckInTime.setVisibility(View.INVISIBLE);
                mViewHolder.kidCheckOutTime.setVisibility(View.INVISIBLE);
            }
        }
	}
	
	/*------------------------------------------- confirmation dialog -----------------------------------------------*/
	protected void ConfirmationCheckInCheckOut(final int studentId, final String beaconId, final String type, String dialogText, final int stopId)
	{
		// Shows a yes/no dialog: type "checkIn" writes a pick-up time, and any other type is
		// treated as check-out. An earlier dialog is dismissed first so only one is on screen.
		if(dialogPreview != null)
			dialogPreview.dismiss();
		dialogPreview = new Dialog(KidStop.context, R.style.DialogSlideAnim_from_down);
		dialogPreview.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogPreview.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialogPreview.setContentView(R.layout.confirmationdialog);
		// The layout params are copied from the window, widened to full width with a 0.8 dim, and
		// applied only after show() at the end of the method.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialogPreview.getWindow().getAttributes());

		lp.width = WindowManager.LayoutParams.MATCH_PARENT;

		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.dimAmount = 0.8f;

		// Not cancelable: the back key and outside taps are ignored, so the dialog closes only
		// through yes or no.
		dialogPreview.setCancelable(false);

		TextView headerText = (TextView) dialogPreview.findViewById(R.id.header_content);
		RelativeLayout yes = (RelativeLayout) dialogPreview.findViewById(R.id.delete_layout);
		RelativeLayout no = (RelativeLayout) dialogPreview.findViewById(R.id.cancel_layout);
		TextView deleteText = (TextView) dialogPreview.findViewById(R.id.delete_text);
		TextView cancelText = (TextView) dialogPreview.findViewById(R.id.cancel_text);

		// The size is in scaled pixels, the unit setTextSize(float) uses.
		headerText.setTextSize(30);
		headerText.setText(dialogText);

		deleteText.setText(databaseHandler.getTextForLabel(Constant.languageId, "yes"));
		cancelText.setText(databaseHandler.getTextForLabel(Constant.languageId, "no"));

		headerText.setTypeface(avenir);
		cancelText.setTypeface(avenir);
		deleteText.setTypeface(avenir);

		no.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				System.out.println("not clicked");

				dialogPreview.dismiss();
			}
		});

		yes.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view) 
			{
				// The location comes from the last uploaded position through checkNullLocation. A
				// null result blocks both check-in and check-out and shows the location alert
				// instead.
				Location location = Helper.checkNullLocation(PushLocation.lastUploadedLocation, ctx);

				// if it is checkin
				if(type.equalsIgnoreCase("checkIn"))
				{
					if(location != null)
					{
						/** Update Check In Time */
						databaseHandler.upDatePickUpTimeByStudentId(studentId, beaconId,
								Helper.localTimeSave(), Integer.valueOf(Constant.manualCheckin),
								String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()),
								Constant.checkIn);

						// After the write: reload the rows and counter, announce the student's
						// name by speech, then call the check-in service.
						getAllStudent();
						((KidStop) KidStop.context).speakWords(databaseHandler.getName(studentId)+" boarded");
						Helper.callCheckInService(ctx);
					}
					else
					{
						Helper.showCustomAlertForInternet(ctx, databaseHandler.getTextForLabel(Constant.languageId, "location"));
					}
				}
				// if it is checkout
				else
				{
					if(location != null)
					{
						// if it is a pickup route
						if(Helper.loadSavedPreferenceString("routeType", ctx).equalsIgnoreCase(Constant.pickUpRoute))
						{
							// if it is school stop
							if(Helper.loadSavedPreferenceInteger("stopType", ctx) == Constant.STOP_TYPE_SCHOOL)
							{
								// Pick-up route: at the school stop the check-out is written at
								// once; at any other stop the driver must confirm again.
								checkOut(studentId, beaconId, location);
							}
							// if it is not school stop
							else
							{
								ConfirmationInCaseDifferentStop(studentId, beaconId, stopId);
							}	
						}
						else
						{
							// if it is the same stop
							if(Helper.loadSavedPreferenceInteger("stopId", ctx) == stopId)
							{
								// Drop-off route: the check-out is direct only when the saved
								// current stop id equals the student's stop id. For example,
								// current stop 12 and student stop 12 write at once, while student
								// stop 15 at stop 12 needs the second confirmation.
								checkOut(studentId, beaconId, location);
							}
							else
							{
								ConfirmationInCaseDifferentStop(studentId, beaconId, stopId);
							}	
						}
					}
					else
					{
						Helper.showCustomAlertForInternet(ctx, databaseHandler.getTextForLabel(Constant.languageId, "location"));
					}
				} 
				
				// Runs on every yes path, including after the second dialog opens; that dialog is
				// a separate Dialog object and stays open.
				dialogPreview.dismiss();
			}
		});

		dialogPreview.show();
		dialogPreview.getWindow().setAttributes(lp);
		
	}
	
	 
	/** loads the students to show for the current route and stop */
		private void getAllStudent() 
		{
			// The query depends on Constant.ROUTE_TYPE and the saved stop type. Pick-up at school
			// uses Constant.STOP_SCHOOL_ID, and drop-off at school uses the saved stopSchoolId.
			// Drop-off elsewhere lists not-checked-out and early-arrived students for the saved
			// stop, and every other case, including pick-up at a non-school stop, lists the stop's
			// children.
			studentList = null;
			
			System.out.println("SCHOOL STOP TYPE: " + Helper.loadSavedPreferenceInteger("stopType", ctx));
			System.out.println("SCHOOL ROUTE TYPE: " + Constant.ROUTE_TYPE);
			
			if(Constant.ROUTE_TYPE.equalsIgnoreCase(Constant.pickUpRoute) && Helper.loadSavedPreferenceInteger("stopType", ctx) == Constant.STOP_TYPE_SCHOOL)
			{
				System.out.println("SCHOOL ID : " + Constant.STOP_SCHOOL_ID);
				studentList = databaseHandler.getAllStudentOfSchool(Constant.ROUTE_ID, Constant.STOP_SCHOOL_ID);
				System.out.println("SCHOOL SIZE: " + studentList.size());
			}
			else if(Constant.ROUTE_TYPE.equalsIgnoreCase(Constant.dropOffRoute) && Helper.loadSavedPreferenceInteger("stopType", ctx) == Constant.STOP_TYPE_SCHOOL)
			{
				studentList = databaseHandler.getAllStudentOfSchool(Constant.ROUTE_ID, Helper.loadSavedPreferenceInteger("stopSchoolId", ctx));
			}
			else if(Constant.ROUTE_TYPE.equalsIgnoreCase(Constant.dropOffRoute) && Helper.loadSavedPreferenceInteger("stopType", ctx) != Constant.STOP_TYPE_SCHOOL)
			{
				studentList = databaseHandler.getAllStudentNotCheckedOutOfStopAndEarlyArrivedStop(Constant.ROUTE_ID, Helper.loadSavedPreferenceInteger("stopId", ctx));
			} 
			else
			{
					studentList = databaseHandler.getAllChildInfoByStopToShow(Constant.ROUTE_ID, Helper.loadSavedPreferenceInteger("stopId", ctx));
			}
			  
			// The header counter shows the route's checked-in total; then the list is notified and
			// Helper.setStopAdapter is called with the context.
			KidStop.detectedStudentOutOfTotal.setText("" + databaseHandler.getTotalStudentCheckedInOnly(Constant.ROUTE_ID));
			notifyDataSetChanged();
			Helper.setStopAdapter(ctx);
		}
 
		
		
		private void ConfirmationInCaseDifferentStop(final int studentId, final String beaconId, final int stopId)
		{
			// Second non-cancelable confirmation, for checking a student out away from the
			// expected stop. Its header text is built by Helper from studentNameOnOff and the
			// student's stop id, so it depends on the long-press handler having set that name.
			dialogPreviewNew = new Dialog(KidStop.context, R.style.DialogSlideAnim_from_down);
			dialogPreviewNew.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogPreviewNew.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			dialogPreviewNew.setContentView(R.layout.confirmationdialog);
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(dialogPreviewNew.getWindow().getAttributes());
			
			lp.width = WindowManager.LayoutParams.MATCH_PARENT; 
			
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.dimAmount = 0.8f;
			
			dialogPreviewNew.setCancelable(false);
			
			TextView headerText =(TextView)dialogPreviewNew.findViewById(R.id.header_content);
			RelativeLayout yes = (RelativeLayout)dialogPreviewNew.findViewById(R.id.delete_layout);
			RelativeLayout no = (RelativeLayout)dialogPreviewNew.findViewById(R.id.cancel_layout);
			TextView deleteText = (TextView) dialogPreviewNew.findViewById(R.id.delete_text);
			TextView cancelText = (TextView) dialogPreviewNew.findViewById(R.id.cancel_text);
	
			headerText.setTextSize(30);
	
			headerText.setText(Helper.getTextForDropOff(KidStop.context, studentNameOnOff, stopId));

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
				public void onClick(View v) 
				{
					// The location is looked up again when yes is pressed; a null result shows the
					// location alert and writes nothing.
					Location location = Helper.checkNullLocation(PushLocation.lastUploadedLocation, ctx);
					
					if(location != null)
					{
					   /** Student is offloading without scanning beacon */
						checkOut(studentId, beaconId, location);
					}
					else
					{
						Helper.showCustomAlertForInternet(ctx, databaseHandler.getTextForLabel(Constant.languageId, "location"));
					}
	
					dialogPreviewNew.dismiss();
				}
			});  
			
			dialogPreviewNew.show();
			dialogPreviewNew.getWindow().setAttributes(lp);
		}
		
		// check out
		protected void checkOut(final int studentId, final String beaconId, Location location)
		{
			// Writes the drop-off time with the manual mode id and the coordinates, then reloads
			// the rows, announces the name followed by " Off boarded", and calls the check-in
			// service. A null location writes nothing and shows the alert.
			if(location != null)
			{
				/** Update Check Out Time */
				databaseHandler.upDateDropOffTimeManualByStudentId(studentId, beaconId,
					  Helper.localTimeSave(), Integer.valueOf(Constant.manualCheckin),
					  String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()), Constant.checkOut);
				 
				getAllStudent();
				((KidStop) KidStop.context).speakWords(databaseHandler.getName(studentId)+" Off boarded");
				Helper.callCheckInService(ctx);
			}
			else
			{
				Helper.showCustomAlertForInternet(ctx, databaseHandler.getTextForLabel(Constant.languageId, "location"));
			}
		}
		
		// on long click for pick up route
		protected void pickUpDate(int studentId, String checkInTime, String name, String beaconId, String checkOutTime, int stopId)
		{
			// if it is not the school stop stop
			if(Helper.loadSavedPreferenceInteger("stopType", ctx) != Constant.STOP_TYPE_SCHOOL)
			{
				// Pick-up route: non-school stops allow check-in or check-out, and the school stop
				// allows only check-out.
				studentCheckInCheckOutManually(studentId, checkInTime, name, beaconId, checkOutTime, stopId);	
			}
			// if it is school stop
			else
			{
				studentCheckOutManual(studentId, checkInTime, name, beaconId, checkOutTime, stopId);
			}
		}
		
		// on long click for drop off route
		protected void dropOffUpDate(int studentId, String checkInTime, String name, String beaconId, String checkOutTime, int stopId)
		{ 
			// if it is school stop
			if(Helper.loadSavedPreferenceInteger("stopType", ctx) == Constant.STOP_TYPE_SCHOOL)
			{
				// Drop-off route is the reverse: the school stop allows check-in or check-out, and
				// every other stop allows only check-out.
				studentCheckInCheckOutManually(studentId, checkInTime, name, beaconId, checkOutTime, stopId);	
			}
			else
			{
				studentCheckOutManual(studentId, checkInTime, name, beaconId, checkOutTime, stopId);
			}
		}
		
		/**
		 * used for check out students whom have checked in only
		 * @param studentId
		 * @param beaconId
		 * @param checkOutTime 
		 * @param checkInTime 
		 */
		private void studentCheckOutManual(int studentId, String checkInTime, String name, String beaconId, String checkOutTime, int stopId)
		{
			// if checkIn time is not null and checkOut time is null 
			if(!checkInTime.equalsIgnoreCase(Constant.studentNotCheckedIn) && checkOutTime.equalsIgnoreCase(Constant.studentNotCheckedOut))
			{
				// Offered only for a student who is checked in and not yet checked out. The
				// @studentName placeholder in the label is replaced with the trimmed name, e.g. a
				// label "@studentName leaving" with "Ann" gives "Ann leaving".
				String dialogText = databaseHandler.getTextForLabel(Constant.languageId, "offBoardingFromBus").replaceAll("@studentName", name);
				
				ConfirmationCheckInCheckOut(studentId, beaconId, "checkOut", dialogText, stopId);
			}
			
			/** the student has not boarded or has already off-boarded */
			else
			{
				Helper.showCustomAlertForInternet(ctx, databaseHandler.getTextForLabel(Constant.languageId, "offboarded_or_not_boarded"));
			}
		}
		
		/**
		 * used for check in check out students
		 * @param studentId
		 * @param beaconId
		 * @param checkOutTime 
		 * @param checkInTime 
		 */
		private void studentCheckInCheckOutManually(int studentId, String checkInTime, String name, String beaconId, String checkOutTime, int stopId)
		{
			// if check in time is null 
			if(checkInTime.equalsIgnoreCase(Constant.studentNotCheckedIn))
			{
				// Three states are tested in order: not checked in offers check-in, checked in but
				// not out offers check-out, and both times set shows the already-off-boarded
				// alert.
				String dialogText = databaseHandler.getTextForLabel(Constant.languageId, "boardingTheBus").replaceAll("@studentName", name);

				ConfirmationCheckInCheckOut(studentId, beaconId, "checkIn", dialogText, stopId);
			}
			// if checkout time is null also
			else if(checkOutTime.equalsIgnoreCase(Constant.studentNotCheckedOut))
			{
				String dialogText = databaseHandler.getTextForLabel(Constant.languageId, "offBoardingFromBus").replaceAll("@studentName", name);
				
				ConfirmationCheckInCheckOut(studentId, beaconId, "checkOut", dialogText, stopId);
			}
			/** both checkIn and checkOut time are not null means the student checked in and also checked out */
			else
			{
				Helper.showCustomAlertForInternet(ctx, databaseHandler.getTextForLabel(Constant.languageId, "already_off_boarded"));
			}
		}

	/**
	 * Caches the row's views once per inflated row and applies the Avenir typeface, which the
	 * adapter loads in its constructor before any holder is built.
	 */
	private class MyViewHolder 
	{
		TextView kidName, kidGrade, kidCheckInTime, kidCheckOutTime, kidPickupTime, kidDropoffTime;
		
		LinearLayout frontBackground;
		
		RelativeLayout mainBackground;
		ImageView kidImage, checkInBy, manualCheckOutOnly;
		
		View topView, bottomView;
				
		public MyViewHolder(View convertView)
		{
			kidName = (TextView) convertView.findViewById(R.id.kid_name_row);
			kidGrade = (TextView) convertView.findViewById(R.id.grade);
			
			kidCheckInTime = (TextView) convertView.findViewById(R.id.check_in_status_row);
			kidCheckOutTime = (TextView) convertView.findViewById(R.id.check_out_status_row);
			
			kidPickupTime = (TextView) convertView.findViewById(R.id.check_in_time_pickup_row);
			kidDropoffTime = (TextView) convertView.findViewById(R.id.check_out_time_dropoff_row);

			frontBackground = (LinearLayout) convertView.findViewById(R.id.kid_card_backgroud);
			mainBackground = (RelativeLayout) convertView.findViewById(R.id.main_background);

			kidImage = (ImageView) convertView.findViewById(R.id.kid_image);

			checkInBy = (ImageView) convertView.findViewById(R.id.checkinby);
			manualCheckOutOnly = (ImageView) convertView.findViewById(R.id.onlymanualcheckout);
			
			topView = (View) convertView.findViewById(R.id.topview);
			bottomView = (View) convertView.findViewById(R.id.bottomview);
			
			kidName.setTypeface(avenir);
			kidCheckInTime.setTypeface(avenir);
			kidCheckOutTime.setTypeface(avenir);
			kidPickupTime.setTypeface(avenir);
			kidDropoffTime.setTypeface(avenir);
			kidGrade.setTypeface(avenir);
		}
	}
}
