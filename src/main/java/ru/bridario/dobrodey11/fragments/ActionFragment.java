/*
 * Shows one of three fixed actions, chosen by the "id" argument ("1", "2" or "3"). onCreateView
 * inflates the matching layout, and onViewCreated finds that layout's text, image and map views
 * and subscribes to the database node actions/<id>. One listener fills in the header, text, date
 * and optional image. Once the map fragment hands over its map, a second listener on the same node
 * places a titled marker and sets the camera. Both listeners stay live, so edits to the node
 * redraw the screen, and onDestroyView removes them.
 */
package ru.bridario.dobrodey11.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class ActionFragment extends Fragment implements OnMapReadyCallback {
    private TextView textViewHeader, textViewText, textViewDate;
    private ImageView imageView;
    private GoogleMap googleMap;
    private SupportMapFragment mapFragment;
    /**
     * refAction is shared by both listeners and by onDestroyView; the two listener fields are kept
     * only so onDestroyView can unregister them.
     */
    private DatabaseReference refAction;
    private ValueEventListener textListener, mapListener;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The same id picked the layout in onCreateView, so each branch below looks up only ids
        // that exist in that layout.
        final String id = getArguments().getString("id");

        if (id.equals("1")) {
            // Views are looked up in the activity's hierarchy, which by now holds this fragment's
            // inflated layout. The map is a child fragment declared inside that layout, so it is
            // found through the child fragment manager.
            textViewHeader = getActivity().findViewById(R.id.action_header_1);
            textViewText = getActivity().findViewById(R.id.action_text_1);
            textViewDate = getActivity().findViewById(R.id.action_date_1);
            imageView = getActivity().findViewById(R.id.action_image_1);
            mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.action_map_1);
        } else if (id.equals("2")) {
            textViewHeader = getActivity().findViewById(R.id.action_header_2);
            textViewText = getActivity().findViewById(R.id.action_text_2);
            textViewDate = getActivity().findViewById(R.id.action_date_2);
            imageView = getActivity().findViewById(R.id.action_image_2);
            mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.action_map_2);
        } else if (id.equals("3")) {
            textViewHeader = getActivity().findViewById(R.id.action_header_3);
            textViewText = getActivity().findViewById(R.id.action_text_3);
            textViewDate = getActivity().findViewById(R.id.action_date_3);
            imageView = getActivity().findViewById(R.id.action_image_3);
            mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.action_map_3);
        }

        // Both this listener and the one in onMapReady read the node actions/<id>. They fire on
        // every later change to it, not just once, until the view is destroyed.
        refAction = FirebaseDatabase.getInstance().getReference().child("actions").child(id);
        textListener = refAction.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                CollectionThings data = dataSnapshot.getValue(CollectionThings.class);
                textViewHeader.setText(data.getHeader());
                textViewText.setText(data.getText());
                // The date is shown on its own line under the fixed Russian label.
                textViewDate.setText("Дата и время проведения:\n" + data.getDate());
                String url = data.getImage();
                // An image is loaded only while the fragment is attached and the record has a
                // non-empty URL; otherwise the image view keeps the visibility the layout gave it.
                // Glide gets the application context and shows the placeholder drawable until the
                // download finishes.
                if (getActivity() != null && url != null && !url.equals("")) {
                    imageView.setVisibility(View.VISIBLE);
                    RequestOptions options = new RequestOptions().placeholder(R.drawable.placeholder);
                    Glide.with(getActivity().getApplicationContext()).load(url).apply(options).into(imageView);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        // onMapReady runs later and uses refAction, which must already be set above.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        mapListener = refAction.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                CollectionThings data = dataSnapshot.getValue(CollectionThings.class);
                // Each data change replaces the marker and moves the camera again.
                ActionFragment.this.googleMap = googleMap;
                ActionFragment.this.googleMap.clear();
                // Coordinates, title and zoom all come from the same record, so moving an action
                // in the database moves both the marker and the camera.
                LatLng markerLocation = new LatLng(data.getLatitude(), data.getLongitude());
                // The info window is opened at once, so the location name shows without a tap.
                ActionFragment.this.googleMap
                        .addMarker(new MarkerOptions()
                                .position(markerLocation)
                                .title(data.getLocationName()))
                        .showInfoWindow();
                ActionFragment.this.googleMap.moveCamera(
                        CameraUpdateFactory.newLatLngZoom(markerLocation, data.getZoomLevel()));
                ActionFragment.this.googleMap.getUiSettings().setZoomControlsEnabled(true);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // textListener is set unconditionally in onViewCreated, so it is removed without a check.
        refAction.removeEventListener(textListener);
        // The map may not have been ready.
        if (mapListener != null) {
            refAction.removeEventListener(mapListener);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final int layout;
        final String id = getArguments().getString("id");

        // These branches must match the ids handled in onViewCreated, which looks up views by the
        // per-layout ids.
        if (id.equals("1")) {
            layout = R.layout.fragment_action_1;
        } else if (id.equals("2")) {
            layout = R.layout.fragment_action_2;
        } else if (id.equals("3")) {
            layout = R.layout.fragment_action_3;
        } else {
            layout = 0;
        }

        return inflater.inflate(layout, container, false);
    }
}
