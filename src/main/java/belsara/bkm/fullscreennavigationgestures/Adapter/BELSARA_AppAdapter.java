/*
 * Shows a list of apps in a RecyclerView, each row giving an icon loaded by Glide from the
 * object's icon URI and a label looked up from its package name. Tapping a row passes that package
 * name to the listener given at construction. filterList swaps in a new list to display.
 */
package belsara.bkm.fullscreennavigationgestures.Adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import belsara.bkm.fullscreennavigationgestures.R;
import belsara.bkm.fullscreennavigationgestures.objects.BELSARA_AppObject;
import belsara.bkm.fullscreennavigationgestures.utils.BELSARA_PickAppListener;
import belsara.bkm.fullscreennavigationgestures.utils.BELSARA_Utils;

import java.util.ArrayList;

public class BELSARA_AppAdapter extends RecyclerView.Adapter<BELSARA_AppAdapter.ViewHolder> {

    private Context context;

    public ArrayList<BELSARA_AppObject> appList;

    public BELSARA_PickAppListener listener;

    /**
     * Replaces the shown list by reference rather than copying it, then rebinds every row. An
     * empty list shows no rows, since getItemCount returns its size.
     */
    public void filterList(ArrayList<BELSARA_AppObject> arrayList){
        appList = arrayList;
        notifyDataSetChanged();
    }

    public BELSARA_AppAdapter(Context context, ArrayList<BELSARA_AppObject> appList, BELSARA_PickAppListener listener) {
        this.context = context;
        this.appList = appList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.belsara_item_app, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The icon string is parsed as a URI and loaded as a bitmap, with a half-size thumbnail
        // shown while the full image loads.
        Glide.with(context).asBitmap().load(Uri.parse(appList.get(position).getIcon())).thumbnail(0.5f).into(holder.im_icon_app);
        holder.tv_app_name.setText(BELSARA_Utils.getApplicationLabel(context, appList.get(position).getPkgName()));
        // The click reads appList at the position captured at bind time, so it reports whichever
        // entry the current list holds at that index when tapped.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onAppPicked(appList.get(position).getPkgName());
            }
        });
    }

    @Override
    public int getItemCount() {
        return appList.size();
    }
    class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView im_icon_app;
        public TextView tv_app_name;
        ViewHolder(View itemView) {
            super(itemView);
            // Both views are looked up once per holder from belsara_item_app and reused on every
            // bind.
            im_icon_app = itemView.findViewById(R.id.im_icon_app);
            tv_app_name = itemView.findViewById(R.id.tv_app_name);
        }
    }
}
