/*
 * Shows a dialog that lists launchable apps in a three-column grid, lets the user narrow the list
 * by typing, and reports the chosen package name to the caller. onCreate inflates the layout,
 * binds the views, builds the adapter over the shared appList, attaches the search listeners, then
 * scales the views to the screen. Apps load off the main thread: onPreExecute clears appList, the
 * background step queries launcher activities and sorts them by label, and onPostExecute refills
 * appList and hides the progress bar. Search reads appList, so it only matches entries that have
 * already loaded.
 */
package belsara.bkm.fullscreennavigationgestures.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import belsara.bkm.fullscreennavigationgestures.Adapter.BELSARA_AppAdapter;
import belsara.bkm.fullscreennavigationgestures.R;
import belsara.bkm.fullscreennavigationgestures.objects.BELSARA_AppObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BELSARA_PickAppDialog extends Dialog {
    public Context context;
    public BELSARA_AppAdapter appAdapter;
    /**
     * Shared by the adapter and the loader, which clear and refill this same list; filtering
     * passes the adapter a separate list instead.
     */
    public ArrayList<BELSARA_AppObject> appList = new ArrayList<>();
    private RecyclerView rvApp;
    public BELSARA_PickAppListener listener;
    public ProgressBar pbLoading;
    private EditText edtSearch;
    LinearLayout app_popup;
    ImageView search_close;
    FrameLayout frame_lay;

    public BELSARA_PickAppDialog(@NonNull Context context, BELSARA_PickAppListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.belsara_dialog_app_picker);
        // Keeps the soft keyboard closed when the dialog opens, even though the search field is
        // present.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The views must be bound first, because declareUI, initAction and Resize all use the
        // fields set here.
        initUI();
        declareUI();
        initAction();
        Resize();
    }

    /**
     * Sizes scale from a 1080x1920 reference using integer division, which truncates. For example,
     * on a 720x1280 screen the popup becomes 720*897/1080 = 598 px wide and 1280*1077/1920 = 718
     * px tall.
     */
    private void Resize() {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;

        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams((width*897)/1080,(height*1077)/1920);
        app_popup.setLayoutParams(params1);

        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams((width*740)/1080,(height*109)/1920);
        params2.gravity = Gravity.CENTER_HORIZONTAL;
        params2.setMargins(0,(height*12)/1920,0,0);
        edtSearch.setLayoutParams(params2);

        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams((width*801)/1080,(height*702)/1920);
        params3.gravity = Gravity.CENTER;
        params3.setMargins(0,(height*80)/1920,0,0);
        frame_lay.setLayoutParams(params3);

        // Both sides come from the screen width, so the close icon stays square: 65 px at a width
        // of 1080.
        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams((width*65)/1080,(width*65)/1080);
        search_close.setLayoutParams(params4);

    }

    private void initUI() {
        app_popup = findViewById(R.id.app_popup);
        frame_lay = findViewById(R.id.frame_lay);
        rvApp = findViewById(R.id.rv_app);
        edtSearch = findViewById(R.id.edt_search);
        pbLoading = findViewById(R.id.pb_loading);
        search_close = findViewById(R.id.search_close);
    }

    private void initAction() {
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit, including the clear from the close button, so the grid
                // always matches the current text.
                filter(editable.toString());
            }
        });

        search_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher with an empty string, which matches every
                // item and restores the full list.
                edtSearch.setText("");
            }
        });

    }

    /**
     * Keeps items whose package name, not label, contains the text, ignoring case. An empty string
     * is contained in every name, so empty text keeps all items.
     */
    private void filter(String text) {
        ArrayList<BELSARA_AppObject> filteredList = new ArrayList<>();
        for (BELSARA_AppObject item : appList) {
            if (item.getPkgName().toLowerCase().contains(text.toLowerCase())) {
                filteredList.add(item);
            }
        }
        appAdapter.filterList(filteredList);
    }

    @SuppressLint("WrongConstant")
    private void declareUI() {
        rvApp.setLayoutManager(new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false));
        rvApp.setHasFixedSize(true);
        // Wraps the caller's listener so the dialog dismisses itself before the pick is forwarded.
        appAdapter = new BELSARA_AppAdapter(context, appList, new BELSARA_PickAppListener() {
            @Override
            public void onAppPicked(String packageName) {
                dismiss();
                listener.onAppPicked(packageName);
            }
        });
        rvApp.setAdapter(appAdapter);
        updateRecyclerView("");
    }

    @SuppressLint("StaticFieldLeak")
    public void updateRecyclerView(String s) {
        new AsyncTask<Void, Void, ArrayList<BELSARA_AppObject>>() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                // Runs on the main thread before the background work, so the adapter never sees a
                // half-cleared list from another thread.
                appList.clear();
            }

            @Override
            public ArrayList<BELSARA_AppObject> doInBackground(Void... aVoid) {
                PackageManager packageManager = context.getPackageManager();
                ArrayList<BELSARA_AppObject> appNames = new ArrayList<>();

                Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

                // Returns one entry per launcher activity, so a package with two launcher
                // activities is listed twice.
                List<ResolveInfo> packageList = context.getPackageManager().queryIntentActivities(mainIntent, 0);

                for (int i = 0; i < packageList.size(); i++) {
                    String appLabelName = packageList.get(i).activityInfo.applicationInfo.loadLabel(packageManager).toString();
                    String appPkgName = packageList.get(i).activityInfo.applicationInfo.packageName;
                    // Builds a resource URI from the package name and the numeric icon resource id
                    // of the application.
                    String icon = "android.resource://" + appPkgName + "/" + packageList.get(i).activityInfo.applicationInfo.icon;

                    appNames.add(new BELSARA_AppObject(appLabelName, appPkgName, icon));

                    if (appLabelName.toLowerCase().contains(appPkgName.toLowerCase())) {
                        BELSARA_AppObject object  = new BELSARA_AppObject(appLabelName, appPkgName, icon);
                        if(!checkAppExists(appPkgName, appNames)){
                            appNames.add(object);
                        }
                    }
                }

                // String.compareTo is case-sensitive, so uppercase labels sort before lowercase
                // ones: "Zoom" comes before "apps".
                Collections.sort(appNames, new Comparator<BELSARA_AppObject>() {
                    @Override
                    public int compare(BELSARA_AppObject e1, BELSARA_AppObject e2) {
                        return e1.getAppLabel().compareTo(e2.getAppLabel());
                    }
                });
                return appNames;
            }

            @SuppressLint("WrongConstant")
            @Override
            public void onPostExecute(ArrayList<BELSARA_AppObject> appNames) {
                super.onPostExecute(appNames);
                // Runs on the main thread; the full refresh redraws the whole grid, and the
                // spinner is hidden only after the data is in place.
                appList.addAll(appNames);
                appAdapter.notifyDataSetChanged();
                pbLoading.setVisibility(View.GONE);
            }
        }.execute();
    }

    /**
     * Linear scan with an exact, case-sensitive match on the package name. It keeps scanning after
     * a hit, and an empty list gives false.
     */
    public boolean checkAppExists(String pkgName, ArrayList<BELSARA_AppObject> list) {
        if(list.size()==0){
            return false;
        }else {
            boolean appExists = false;
            for (int a=0;a<list.size();a++){
                if(list.get(a).getPkgName().equals(pkgName)){
                    appExists = true;
                }
            }
            return  appExists;
        }
    }
}
