/*
 * Fills in NotificationSettingsFragment at runtime. Before the base onCreate runs, onCreate
 * injects the "pushConfig" argument and the app singleton. onCreateView falls back to the
 * fragment_notification_settings layout. onViewCreated then fires the per-instance notifier so
 * onViewChanged binds the switch, the list container and the RecyclerView, and onDestroyView drops
 * the content view and those three widgets. builder() creates the fragment with a PushConfig in
 * its arguments.
 */
package jp.co.privivik.busnavi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

import jp.co.privivik.busnavi.AppImpl;
import jp.co.privivik.busnavi.R;
import jp.co.privivik.busnavi.webapi.PushConfig;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NotificationSettingsFragment_
  extends NotificationSettingsFragment
  implements BeanHolder, HasViews, OnViewChangedListener
{

  /**
   * Key written by FragmentBuilder_.pushConfig and read by injectFragmentArguments_.
   */
  public final static String PUSH_CONFIG_ARG = "pushConfig";
  private View contentView_;
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The previous notifier is saved and restored at the end, so only this fragment's notifier
    // receives the registration made in init_.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends android.view.View> T internalFindViewById(int id) {
    View view = contentView_;
    if (view == null) {
      return null;
    } else {
      // The cast is unchecked, so a wrong view type fails only where the caller assigns the
      // result, as in onViewChanged's explicit casts.
      return ((T) view.findViewById(id));
    }
  }

  @Override
  public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
    // A non-null view from the base class wins, and the generated layout is then not inflated.
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.fragment_notification_settings, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    contentView_ = null;
    // Once these are cleared, code that runs between onDestroyView and the next onViewCreated sees
    // null widgets instead of views from the discarded hierarchy.
    allowNotification = null;
    settingsListContainer = null;
    settingsList = null;
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectFragmentArguments_();
    // Set before super.onCreate, so app is already available to the base class's own onCreate.
    app = AppImpl.getInstance();
  }

  @Override
  public void onViewCreated(android.view.View view, android.os.Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Calls onViewChanged with this fragment as the HasViews, so every lookup goes through
    // contentView_.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static NotificationSettingsFragment_.FragmentBuilder_ builder() {
    return new NotificationSettingsFragment_.FragmentBuilder_();
  }

  @Override
  @SuppressWarnings(value = { "unchecked" })
  public <T extends Object> T getBean(Class<T> clazz) {
    return ((T) beans_.get(clazz));
  }

  @Override
  public <T extends Object> void putBean(Class<T> clazz, T bean) {
    beans_.put(clazz, bean);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // If an id is missing from the layout the lookup yields null, the cast still succeeds, and the
    // field is left null.
    allowNotification = ((Switch) hasViews.internalFindViewById(R.id.allowNotification));
    settingsListContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.settingsListContainer));
    settingsList = ((RecyclerView) hasViews.internalFindViewById(R.id.settingsList));
  }

  private void injectFragmentArguments_() {
    Bundle args_ = getArguments();
    if (args_!= null) {
      // Without this key pushConfig keeps the base class's value. If the key holds a null value,
      // pushConfig becomes null.
      if (args_.containsKey(PUSH_CONFIG_ARG)) {
        pushConfig = ((PushConfig) args_.getSerializable(PUSH_CONFIG_ARG));
      }
    }
  }

  public static class FragmentBuilder_
      extends FragmentBuilder<NotificationSettingsFragment_.FragmentBuilder_, NotificationSettingsFragment >
  {


    @Override
    public NotificationSettingsFragment build() {
      NotificationSettingsFragment_ fragment_ = new NotificationSettingsFragment_();
      // The builder's bundle becomes the fragment's arguments, which onCreate reads back through
      // injectFragmentArguments_.
      fragment_.setArguments(args);
      return fragment_;
    }

    public NotificationSettingsFragment_.FragmentBuilder_ pushConfig(PushConfig pushConfig) {
      args.putSerializable(PUSH_CONFIG_ARG, pushConfig);
      return this;
    }

  }

}
