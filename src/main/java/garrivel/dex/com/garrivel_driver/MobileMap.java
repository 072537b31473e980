/*
 * Shows a bus route on a Google map, drawing the route's stored path as a grey line and a pin for
 * each stop from the local database. The map arrives asynchronously, so drawing is posted from
 * onResume and, if the map is not ready yet, deferred through drawWhenMapReady until onMapReady
 * runs. The static googleMap, context and isMobileMapIsRunning fields are set during the lifecycle
 * and cleared on pause or destroy. The "view" and "openActivity" preferences record whether this
 * screen is showing.
 */
package garrivel.dex.com.garrivel_driver;

import Model.RouteLatLangServer;
import Model.StopServer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class MobileMap extends AppCompatActivity implements OnMapReadyCallback {
    private MapView mapView;
    /**
     * Static, so it can be read without an instance; onDestroy nulls it only if it still points at
     * this activity.
     */
    static Context context;
    private Typeface avenir;
    /**
     * Becomes true 3000 ms after resume and false at once on pause.
     */
    static boolean isMobileMapIsRunning = false;
    private Activity activity;
    /**
     * Set by onMapReady and nulled in onDestroy; drawRouteMap and animateMarker check it for null
     * before drawing.
     */
    static GoogleMap googleMap;
    /**
     * Set when drawing is asked for before the map exists, and consumed once by onMapReady.
     */
    private boolean drawWhenMapReady;
    private DatabaseHandler databaseHandler;
    /**
     * Holds only the delayed running-flag post, so onPause can cancel it with
     * removeCallbacksAndMessages(null) without affecting other handlers.
     */
    private final Handler handler = new Handler();

    Marker marker=null;

    TextView back;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_map);
        Helper.setStatusBarColor(this, false);
        avenir = Typeface.createFromAsset(getAssets(), "Avenir-Book.otf");
        context = this;
        activity = this;
        databaseHandler = Helper.getDataBaseHandlerObject(context);
        mapView = (MapView) findViewById(R.id.mobileMapView);
        // The MapView needs these lifecycle calls forwarded; getMapAsync later calls onMapReady on
        // this activity.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        mapView.getMapAsync(this);
        // Must run before the listener below, because setHeading is what assigns back; without it
        // back would be null.
        setHeading();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void setHeading() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        // Top padding equal to the status bar height keeps the toolbar content below the status
        // bar.
        mToolbar.setPadding(0, Helper.getStatusBarHeight(context), 0, 0);
        setSupportActionBar(mToolbar);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        // Black at half alpha, so the map shows through the header.
        mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#80000000")));
        getSupportActionBar().setDisplayOptions(getSupportActionBar().DISPLAY_SHOW_CUSTOM);
        LayoutInflater inflater = LayoutInflater.from(this);
        View mCustomView = inflater.inflate(R.layout.kid_header, null);
        getSupportActionBar().setCustomView(mCustomView);
        mActionBar.setCustomView(mCustomView);

        back = (TextView) mCustomView.findViewById(R.id.back);
        back.setCompoundDrawablesWithIntrinsicBounds(R.drawable.backroute, 0, 0, 0);
        // Only tablets replace the back label with the localized "backToTrip" text; phones keep
        // the layout's text.
        if (Helper.isTablet(context)) {
            back.setText(databaseHandler.getTextForLabel(Constant.languageId, "backToTrip"));
        }
        TextView schoolName = (TextView) mCustomView.findViewById(R.id.company_name);
        TextView version = (TextView) mCustomView.findViewById(R.id.version);
        version.setTypeface(avenir);
        version.setText(Helper.replaceAppVersion(context));
        String heading = "<font color=#fc3600><i>ez</i></font> <font color=#fc3600> enRoute</font>";
        schoolName.setText(Html.fromHtml(heading));
        schoolName.setVisibility(View.VISIBLE);
        schoolName.setTypeface(avenir);
        back.setTypeface(avenir);

        Toolbar parent = (Toolbar) mCustomView.getParent();
        // Zero insets let the custom header span the full toolbar width.
        parent.setContentInsetsAbsolute(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Constant.activity = this;
        // Drawing is posted rather than run inline. If onMapReady has not yet stored googleMap,
        // onMapReady draws.
        routeMap();
        // The Runnable is a Thread object, but the Handler only calls its run() on the main
        // looper, so no thread is started. The running flag and view preference are written 3000
        // ms after resume. onPause cancels that and writes the opposite values immediately.
        Runnable t = new Thread() {
            @Override
            public void run() {
                isMobileMapIsRunning = true;
                Helper.savePreferenceString("view", "map", MobileMap.this);
            }
        };
        handler.postDelayed(t, 3000);

        Helper.savePreferenceString("openActivity", "MobileMap", this);
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacksAndMessages(null);
        mapView.onPause();
        isMobileMapIsRunning = false;
        Helper.savePreferenceString("view", "list", this);
        Helper.savePreferenceString("openActivity", "default", this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (PushLocation.marker != null) {
            PushLocation.marker = null;
        }
        try {
            if (googleMap != null) {
                googleMap = null;
            }
            if (context == this) {
                context = null;
            }
            if (mapView != null) {
                mapView.onDestroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        map.getUiSettings().setMapToolbarEnabled(true);
        map.getUiSettings().setCompassEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(true);
        map.setMyLocationEnabled(true);
        if (drawWhenMapReady) {
            drawWhenMapReady = false;
            drawRouteMap();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * Posts drawRouteMap with a 1 ms delay on this thread's looper instead of calling it directly;
     * the Thread subclass is only used as a Runnable and no thread starts. This handler is
     * separate from the field, so onPause does not cancel this post.
     */
    private void routeMap() {
        Handler h = new Handler();
        Runnable t = new Thread() {
            @Override
            public void run() {
                drawRouteMap();
            }
        };
        h.postDelayed(t, 1);
    }

    private void drawRouteMap() {
        // A map that arrives after the post is drawn by onMapReady.
        if (googleMap != null) {
            // destination is never read below.
            List<LatLng> destination = new ArrayList<LatLng>();
            // The path comes from Constant.ROUTE_ID, while the stops in addStopMarker come from
            // the saved "routeId" preference.
            List<RouteLatLangServer> routeList = databaseHandler.getAllRouteLatLang(Constant.ROUTE_ID);
            PolylineOptions rectLine = new PolylineOptions().width(15).color(Color.parseColor("#555555"));
            // With no path points, no line is drawn and the camera is not moved here, but stops
            // are still added.
            if (routeList.size() > 0) {
                for (int j = 0; j < routeList.size(); j++) {
                    LatLng plottingPoint = new LatLng(routeList.get(j).getRouteLatitude(), routeList.get(j).getRouteLogitude());
                    rectLine.add(plottingPoint);
                }
                googleMap.addPolyline(rectLine);
                LatLng plottingPoint = new LatLng(routeList.get(0).getRouteLatitude(), routeList.get(0).getRouteLogitude());
                CameraPosition cameraPosition = new CameraPosition.Builder().target(plottingPoint).zoom(16).bearing(0f).build();
                // If there are stops, addStopMarker animates the camera again to the first stop,
                // which takes over from this move.
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
            addStopMarker();
        } else {
            drawWhenMapReady = true;
        }
    }

    /**
     * Builds one pin per stop: a depot or school image with no text, or a plain stop pin numbered
     * with its list index k. Each iteration adds exactly one id, so marker.get(k) is always the id
     * just added. The pick-up and other route-type branches currently choose the same images and
     * colours.
     */
    private void addStopMarker() {
        ArrayList<Integer> marker = new ArrayList<>();
        List<StopServer> stopList = databaseHandler.getAllStop(Helper.loadSavedPreferenceInteger("routeId", context));
        if (stopList.size() > 0) {
            LatLng plottingPoint = new LatLng(stopList.get(0).getStopLatitude(), stopList.get(0).getStopLongitude());
            CameraPosition cameraPosition = new CameraPosition.Builder().target(plottingPoint).zoom(16).bearing(0f).build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            for (int k = 0; k < stopList.size(); k++) {
                LatLng plotStop = new LatLng(stopList.get(k).getStopLatitude(), stopList.get(k).getStopLongitude());
                BitmapDescriptor mStopBitmapDescriptor;
                if (Helper.loadSavedPreferenceString("routeType", context).equalsIgnoreCase(Constant.pickUpRoute)) {
                    if (stopList.get(k).getStopType() == Constant.STOP_TYPE_DEPO) {
                        marker.add(R.drawable.depo);
                        mStopBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(writeTextOnDrawable(marker.get(k), "", "#fc3600"));
                    } else if (stopList.get(k).getStopType() == Constant.STOP_TYPE_SCHOOL) {
                        marker.add(R.drawable.school_pin);
                        mStopBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(writeTextOnDrawable(marker.get(k), "", "#fc3600"));
                    } else {
                        marker.add(R.drawable.stoppin);
                        // The number is the zero-based index, so the first ordinary stop after a
                        // depot at index 0 shows "1".
                        mStopBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(writeTextOnDrawable(marker.get(k), "" + k, "#ffffff"));
                    }
                } else {
                    if (stopList.get(k).getStopType() == Constant.STOP_TYPE_DEPO) {
                        marker.add(R.drawable.depo);
                        mStopBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(writeTextOnDrawable(marker.get(k), "", "#fc3600"));
                    } else if (stopList.get(k).getStopType() == Constant.STOP_TYPE_SCHOOL) {
                        marker.add(R.drawable.school_pin);
                        mStopBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(writeTextOnDrawable(marker.get(k), "", "#fc3600"));
                    } else {
                        marker.add(R.drawable.stoppin);
                        mStopBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(writeTextOnDrawable(marker.get(k), "" + k, "#ffffff"));
                    }
                }
                Drawable driver = context.getResources().getDrawable(marker.get(k));
                driver.setBounds(-driver.getIntrinsicWidth() / 2, -driver.getIntrinsicHeight(), driver.getIntrinsicWidth() / 2, 0);
                googleMap.addMarker(new MarkerOptions().title(stopList.get(k).getStopName())
                        .position(plotStop)
                        .icon(mStopBitmapDescriptor));
            }
        }
    }

    /**
     * Draws text onto a copy of a drawable and returns the bitmap used as a marker icon. The
     * decoded bitmap is copied as mutable ARGB_8888 because a Canvas can draw only onto a mutable
     * bitmap. Empty text leaves the image unchanged.
     */
    private Bitmap writeTextOnDrawable(int drawableId, String text, String textColor) {
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), drawableId).copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor(textColor));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(convertToPixels(context, 20));
        paint.setTypeface(Typeface.create(avenir, Typeface.BOLD));
        Rect textRect = new Rect();
        paint.getTextBounds(text, 0, text.length(), textRect);
        Canvas canvas = new Canvas(bm);
        // Text nearly as wide as the image, within 5 px of its width, drops from 20 dp to 13 dp.
        if (textRect.width() >= (canvas.getWidth() - 5)) {
            paint.setTextSize(convertToPixels(context, 13));
        }
        // With centre alignment, x is the text's centre, 14 px in from the right edge.
        int xPos = (canvas.getWidth() - 14);
        // Places the text's vertical centre at height/2.7; for a 100 px image with ascent -30 and
        // descent 8, y = 37 - (-22/2) = 48.
        int yPos = (int) ((canvas.getHeight() / 2.7) - ((paint.descent() + paint.ascent()) / 2));
        canvas.drawText(text, xPos, yPos, paint);
        return bm;
    }

    /**
     * Converts dp to whole pixels by rounding: at density 2.0, 20 dp gives 40.5, truncated to 40.
     */
    private float convertToPixels(Context context, int nDP) {
        final float conversionScale = context.getResources().getDisplayMetrics().density;
        return (int) ((nDP * conversionScale) + 0.5f);
    }

    /**
     * Moves a marker to toPosition in a straight line over 2000 ms, updating about every 16 ms,
     * with the camera following each step. At the end it hides or shows the marker according to
     * hideMarker. The start point goes from the marker's position through the map projection and
     * back.
     */
    public void animateMarker(final Marker marker, final LatLng toPosition,
                                     final boolean hideMarker) {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = googleMap.getProjection();
        Point startPoint = proj.toScreenLocation(marker.getPosition());
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final long duration = 2000;
        final Interpolator interpolator = new LinearInterpolator();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // The fraction is elapsed time over 2000 ms, at most 1. At 500 ms it is 0.25, so
                // the marker sits a quarter of the way to toPosition.
                float t = interpolator.getInterpolation(Math.min(1f, (float) elapsed
                        / duration));
                double lng = t * toPosition.longitude + (1 - t)
                        * startLatLng.longitude;
                double lat = t * toPosition.latitude + (1 - t)
                        * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));
                if (googleMap != null) {
                    googleMap
                            .animateCamera(
                                    CameraUpdateFactory
                                            .newLatLng(new LatLng(lat,
                                                    lng)),
                                    100, null);
                }
                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                } else {
                    if (hideMarker) {
                        marker.setVisible(false);
                    } else {
                        System.out.println("Insode: " + String.valueOf(marker));
                        marker.setVisible(true);
                    }
                }
            }
        });
    }
}
