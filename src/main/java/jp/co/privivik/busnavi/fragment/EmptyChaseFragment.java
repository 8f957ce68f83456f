/*
 * Shows the empty tracking screen and gives it an options menu whose one handled item opens the
 * car-number tracking activity. onCreate turns the options menu on. That makes the framework call
 * onCreateOptionsMenu, which inflates the menu and shows the car-number item.
 * onOptionsItemSelected then sends that item's id to a new activity and passes any other id to the
 * superclass.
 */
package jp.co.privivik.busnavi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import jp.co.privivik.busnavi.AppImpl;
import jp.co.privivik.busnavi.ChaseWithCarNumberActivity;
import jp.co.privivik.busnavi.R;

/**
 * 追跡 空画面
 */
public class EmptyChaseFragment extends Fragment {

    AppImpl app;

    public static EmptyChaseFragment newInstance() {
        return new EmptyChaseFragment();
    }

    public EmptyChaseFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // app
        app = AppImpl.getInstance();

        // Without this call the framework never calls onCreateOptionsMenu for this fragment, so
        // the car-number action would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_empty_chase, container, false);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.empty_chase, menu);

        MenuItem menuItem = menu.findItem(R.id.action_find_with_car_number);
        // Forces the item visible here, whatever visibility the menu resource gives it.
        menuItem.setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();

        // Returning true marks the tap as handled; any other item id falls through to the
        // superclass default.
        if (itemId == R.id.action_find_with_car_number) {
            Intent intent = ChaseWithCarNumberActivity.newIntent(requireContext());
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
