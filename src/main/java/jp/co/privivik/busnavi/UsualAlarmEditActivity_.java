/*
 * Prepares the alarm-edit screen before and after its base class runs. onCreate fills app,
 * favoriteOperator and alarm, runs the base onCreate, and then sets the layout. Setting the
 * content fires this activity's own notifier, which calls onViewChanged to look up each view by id
 * into the base fields and then calls onAfterViews. IntentBuilder_ builds the launching intent and
 * stores the alarm under the key that injectExtras_ reads back. getBean and putBean keep one
 * object per class in beans_.
 */
package jp.co.privivik.busnavi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import jp.co.privivik.busnavi.db.FavoriteAlarmItem;
import jp.co.privivik.busnavi.db.operator.FavoriteOperator_;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UsualAlarmEditActivity_
    extends UsualAlarmEditActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Key shared by injectExtras_ and by IntentBuilder_.alarm, which spells the same text as a
     * literal; changing one without the other stops the launched screen from receiving the alarm.
     */
    public final static String ALARM_EXTRA = "alarm";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Backs getBean and putBean with one entry per class: a later put replaces the earlier one,
     * and getBean returns null for a class never put.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The own notifier becomes the current one before init_, so registerOnViewChangedListener
        // there adds this activity to onViewChangedNotifier_; the previous notifier is restored
        // after the base onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the base onCreate already sees app, favoriteOperator and
        // alarm filled in.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after the base onCreate; this overload notifies the listener, so views are bound and
        // onAfterViews runs here, after the layout exists.
        setContentView(R.layout.activity_usual_alarm_edit);
    }

    @SuppressWarnings({
            "unchecked",
            "TypeParameterUnusedInFormals"
    })
    @Override
    public<T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = AppImpl_.getInstance();
        favoriteOperator = FavoriteOperator_.getInstance_(this);
        injectExtras_();
    }

    /**
     * Each of the three overloads notifies after the base call, so every setContentView call
     * re-binds all view fields and calls onAfterViews again.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static UsualAlarmEditActivity_.IntentBuilder_ intent(Context context) {
        return new UsualAlarmEditActivity_.IntentBuilder_(context);
    }

    public static UsualAlarmEditActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new UsualAlarmEditActivity_.IntentBuilder_(supportFragment);
    }

    @SuppressWarnings({
            "unchecked",
            "TypeParameterUnusedInFormals"
    })
    @Override
    public<T> T getBean(Class<T> clazz) {
        return (T) beans_.get(clazz);
    }

    @Override
    public<T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each id is looked up in the current content and cast to the field's type; an id absent
        // from the layout leaves that field null, and a view of another type throws
        // ClassCastException.
        this.toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        this.fromTo = ((TextView) hasViews.internalFindViewById(R.id.fromTo));
        this.startTimeRow = ((LinearLayout) hasViews.internalFindViewById(R.id.startTimeRow));
        this.stopTimeRow = ((LinearLayout) hasViews.internalFindViewById(R.id.stopTimeRow));
        this.startTimeHolder = ((TextView) hasViews.internalFindViewById(R.id.startTimeHolder));
        this.stopTimeHolder = ((TextView) hasViews.internalFindViewById(R.id.stopTimeHolder));
        this.once = ((RadioButton) hasViews.internalFindViewById(R.id.once));
        this.repeat = ((RadioButton) hasViews.internalFindViewById(R.id.repeat));
        this.weekRow = ((LinearLayout) hasViews.internalFindViewById(R.id.weekRow));
        this.monRow = ((LinearLayout) hasViews.internalFindViewById(R.id.monRow));
        this.tueRow = ((LinearLayout) hasViews.internalFindViewById(R.id.tueRow));
        this.wedRow = ((LinearLayout) hasViews.internalFindViewById(R.id.wedRow));
        this.thuRow = ((LinearLayout) hasViews.internalFindViewById(R.id.thuRow));
        this.friRow = ((LinearLayout) hasViews.internalFindViewById(R.id.friRow));
        this.satRow = ((LinearLayout) hasViews.internalFindViewById(R.id.satRow));
        this.sunRow = ((LinearLayout) hasViews.internalFindViewById(R.id.sunRow));
        this.monCheck = ((CheckBox) hasViews.internalFindViewById(R.id.monCheck));
        this.tueCheck = ((CheckBox) hasViews.internalFindViewById(R.id.tueCheck));
        this.wedCheck = ((CheckBox) hasViews.internalFindViewById(R.id.wedCheck));
        this.thuCheck = ((CheckBox) hasViews.internalFindViewById(R.id.thuCheck));
        this.friCheck = ((CheckBox) hasViews.internalFindViewById(R.id.friCheck));
        this.satCheck = ((CheckBox) hasViews.internalFindViewById(R.id.satCheck));
        this.sunCheck = ((CheckBox) hasViews.internalFindViewById(R.id.sunCheck));
        this.before5min = ((CheckBox) hasViews.internalFindViewById(R.id.before5min));
        this.before10min = ((CheckBox) hasViews.internalFindViewById(R.id.before10min));
        this.before15min = ((CheckBox) hasViews.internalFindViewById(R.id.before15min));
        this.before20min = ((CheckBox) hasViews.internalFindViewById(R.id.before20min));
        this.before25min = ((CheckBox) hasViews.internalFindViewById(R.id.before25min));
        this.before30min = ((CheckBox) hasViews.internalFindViewById(R.id.before30min));
        this.remove = ((Button) hasViews.internalFindViewById(R.id.remove));
        this.confirm = ((Button) hasViews.internalFindViewById(R.id.confirm));
        // Runs last, so onAfterViews can rely on every field above being assigned, or null where
        // its id is missing.
        onAfterViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home item is handled here and consumed; every other item goes to the base
        // class.
        if (item.getItemId() == android.R.id.home) {
            onMenuHome();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        // No extras, or no alarm key, leaves alarm as it was; a stored value is cast to
        // FavoriteAlarmItem.
        if (extras_!= null) {
            if (extras_.containsKey(ALARM_EXTRA)) {
                alarm = ((FavoriteAlarmItem) extras_.getSerializable(ALARM_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extras so alarm follows the replacement intent; if that intent carries no
        // alarm key, the previous alarm is kept.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<UsualAlarmEditActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, UsualAlarmEditActivity_.class);
        }

        /**
         * The fragment's activity becomes the context, and keeping the fragment routes
         * startForResult through it so the result returns to the fragment.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), UsualAlarmEditActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                // From an Activity, the request code and lastOptions are passed on; from any other
                // context the activity starts plainly, requestCode is dropped and no result comes
                // back.
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        public UsualAlarmEditActivity_.IntentBuilder_ alarm(FavoriteAlarmItem alarm) {
            // Writes under the same key as ALARM_EXTRA, which injectExtras_ reads in the launched
            // activity.
            return super.extra("alarm", alarm);
        }

    }

}
