package com.jalnotia.naghshehayeclash;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The launcher: a three-column grid of the map images shipped in assets/maps; a tap opens the
 * image full screen.
 */
public class MainActivity extends AppCompatActivity implements HomeAdapter.OnImageClickListener {

    private static final String FOLDER = "maps";

    private final ArrayList<String> mImages = new ArrayList<String>();
    private RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // If listing fails, the trace is printed and the grid shows only what was added before the
        // failure, with no crash.
        try {
            for (String name : getAssets().list(FOLDER)) {
                mImages.add("file:///android_asset/" + FOLDER + "/" + name);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        HomeAdapter adapter = new HomeAdapter(mImages);
        adapter.setOnImageClickListener(this);
        mRecyclerView = findViewById(R.id.rv);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Favourites may have changed on the full-screen page: rebind so the stars match.
        mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onImageClick(int position) {
        Intent intent = new Intent(this, FullImageActivity.class);
        // The same list the grid shows is sent, so a position means the same image on both pages.
        intent.putStringArrayListExtra("images", mImages);
        intent.putExtra("position", position);
        startActivity(intent);
    }
}
