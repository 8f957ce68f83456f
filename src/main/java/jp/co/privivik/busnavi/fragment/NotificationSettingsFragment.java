/*
 * Shows a master switch for notifications and, under it, a list of push areas and push types taken
 * from a PushConfig passed in the arguments. newInstance puts the config in the argument bundle,
 * and onCreate reads it back and takes the AppImpl instance. onCreateView only finds the views.
 * onViewCreated ties the switch to the shared NotificationSettings and builds the flat row list
 * for NotificationSettingsListAdapter. The list container is hidden whenever notifications are
 * off, both at start and on every toggle, and type rows call back into invalidSettingAlert to show
 * an alert dialog.
 */
package jp.co.privivik.busnavi.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.privivik.busnavi.AppImpl;
import jp.co.privivik.busnavi.R;
import jp.co.privivik.busnavi.dialog.InvalidNotificationSettingAlertDialogFragment;
import jp.co.privivik.busnavi.notification.NotificationSettings;
import jp.co.privivik.busnavi.webapi.PushConfig;
import jp.co.privivik.busnavi.webapi.PushConfigArea;
import jp.co.privivik.busnavi.webapi.PushConfigType;

public class NotificationSettingsFragment extends Fragment {

    private static final String ARG_PUSHCONFIG = "pushConfig";

    PushConfig pushConfig;
    AppImpl app;

    Switch allowNotification;
    FrameLayout settingsListContainer;
    RecyclerView settingsList;

    /**
     * The config goes through the bundle as a Serializable, so the fragment can read it again in
     * onCreate after it is recreated.
     */
    public static NotificationSettingsFragment newInstance(PushConfig pushConfig) {
        NotificationSettingsFragment fragment = new NotificationSettingsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PUSHCONFIG, pushConfig);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is only filled when the fragment was made through newInstance. A null
        // config is accepted, and the list then shows only the two header rows.
        pushConfig = (PushConfig) getArguments().getSerializable((ARG_PUSHCONFIG));
        app = AppImpl.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification_settings, container, false);

        allowNotification = (Switch) view.findViewById(R.id.allowNotification);
        settingsListContainer = (FrameLayout) view.findViewById(R.id.settingsListContainer);
        settingsList = (RecyclerView) view.findViewById(R.id.settingsList);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // When the fragment is detached this returns early, so the switch stays unwired and the
        // list gets no adapter.
        final Context context = getContext();
        if (context == null) {
            return;
        }

        final NotificationSettings settings = app.getNotificationSettings();

        final boolean isAllow = settings.isNotificationAllowed();
        settingsListContainer.setVisibility(isAllow ? View.VISIBLE : View.GONE);

        allowNotification.setChecked(isAllow);
        allowNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The new state is written straight to the shared settings, with no confirmation
                // step and no check here.
                settings.setNotificationAllowed(isChecked);
                //toggle UI
                settingsListContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        // Areas are sorted with PushConfigArea's own natural ordering, so the row order does not
        // depend on the iteration order of the collection returned by getArea().
        List<PushConfigArea> areas = new ArrayList<PushConfigArea>();
        if (pushConfig != null) {
            if (pushConfig.getArea() != null) {
                areas.addAll(pushConfig.getArea().values());
                Collections.sort(areas);
            }
        }

        List<PushConfigType> types = new ArrayList<>();
        if (pushConfig != null) {
            if (pushConfig.getType() != null) {
                types.addAll(pushConfig.getType().values());
                Collections.sort(types);
            }
        }


        // The raw list mixes header marker strings with config objects, and the adapter picks each
        // row's layout from the element's type. The order added here is therefore the display
        // order: for example, 2 areas and 3 types give 7 rows, namely the area header, 2 areas,
        // the type header and 3 types.
        final List items = new ArrayList<>();
        items.add(NotificationSettingsListAdapter.AREA_HEADER);
        items.addAll(areas);
        items.add(NotificationSettingsListAdapter.TYPE_HEADER);
        items.addAll(types);

        // init listView
        settingsList.setLayoutManager(new LinearLayoutManager(context));
        settingsList.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        // The adapter gets this fragment so its type rows can reach app and invalidSettingAlert;
        // the adapter keeps it only through a WeakReference.
        settingsList.setAdapter(new NotificationSettingsListAdapter(this, items));

    }

    /**
     * Package-private so NotificationTypeViewHolder can call it when unchecking a type would leave
     * no type selected; the dialog is shown through this fragment's manager.
     */
    void invalidSettingAlert(int titleId,int messageId) {
        InvalidNotificationSettingAlertDialogFragment.show(getFragmentManager(),titleId, messageId);
    }
}
