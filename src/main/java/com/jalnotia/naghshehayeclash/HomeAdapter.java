/*
 * Binds a three-column grid of square cells in a RecyclerView, decoding each image synchronously
 * from the app's assets and showing a favourite toggle on each cell. Favourites are read from and
 * written to the Gson-encoded "fav" list in AppContext.prefs, with Fav_Array.faveeee updated
 * alongside. Cell taps report the position through OnImageClickListener, so a listener must be set
 * via setOnImageClickListener for taps to have any effect.
 */
package com.jalnotia.naghshehayeclash;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Asset URIs in display order; positions passed to the click listener index into this list.
     */
    private final List<String> mImages;
    private OnImageClickListener mOnImageClickListener;
    /**
     * Overwritten by every new ImageViewHolder, so it refers to the last created cell's image.
     */
    public ImageView mImageView;
    /**
     * Both sizes are computed in getGridItemLayoutParams and equal a third of the screen width.
     */
    private int mGridItemWidth;
    private int mGridItemHeight;

    public HomeAdapter(List<String> images) {
        setHasStableIds(true);
        mImages = images;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_adapter, viewGroup, false);
        v.setLayoutParams(getGridItemLayoutParams(v));

        return new ImageViewHolder(v);
    }

    /**
     * Decodes the asset on the calling thread each time a cell is bound; if opening fails, the
     * stack trace is printed and decoding proceeds with a null stream.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final ImageViewHolder holder = (ImageViewHolder) viewHolder;
        String image = mImages.get(position);

        InputStream inputstream = null;
        try {
             inputstream= AppContext.GlobalContext.getAssets().open(image.replaceAll("file:///android_asset/",""));
        } catch (IOException e) {
            e.printStackTrace();
        }

        Bitmap bitmap = BitmapFactory.decodeStream(inputstream);
        try {
            if (inputstream != null) inputstream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        ((ImageView) holder.itemView.findViewById(R.id.iv)).setImageBitmap(bitmap);

        // Sets the heart icon and tag from the stored favourites, refreshing Fav_Array.faveeee
        // whenever "fav" is non-empty.
        String json = AppContext.prefs.getString("fav", null);
        if (TextUtils.isEmpty(json)) {
            holder.faved.setTag("gray");
            holder.faved.setImageResource(R.drawable.btn_fave);
        } else {
            Gson gson1 = new Gson();
            String json1 = AppContext.prefs.getString("fav", null);
            Type type1 = new TypeToken<ArrayList<String>>() {
            }.getType();
            Fav_Array.faveeee = gson1.fromJson(json1, type1);

            if (Fav_Array.faveeee.contains(mImages.get(position))) {
                holder.faved.setImageResource(R.drawable.btn_faved);
                holder.faved.setTag("yellow");
            } else {
                holder.faved.setImageResource(R.drawable.btn_fave);
                holder.faved.setTag("gray");
            }
        }

        // Same toggle as in the full-screen view, but for this cell's image, taken from the
        // position captured at bind time.
        holder.faved.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String a = mImages.get(position);
                if (holder.faved.getTag().equals("gray")) {
                    if (Fav_Array.faveeee != null && !Fav_Array.faveeee.isEmpty()) {
                        Gson gson1 = new Gson();
                        String json1 = AppContext.prefs.getString("fav", null);
                        Type type1 = new TypeToken<ArrayList<String>>() {
                        }.getType();
                        Fav_Array.faveeee = gson1.fromJson(json1, type1);

                    }
                    Fav_Array.faveeee.add(a);

                    SharedPreferences.Editor editor = AppContext.prefs.edit();
                    Gson gson = new Gson();
                    String json = gson.toJson(Fav_Array.faveeee);
                    editor.putString("fav", json);
                    editor.apply();

                    holder.faved.setImageResource(R.drawable.btn_faved);
                    holder.faved.setTag("yellow");
                } else {
                    Fav_Array.faveeee.remove(a);

                    SharedPreferences.Editor editor = AppContext.prefs.edit();
                    Gson gson = new Gson();
                    String json = gson.toJson(Fav_Array.faveeee);
                    editor.putString("fav", json);
                    editor.apply();


                    holder.faved.setImageResource(R.drawable.btn_fave);
                    holder.faved.setTag("gray");
                }

            }
        });

        Log.i("LOG4", "position "+position+"  image:    "+image.replaceAll("file:///android_asset/",""));
        // Reports the bound position, not the holder's current adapter position.
        holder.mFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnImageClickListener != null) {
                    mOnImageClickListener.onImageClick(position);
                }
            }
        });
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Giving each position its own view type means holders are never recycled across positions, so
     * onCreateViewHolder runs for each newly shown position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return mImages != null ? mImages.size() : 0;
    }

    public void setOnImageClickListener(OnImageClickListener onImageClickListener) {
        mOnImageClickListener = onImageClickListener;
    }

    /**
     * Sizes a cell as a square one third of the screen width, e.g. 1080 px gives 360 by 360;
     * integer division drops the remainder, so 1081 px also gives 360. It edits the inflated
     * view's own params in place.
     */
    private ViewGroup.LayoutParams getGridItemLayoutParams(View view) {
        final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

        // Get screen width
        int screenWidth = Utils.getScreenWidth(view.getContext());

        mGridItemWidth = screenWidth / 3;//3 -> number of column
        mGridItemHeight = (screenWidth / 3);

        //set layout width and height
        layoutParams.width = mGridItemWidth;
        layoutParams.height = mGridItemHeight;

        return layoutParams;
    }

    /**
     * Caches the favourite button and the frame that receives cell taps.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder {
        private final FrameLayout mFrameLayout;
        private final ImageView faved;

        public ImageViewHolder(View view) {
            super(view);
            faved=view.findViewById(R.id.fav);
            mImageView = view.findViewById(R.id.iv);
            mFrameLayout = view.findViewById(R.id.fl);
        }
    }

    /**
     * Receives the adapter position of a tapped cell.
     */
    public interface OnImageClickListener {
        public void onImageClick(int position);
    }

}
