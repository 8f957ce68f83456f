package jp.co.privivik.busnavi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;


/** What the notices-tab tests share: the first run, the tab, a layout pass and the topics asked for. */
class NoticeScreens {

    /** Starts the app after its first run and opens the notices tab, its list loaded. */
    static MainActivity openNoticesTab() {
        AppTestRule.firstRun();
        AppImpl.getInstance().setInitilized(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(MainActivity.TAB_INDEX_ATTENTION);
        RecyclerView list = main.findViewById(R.id.notificationList);
        AppTestRule.await(() -> list.getAdapter() != null);
        layout(list);
        return main;
    }

    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 2000);
    }

    /**
     * The topic operations firebase-messaging holds for its next sync, oldest first: "S!topic"
     * subscribes, "U!topic" unsubscribes. No public call tells them, so they are read from the
     * store its topic subscriber uses (one per process, so it may hold earlier tests' operations
     * too: compare what an action adds).
     */
    static List<String> topicOperations() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Class<?> storeClass = Class.forName("com.google.firebase.messaging.TopicsStore");
            Object store = ((WeakReference<?>) field(storeClass, "topicsStoreWeakReference").get(null)).get();
            Object queue = field(storeClass, "topicOperationsQueue").get(store);
            Method serialize = queue.getClass().getDeclaredMethod("serialize");
            serialize.setAccessible(true);
            return Arrays.asList(((String) serialize.invoke(queue)).split(","));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The operations added since the earlier list was read. */
    static List<String> topicOperationsSince(List<String> earlier) {
        List<String> now = topicOperations();
        return now.subList(earlier.size(), now.size());
    }

    private static Field field(Class<?> c, String name) throws NoSuchFieldException {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
