/*
 * Shows a modal dialog that lists languages read from the local database and lets the user pick
 * one. A confirmed change is saved to preferences and the host activity is recreated. showDialog
 * loads the list and passes it to showLanguageDialog, which builds the dialog and wires its two
 * buttons. The inner adapter writes the tapped row's id and name into the outer fields, and the
 * submit handler reads them from there. Those outer fields are the only state shared between the
 * rows and the buttons.
 */
package garrivel.dex.com.garrivel_driver;

import Model.LanguageId;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

class ChooseLanguage {

    Context context;
    int index = -1;
    /**
     * -1 means no row has been tapped, or the choice was cancelled; submit ignores -1, so pressing
     * yes without a choice changes nothing.
     */
    int languageId = -1;
    /**
     * Starts as the saved language name and then follows taps; every row compares against it with
     * equalsIgnoreCase, so it must be non-null when rows are drawn.
     */
    String languageName = null;
    Activity activity;
    DatabaseHandler databaseHandler;

    /**
     * The context is used for resources and the dialog, and the activity is the one recreated
     * after a change.
     */
    protected ChooseLanguage(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    /**
     * Call this rather than showLanguageDialog directly, because it sets databaseHandler, which
     * the dialog uses for every label lookup.
     */
    protected void showDialog() {
        databaseHandler = Helper.getDataBaseHandlerObject(context);
        List<LanguageId> languageIdList = databaseHandler.getAllLanguage();
        showLanguageDialog(languageIdList, context);
        // Set after show() is requested but before the list rows are drawn, so the saved language
        // is highlighted when the dialog first appears.
        languageName = Helper.loadSavedPreferenceString("languageName", context);
    }

    /**
     * Labels are looked up with the currently saved languageId, so the dialog appears in the old
     * language until a change is submitted.
     */
    protected void showLanguageDialog(List<LanguageId> languageIdList, Context context) {

        final Dialog dialogPreview = new Dialog(context, R.style.DialogSlideAnim_from_down);
        dialogPreview.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPreview.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialogPreview.setContentView(R.layout.selectlanguagedialog);
        // These params are copied now but applied to the window only after show().
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialogPreview.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.dimAmount = 0.8f;
        // Back press cannot close the dialog; only yes or no dismisses it.
        dialogPreview.setCancelable(false);


        final Typeface avenir = Typeface.createFromAsset(context.getAssets(), "Avenir-Book.otf");
        TextView submit = (TextView) dialogPreview.findViewById(R.id.selectsubmit);
        TextView cancel = (TextView) dialogPreview.findViewById(R.id.selectcancel);
        TextView dialogHeading = (TextView) dialogPreview.findViewById(R.id.selectdialogheading);
        ListView languageList = (ListView) dialogPreview.findViewById(R.id.languageList);
        ChooseLanguageAdapter chooseLanguageAdapter = new ChooseLanguageAdapter(context, languageIdList);
        languageList.setAdapter(chooseLanguageAdapter);
        submit.setText(databaseHandler.getTextForLabel(Helper.loadSavedPreferenceInteger("languageId", context), "yes"));
        cancel.setText(databaseHandler.getTextForLabel(Helper.loadSavedPreferenceInteger("languageId", context), "no"));

        submit.setTypeface(avenir);
        cancel.setTypeface(avenir);
        dialogHeading.setTypeface(avenir);
        // Button text is larger on tablets (30) than on phones (18).
        if (Helper.isTablet(context)) {
            submit.setTextSize(30.0f);
            cancel.setTextSize(30.0f);
        } else {
            submit.setTextSize(18.0f);
            cancel.setTextSize(18.0f);
        }

        dialogHeading.setText(databaseHandler.getTextForLabel(Helper.loadSavedPreferenceInteger("languageId", context), "selectLanguage"));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogPreview.isShowing()) {
                    dialogPreview.dismiss();
                }
                // Clears the pending choice, so a later submit cannot apply it.
                languageId = -1;
                languageName = null;
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialogPreview.isShowing()) {
                    dialogPreview.dismiss();
                }
                // Saves only a real change. For example, if the saved id is 1 and the user taps
                // the row with id 2, the id and name are saved, Constant.languageId becomes 2 and
                // the activity is recreated; tapping the row with id 1 does nothing.
                if (Helper.loadSavedPreferenceInteger("languageId", context) != languageId && languageId != -1) {
                    Helper.savePreferenceInteger("languageId", languageId, context);
                    Helper.savePreferenceString("languageName", languageName, context);
                    // Kept in step with the preference, so code that reads Constant.languageId
                    // sees the new id without reloading preferences.
                    Constant.languageId = languageId;
                    activity.recreate();
                }
            }
        });
        dialogPreview.show();
        dialogPreview.getWindow().setAttributes(lp);
    }

    /**
     * Draws one row per language. getItem returns null and getItemId returns 0 for every row, so
     * rows are identified only by their position.
     */
    class ChooseLanguageAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater;
        private Context ctx;
        private Typeface avenir;
        List<LanguageId> languageIdList = new ArrayList<>();

        public ChooseLanguageAdapter(Context context, List<LanguageId> languageList) {
            this.ctx = context;
            mLayoutInflater = LayoutInflater.from(ctx);
            avenir = Typeface.createFromAsset(ctx.getAssets(), "Avenir-Book.otf");
            languageIdList = languageList;
        }

        @Override
        public int getCount() {
            return languageIdList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * A recycled row reuses its cached holder, so the view lookups and font setting run once
         * per inflated row.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final MyViewHolder mViewHolder;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.showlanguagerow, parent, false);
                mViewHolder = new MyViewHolder(convertView);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (MyViewHolder) convertView.getTag();
            }

            mViewHolder.nameLevel.setText(languageIdList.get(position).getLangName());

            // The listener is set again on every bind so it captures this row's position. A tap
            // stores that language and calls notifyDataSetChanged, so each visible row redraws its
            // highlight.
            mViewHolder.nameLevel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    index = position;
                    languageId = languageIdList.get(position).getLangId();
                    languageName = languageIdList.get(position).getLangName();
                    notifyDataSetChanged();
                }
            });
            // Compares names, not ids, so two languages whose names match ignoring case would both
            // be highlighted.
            if (languageName.equalsIgnoreCase(languageIdList.get(position).getLangName())) {
                mViewHolder.rowBackGround.setBackgroundColor(context.getResources().getColor(R.color.secondary_text_disabled_material_light));
            } else {
                mViewHolder.rowBackGround.setBackgroundColor(context.getResources().getColor(R.color.white));
            }

            return convertView;
        }


        /**
         * Caches the row's name and background views and applies the font once, when the row is
         * inflated.
         */
        private class MyViewHolder {
            TextView nameLevel;
            LinearLayout rowBackGround;

            public MyViewHolder(View convertView) {
                nameLevel = (TextView) convertView.findViewById(R.id.languagename);
                rowBackGround = (LinearLayout) convertView.findViewById(R.id.showlanguagebackground);
                nameLevel.setTypeface(avenir);

            }
        }
    }
}
