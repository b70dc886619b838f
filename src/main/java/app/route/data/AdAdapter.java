/*
 * Shows a list of ad cards built from four "@@@"-separated strings held in AppUtils. The
 * constructor splits them once into parallel arrays that share one index per card. Binding loads
 * the card's image with Glide and fills its title and description. A tap on the card's button
 * opens that card's link through a VIEW intent.
 */
package app.route.data;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garvatra.gps.navigation.live.maps.routemap.direction.R;

public class AdAdapter extends RecyclerView.Adapter<AdAdapter.AdViewHolder> {

    /**
     * Sets the card count, so linkUrls, titles and descriptions need at least as many entries as
     * this array.
     */
    public final String[] imageUrls;
    public final String[] linkUrls;
    public final String[] titles;
    public final String[] descriptions;
    public final Activity activity;

    /**
     * Non-static, so its click listener can reach the adapter's activity and linkUrls.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView title;
        public TextView description;
        public AdViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.img);
            title = view.findViewById(R.id.tvTitle);
            description = view.findViewById(R.id.tvDesc);

            view.findViewById(R.id.nativeGetOnGooglePlayStore).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUrl(activity,linkUrls[getAdapterPosition()]);
                }
            });
        }

    }

    public AdAdapter(Activity activity) {
        this.activity = activity;
        // A string without "@@@" splits into a one-element array, which gives a single card.
        this.imageUrls = AppUtils.adImageUrls.split("@@@");
        this.linkUrls = AppUtils.adLinkUrls.split("@@@");
        this.titles = AppUtils.adTitles.split("@@@");
        this.descriptions = AppUtils.adDescriptions.split("@@@");

    }

    @Override

    public AdViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(activity)
                .inflate(R.layout.custom_native_ad, parent, false);
        return new AdViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AdViewHolder holder, int position) {
        loadImage(activity,holder.image,imageUrls[position]);
        holder.description.setText(descriptions[position]);
        holder.title.setText(titles[position]);

    }

    public void openUrl(Activity activity,String url){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // When no app resolves the VIEW intent, the tap does nothing instead of throwing
        // ActivityNotFoundException.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }
    public void loadImage(Activity activity, ImageView imageView, String url){
        try {
            // Skips Glide's memory cache, so each bind loads the image again; an Exception or
            // OutOfMemoryError is caught and ignored, leaving the view unchanged.
            Glide.with(activity).load(url).skipMemoryCache(true).into(imageView);
        } catch (Exception | OutOfMemoryError exception) {

        }

    }

    @Override
    public int getItemCount() {
        return imageUrls.length;
    }
}
