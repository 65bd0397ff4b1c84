/*
 * Fills a RecyclerView of promoted apps from four parallel string lists, showing a title and a
 * remotely loaded icon in each row. The constructor sets up the shared ImageLoader singleton and
 * the display options that onBindViewHolder reuses for every icon. A row click goes from its
 * ViewHolder, which registers itself as the row's click listener, to the ListViewClickListener
 * passed in, together with the row position.
 */
package com.selrelix.life.template.promotion;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.selrelix.life.template.R;

import java.util.ArrayList;

public class PromoWallRecyclerAdapter extends RecyclerView.Adapter<PromoWallRecyclerAdapter.ViewHolder> {

    Context mContext;
    DisplayImageOptions options;
    /**
     * Parallel lists: index i of titles, icon links, market links and categories describes the
     * same app; the fields hold the caller's lists by reference.
     */
    ArrayList<String> appTitles;
    ArrayList<String> appIconLinks;
    ArrayList<String> appMarketLinks;
    ArrayList<String> appCategories;
    /** Gets the clicks on this adapter's rows. */
    private ListViewClickListener itemClickListener;
    int numberOfElements;


    public PromoWallRecyclerAdapter(Context mContext,ListViewClickListener itemClickListener,ArrayList<String> appTitles,ArrayList<String> appIconLinks,ArrayList<String> appMarketLinks,ArrayList<String> appCategories) {

        this.mContext = mContext;
        this.itemClickListener = itemClickListener;

        // Initializes the process-wide ImageLoader with a 1 MB (1 * 1024 * 1024 bytes) LRU memory
        // cache and disk cache file names derived from hash codes.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
                .memoryCache(new LruMemoryCache(1 * 1024 * 1024))
                .discCacheFileNameGenerator(new HashCodeFileNameGenerator()).build();

        ImageLoader.getInstance().init(config);
        // The same loading drawable is shown while loading, for an empty link and on failure;
        // decoded icons are kept in memory.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.loading)
                .showImageOnFail(R.drawable.loading).cacheInMemory(true).build();

        this.appTitles = appTitles;
        this.appIconLinks = appIconLinks;
        this.appMarketLinks = appMarketLinks;
        this.appCategories=appCategories;
        this.numberOfElements = this.appMarketLinks.size();

    }

    /**
     * Looks up the title and icon views once per inflated row and registers itself as the row's
     * click listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView txtlatestAppTitle;
        ImageView latestAppIcon;

        public ViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);

            txtlatestAppTitle = (TextView) v.findViewById(R.id.latestAppTitle);
            latestAppIcon = (ImageView) v.findViewById(R.id.latestAppIcon);
        }


        @Override
        public void onClick(View view) {
            // Reports the row view and its position to the adapter's listener.
            itemClickListener.listViewClickListener(view, this.getPosition());
        }
    }

    /**
     * Implemented by the adapter's owner; receives the tapped row view and its position.
     */
    public interface ListViewClickListener {
        void listViewClickListener(View v, int position);
    }

    @Override
    public PromoWallRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.promo_wall_item, parent, false);

        PromoWallRecyclerAdapter.ViewHolder vh = new PromoWallRecyclerAdapter.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final PromoWallRecyclerAdapter.ViewHolder holder, final int position) {
        // Titles and icon links are read at the same position as market links, so they need at
        // least getItemCount() entries.
        holder.txtlatestAppTitle.setText(appTitles.get(position));

        ImageLoader.getInstance().displayImage(appIconLinks.get(position), holder.latestAppIcon,options);

    }

    @Override
    public int getItemCount() {
        // The row count comes from the market-link list and is read on each call.
        return appMarketLinks.size();
    }
}
