/*
 * Shows a swipeable full-screen gallery of image URIs passed in the launching Intent, and lets the
 * user save the current image as a JPEG on external storage, set it as the device wallpaper, share
 * it, or toggle it as a favourite. onCreate reads the list and start position, builds the pager
 * through setUpViewPager, and each page change calls setAssetPath, which points the static
 * assetPath at the selected image in asset-relative form. save, setwall, the permission callback
 * and share all read assetPath. Favourites live as a Gson-encoded string list under "fav" in
 * AppContext.prefs, mirrored in Fav_Array.faveeee, and the fave button's tag ("gray" or "yellow")
 * records whether the current image is in that list. Counters in the "setting" preferences decide
 * when swipes, saves and wallpaper taps call into Ad.
 */
package com.jalnotia.naghshehayeclash;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pandora.Pandora;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public  class FullImageActivity extends AppCompatActivity {

    /**
     * Image URIs from the Intent's "images" extra; the pager's page index is used directly as an
     * index into this list, so its order must match the adapter's copy.
     */
    private List<String> mImages;

    private ViewPager mViewPager;
    public static String assetPath;
    /**
     * Start page from the Intent extras; set only in onCreate, so later swipes do not change it.
     */
    public static int mPosition;
    ImageView save,wallpaper,share,fave;
    AppBarLayout appBarLayout;
    /**
     * Display size in pixels, read in onCreate; saved and wallpaper bitmaps are stretched to
     * exactly these dimensions.
     */
    int width,height;
    RelativeLayout banner;
    /**
     * Private "setting" preferences holding the "counter", "counter1" and "counter2" tallies that
     * pace the Ad calls.
     */
    public SharedPreferences sp;

    /**
     * Request code that routes the storage-permission result back to the save branch of
     * onRequestPermissionsResult.
     */
    final int STORAGE_PERMISION_REQUEST_save=102;

    /**
     * True while the action buttons and app bar are on screen; showAction and the five-second
     * timer in onCreate flip it as they slide those views out or back.
     */
    boolean show=true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_image);
        setStatusBarTranslucent(true);

        banner=findViewById(R.id.Banner);
        Ad.ShowBanner(FullImageActivity.this,banner);

        sp = getApplicationContext().getSharedPreferences("setting", MODE_PRIVATE);

        // Chooses between the two Ad calls depending on whether Pandora reports its splash code
        // ready; the same choice recurs in the page listener, save, setwall, share and ads.
        if (Pandora.get().is_Splash_Code_Ready()) {
            Ad.ShowEndSplash();
        } else {
            Ad.ShowInterstitial(FullImageActivity.this);
        }


        // Reads the display size used later as the target size for saved and wallpaper bitmaps.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        height = displaymetrics.heightPixels;
        width = displaymetrics.widthPixels;

        // Clears the translucent-status flag just set by setStatusBarTranslucent and instead lays
        // content out behind the status bar with stable insets.
        Window w = getWindow();
        WindowManager.LayoutParams attrs = w.getAttributes();
        attrs.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        w.setAttributes(attrs);
        w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        appBarLayout=findViewById(R.id.top);
        save=findViewById(R.id.save);
        fave=findViewById(R.id.fave);

        wallpaper=findViewById(R.id.wallpaper);

        mViewPager = findViewById(R.id.vp);

        // After five seconds, slides the wallpaper button off to the left by its right edge, the
        // save button to the right by its left offset, and the app bar up by its bottom, leaving
        // only the image; showAction can bring them back.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {

                wallpaper.animate().translationX(-wallpaper.getRight()).setInterpolator(new AccelerateInterpolator()).start();
                save.animate().translationX(save.getLeft()).setInterpolator(new AccelerateInterpolator()).start();

                appBarLayout.animate().translationY(-appBarLayout.getBottom()).setInterpolator(new AccelerateInterpolator()).start();

                show=false;
            }
        }, 5000);





        // setUpViewPager below iterates mImages, so the launching Intent must supply the "images"
        // list.
        Intent intent = getIntent();
        if (null != intent) {
            Bundle bundle = intent.getExtras();
            if (null != bundle) {
                mImages = bundle.getStringArrayList("images");
                mPosition = bundle.getInt("position");

            }
        }


        setUpViewPager();

        // Sets the fave button's icon and tag for the starting page by decoding the stored
        // favourites, which also refreshes Fav_Array.faveeee; an empty or missing "fav" entry
        // means nothing is favourited.
        String json = AppContext.prefs.getString("fav", null);

        if (TextUtils.isEmpty(json)) {
            fave.setTag("gray");
            fave.setImageResource(R.drawable.btn_fave);
        } else {
            Gson gson1 = new Gson();
            String json1 = AppContext.prefs.getString("fav", null);
            Type type1 = new TypeToken<ArrayList<String>>() {
            }.getType();
            Fav_Array.faveeee = gson1.fromJson(json1, type1);
            if (Fav_Array.faveeee.contains(mImages.get(mViewPager.getCurrentItem()))) {
                fave.setImageResource(R.drawable.btn_favorite);
                fave.setTag("yellow");
            } else {
                fave.setImageResource(R.drawable.btn_fave);
                fave.setTag("gray");
            }
        }


        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int i) {



                // Increments the persistent swipe counter and calls into Ad on every seventh
                // selection, e.g. when the stored count reaches 7, 14 or 21; because it lives in
                // preferences, the count carries over between launches.
                sp.edit().putInt("counter",sp.getInt("counter", 0) + 1).apply();
                if (sp.getInt("counter", 0) % 7 == 0) {

                    if (Pandora.get().is_Splash_Code_Ready()) {
                        Ad.ShowEndSplash();
                    } else {
                        Ad.ShowInterstitial(FullImageActivity.this);
                    }
                }




                // Refreshes assetPath so that later save, wallpaper and share actions act on the
                // newly selected page.
                if (mViewPager != null) {
                    mViewPager.setCurrentItem(i);
                    setAssetPath(i);
                }

                // Repeats the favourite lookup from onCreate for the new page so the button
                // reflects whether this image is already stored.
                String json = AppContext.prefs.getString("fav", null);

                if (TextUtils.isEmpty(json)) {
                    fave.setTag("gray");
                    fave.setImageResource(R.drawable.btn_fave);
                } else {
                    Gson gson1 = new Gson();
                    String json1 = AppContext.prefs.getString("fav", null);
                    Type type1 = new TypeToken<ArrayList<String>>() {
                    }.getType();
                    Fav_Array.faveeee = gson1.fromJson(json1, type1);
                    if (Fav_Array.faveeee.contains(mImages.get(mViewPager.getCurrentItem()))) {
                        fave.setImageResource(R.drawable.btn_favorite);
                        fave.setTag("yellow");
                    } else {
                        fave.setImageResource(R.drawable.btn_fave);
                        fave.setTag("gray");
                    }
                }


            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar's Up button behaves the same as Back.
        if (itemId== android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Copies mImages into a new list for the adapter, then shows the start page and sets assetPath
     * for it here, because the page-change listener is attached only after this call and would not
     * report the initial page.
     */
    private void setUpViewPager() {
    List<String> s = new ArrayList<String>();
        for (String item : mImages){
            s.add(item);
        }

        FullScreenImageGalleryAdapter fullScreenImageGalleryAdapter = new FullScreenImageGalleryAdapter(s);

        mViewPager.setAdapter(fullScreenImageGalleryAdapter);
        mViewPager.setCurrentItem(mPosition);
        setAssetPath(mPosition);
    }

    private void setAssetPath(int position) {

        if ((mViewPager != null) && (mImages.size() > 0)) {
            assetPath = mImages.get(position);
            assetPath = assetPath.replace("file:///android_asset/","");
        }
    }




    /**
     * Returns true when writing to external storage is allowed at once: always below Android 6.0,
     * otherwise only if already granted. When not granted it starts the runtime request and
     * returns false, and the save then resumes in onRequestPermissionsResult.
     */
    private boolean checkStoragePermission(int Request_code) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Request_code);
                return false;
            }
        }
        return true;
    }


    /**
     * Completes a save that was waiting on the storage permission by repeating the body of save;
     * if the user denies, nothing is written.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        switch ( requestCode )
        {
            case STORAGE_PERMISION_REQUEST_save:
            {

                if( grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED)
                {

                    // Writes into a saved_images folder at the external storage root, creating it
                    // if needed.
                    String root = Environment.getExternalStorageDirectory().toString();
                    File myDir = new File(root + "/saved_images");
                    myDir.mkdirs();
                    // Picks a name from Image-0.jpg to Image-9999.jpg; a file already using that
                    // name is deleted first, so an earlier save that drew the same number is
                    // overwritten.
                    Random generator = new Random();
                    int n = 10000;
                    n = generator.nextInt(n);
                    String fname = "Image-" + n + ".jpg";
                    File file = new File(myDir, fname);
                    if (file.exists())
                        file.delete();

                    // The decoded drawable is cast to BitmapDrawable below, so the asset must be a
                    // bitmap image.
                    Drawable myDrawable = null;
                    try {
                        InputStream in = getAssets().open(assetPath);
                        myDrawable = Drawable.createFromStream(in, null);
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    Bitmap bitmap = ((BitmapDrawable) myDrawable).getBitmap();

                    // Stretches the image to the display's pixel size, then writes it as JPEG at
                    // quality 90.
                    Bitmap yourbitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);

                    try {
                        FileOutputStream out = new FileOutputStream(file);
                        yourbitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                        out.flush();
                        out.close();
                        Toast.makeText(FullImageActivity.this, "در گالری ذخیره شد.", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }


    /**
     * When the controls are shown, slides them off screen with an accelerating motion; when
     * hidden, returns them to their laid-out positions with a decelerating motion.
     */
    public void showAction(View view) {
        if(show) {

            wallpaper.animate().translationX(-wallpaper.getRight()).setInterpolator(new AccelerateInterpolator()).start();
            save.animate().translationX(save.getLeft()).setInterpolator(new AccelerateInterpolator()).start();

            appBarLayout.animate().translationY(-appBarLayout.getBottom()).setInterpolator(new AccelerateInterpolator()).start();

            show = false;
        }
        else{

            wallpaper.animate().translationX(0).setInterpolator(new DecelerateInterpolator()).start();
            save.animate().translationX(0).setInterpolator(new DecelerateInterpolator()).start();

            appBarLayout.animate().translationY(0).setInterpolator(new DecelerateInterpolator()).start();

            show = true;
        }
    }

    /**
     * Counts saves in "counter2" and calls into Ad on every third, e.g. the 3rd, 6th and 9th;
     * unlike setwall, the save still goes ahead on those taps. Without permission the write is
     * deferred to onRequestPermissionsResult.
     */
    public void save(View view) {
        sp.edit().putInt("counter2",sp.getInt("counter2", 0) + 1).apply();
        if (sp.getInt("counter2", 0) % 3 == 0) {

            if (Pandora.get().is_Splash_Code_Ready()) {
                Ad.ShowEndSplash();
            } else {
                Ad.ShowInterstitial(FullImageActivity.this);
            }
        }
        if (checkStoragePermission(STORAGE_PERMISION_REQUEST_save)) {
            String root = Environment.getExternalStorageDirectory().toString();
            File myDir = new File(root + "/saved_images");
            myDir.mkdirs();
            Random generator = new Random();
            int n = 10000;
            n = generator.nextInt(n);
            String fname = "Image-" + n + ".jpg";
            File file = new File(myDir, fname);
            if (file.exists())
                file.delete();

            Drawable myDrawable = null;
            try {
                InputStream in = getAssets().open(assetPath);
                myDrawable = Drawable.createFromStream(in, null);
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            Bitmap bitmap = ((BitmapDrawable) myDrawable).getBitmap();

            Bitmap yourbitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);

            try {
                FileOutputStream out = new FileOutputStream(file);
                yourbitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
                out.close();
                Toast.makeText(FullImageActivity.this, "در گالری ذخیره شد.", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Counts taps in "counter1"; on every third tap only the Ad call runs and the wallpaper stays
     * unchanged, so taps 1, 2, 4 and 5 set it while 3 and 6 do not. Otherwise it decodes the
     * current asset, scales it to the screen size and hands it to WallpaperManager.
     */
    public void setwall(View view) {



        sp.edit().putInt("counter1",sp.getInt("counter1", 0) + 1).apply();
        if (sp.getInt("counter1", 0) % 3 == 0) {

            if (Pandora.get().is_Splash_Code_Ready()) {
                Ad.ShowEndSplash();
            } else {
                Ad.ShowInterstitial(FullImageActivity.this);
            }
        } else{

            WallpaperManager myWallpaperManager = WallpaperManager.getInstance(getApplicationContext());

            try {
                Drawable myDrawable;

                InputStream in = getAssets().open(assetPath);
                myDrawable = Drawable.createFromStream(in, null);
                in.close();


                Bitmap bitmap = ((BitmapDrawable) myDrawable).getBitmap();

                Bitmap yourbitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);


                myWallpaperManager.setBitmap(yourbitmap);


                Toast.makeText(FullImageActivity.this, "این تصویر به عنوان پس زمینه گوشی انتخاب شد.", Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }



    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Sends an ACTION_SEND chooser whose stream is a content URI built from the package name and
     * assetPath, plus a text naming the app and a store address built from the package name,
     * granting the receiver read access to the URI, then calls into Ad.
     */
    public void share(View view) {

        final Uri PROVIDER = Uri.parse("content://" + getPackageName());
        // Installs an empty VM policy, which replaces any StrictMode VM checks set earlier.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        Uri uriFile = PROVIDER.buildUpon().appendPath(assetPath).build();


        Intent fileShareIntent = new Intent(Intent.ACTION_SEND);
        fileShareIntent.setType("*/*");
        fileShareIntent.putExtra(Intent.EXTRA_STREAM, uriFile);
        String message = "اپلیکیشن " + getString(R.string.app_name) + " \n" + "دریافت از:" + "\n" + "https://play.google.com/store/apps/details?id=" + getPackageName();
        fileShareIntent.putExtra(Intent.EXTRA_TEXT, message);

        fileShareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(fileShareIntent, "اشتراک گذاری با"));

        if (Pandora.get().is_Splash_Code_Ready()) {
            Ad.ShowEndSplash();
        } else {
            Ad.ShowInterstitial(FullImageActivity.this);
        }

    }

    /**
     * When the tag is "gray", reloads the stored list if the in-memory one is non-empty, appends
     * the current image and marks the button "yellow"; otherwise removes the image and marks it
     * "gray". Either way the whole list is re-encoded with Gson and written back to "fav".
     */
    public void fave(View view) {
        String image=mImages.get(mViewPager.getCurrentItem());
        if (fave.getTag().equals("gray")) {
                    if (Fav_Array.faveeee != null && !Fav_Array.faveeee.isEmpty()) {
                        Gson gson1 = new Gson();
                        String json1 = AppContext.prefs.getString("fav", null);
                        Type type1 = new TypeToken<ArrayList<String>>() {
                        }.getType();
                        Fav_Array.faveeee = gson1.fromJson(json1, type1);

                    }
                    Fav_Array.faveeee.add(image);

                    SharedPreferences.Editor editor = AppContext.prefs.edit();
                    Gson gson = new Gson();
                    String json = gson.toJson(Fav_Array.faveeee);
                    editor.putString("fav", json);
                    editor.apply();

                    fave.setImageResource(R.drawable.btn_favorite);
                    fave.setTag("yellow");
                } else {
                    Fav_Array.faveeee.remove(image);

                    SharedPreferences.Editor editor = AppContext.prefs.edit();
                    Gson gson = new Gson();
                    String json = gson.toJson(Fav_Array.faveeee);
                    editor.putString("fav", json);
                    editor.apply();


                    fave.setImageResource(R.drawable.btn_fave);
                    fave.setTag("gray");}

    }

    /**
     * Adds or clears the translucent-status window flag according to the argument.
     */
    protected void setStatusBarTranslucent(boolean makeTranslucent) {
        if (makeTranslucent) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Makes the Ad call directly, with the same Pandora readiness check used elsewhere.
     */
    public void ads(View v) {
        if (Pandora.get().is_Splash_Code_Ready()) {
            Ad.ShowEndSplash();} else {
            Ad.ShowInterstitial(FullImageActivity.this);
        }
    }

    public void back(View v) {
        onBackPressed();
    }

    /**
     * Inflates one full_image_adapter page per image and loads it with Picasso from the URI
     * string; an empty string leaves the page blank.
     */
    public class FullScreenImageGalleryAdapter extends PagerAdapter {
        private final List<String> mImages;
        /**
         * Refers to the most recently instantiated page's image, which can be a neighbour of the
         * visible page because ViewPager builds adjacent pages ahead.
         */
        public ImageView imageView;

        public FullScreenImageGalleryAdapter(final List<String> images) {
            mImages = images;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            final LayoutInflater inflater
                    = (LayoutInflater) container.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view
                    = inflater.inflate(R.layout.full_image_adapter, null);

            imageView = view.findViewById(R.id.iv);
            String image=mImages.get(position);
            Log.i("LOGL", "IIII "+image);
            if (!TextUtils.isEmpty(image)) {
                Picasso.with(imageView.getContext()).load(image).into(imageView);


            } else {
                imageView.setImageDrawable(null);
            }



            // Returning the added view itself is what lets isViewFromObject match a page by
            // identity and destroyItem remove it.
            container.addView(view, 0);
            return view;
        }

        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(final View view, final Object object) {
            return view == object;
        }
    }
}
