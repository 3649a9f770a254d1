/*
 * Shows one event record stored at actions/1 in the Realtime Database: its header, text, date, an
 * optional image and a map marker. Two value listeners watch that node. The first is attached in
 * onCreate and fills the texts and image. The second is attached once the map is ready and places
 * the marker and camera. Both overwrite the shared collectionThings field with each new snapshot,
 * and onDestroy detaches whichever of them was attached.
 */
package ru.bridario.dobrodey11.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import ru.bridario.dobrodey11.R;
import ru.bridario.dobrodey11.models.CollectionThings;

public class CollectionThingsActivity extends AppCompatActivity implements OnMapReadyCallback {
    private DatabaseReference refCollectionThings;
    private CollectionThings collectionThings;
    private GoogleMap googleMap;
    private TextView textViewHeader;
    private TextView textViewText;
    private TextView textViewDate;
    private ImageView imageView;
    /**
     * Kept so onDestroy can remove them; mapListener stays null until onMapReady runs.
     */
    private ValueEventListener textListener, mapListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        setContentView(R.layout.activity_collection_things);

        fillViews();
        // The cast needs the layout to hold a SupportMapFragment with this id; onMapReady is then
        // called back once the map can be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.collection_things_map);
        mapFragment.getMapAsync(this);
    }

    private void fillViews() {
        textViewHeader = findViewById(R.id.collection_things_header);
        textViewText = findViewById(R.id.collection_things_text);
        textViewDate = findViewById(R.id.collection_things_date);
        refCollectionThings = FirebaseDatabase.getInstance().getReference().child("actions").child("1");
        // This listener stays attached until onDestroy, so the texts refresh whenever the node
        // changes.
        textListener = refCollectionThings.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // Each change replaces collectionThings with a freshly mapped object, so the
                    // texts always show the latest node contents.
                    collectionThings = dataSnapshot.getValue(CollectionThings.class);
                    textViewHeader.setText(collectionThings.getHeader());
                    textViewText.setText(collectionThings.getText());
                    textViewDate.setText("Дата и время проведения:\n" + collectionThings.getDate());

                    String image = collectionThings.getImage();
                    // A null or empty image leaves the image view as the layout sets it. Once made
                    // visible, it is not hidden again if the image is later cleared.
                    if (image != null && !image.equals("")) {
                        imageView = findViewById(R.id.collection_things_image);
                        imageView.setVisibility(View.VISIBLE);
                        // Loading with the application context ties the request to the app rather
                        // than this activity; the placeholder shows until the picture arrives.
                        Glide.with(getApplicationContext()).load(image).apply(new RequestOptions().placeholder(R.drawable.placeholder)).into(imageView);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    public void onMapReady(final GoogleMap map) {
        // The map gets its own listener on the same node, so the marker is placed only after the
        // map exists. It fires again on every change to the node, and moves the marker.
        mapListener = refCollectionThings.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    collectionThings = dataSnapshot.getValue(CollectionThings.class);
                    googleMap = map;
                    // Clearing first keeps a single marker when the node changes, instead of
                    // adding one per update.
                    googleMap.clear();
                    LatLng latLng = new LatLng(collectionThings.getLatitude(), collectionThings.getLongitude());
                    googleMap.addMarker(new MarkerOptions().position(latLng).title(collectionThings.getLocationName())).showInfoWindow();
                    // Both the camera position and its zoom come from the record, so editing the
                    // node moves and rezooms the map.
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, collectionThings.getZoomLevel()));
                    googleMap.getUiSettings().setZoomControlsEnabled(true);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // textListener is always set by fillViews in onCreate, so it needs no null check here.
        refCollectionThings.removeEventListener(textListener);
        // The map may not have been ready.
        if (mapListener != null) {
            refCollectionThings.removeEventListener(mapListener);
        }
    }
}
