/*
 * Builds one of two settings-style lists, chosen by the ShowType given to newInstance. One lists
 * app information: versions, route cache size, disclaimer and help pages. The other lists external
 * links. Each row is an Attention object that builds its own view, and AttentionAdapter simply
 * asks the row for it. onCreate reads the arguments and prepares the preferences and the bus stop
 * difference updater. onViewCreated then builds the rows, attaches the adapter and dispatches
 * clicks by row class. Tapping the bus data version row runs the updater, and a successful update
 * rewrites that row's text from the preferences.
 */
package jp.co.privivik.busnavi.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.common.collect.Lists;

import java.util.List;

import jp.co.privivik.busnavi.AppImpl;
import jp.co.privivik.busnavi.ExemptionActivity;
import jp.co.privivik.busnavi.HowToActivity;
import jp.co.privivik.busnavi.QuestionActivity;
import jp.co.privivik.busnavi.R;
import jp.co.privivik.busnavi.db.BusstopDbDifferenceUpdater;
import jp.co.privivik.busnavi.db.DatabaseHelper;
import jp.co.privivik.busnavi.db.RosenDao;
import jp.co.privivik.busnavi.db.RosenStepDao;
import jp.co.privivik.busnavi.db.pref.BusInfoPrefs;
import jp.co.privivik.busnavi.util.ExAppUseUtil;

import org.greenrobot.greendao.database.Database;

public class AttentionFragment extends Fragment {

    /**
     * Picks which list onViewCreated builds; it travels through the fragment arguments as a
     * Serializable.
     */
    public enum ShowType {
        AboutApp,        // アプリ
        OfficialLinks    // 公式リンク
    }

    private static final String ARG_SHOW_TYPE = "showType";

    private DatabaseHelper helper;
    private AlertDialog contactDialog;
    private AlertDialog mailContactDialog;
    private AlertDialog telContactDialog;
    private AlertDialog otherContactDialog;
    /**
     * Created in onCreate with the child fragment manager, and run only when the bus data version
     * row is tapped.
     */
    private BusstopDbDifferenceUpdater diffUpdater;

    ListView list;
    /**
     * Rows of the current list in display order; refreshBusDataVersionDisplay walks this list to
     * find the version row.
     */
    List<Attention> attentions;
    AppImpl app;
    ShowType showType;

    // このFragmentに依存する値
    BusInfoPrefs busInfoPrefs;        // 【＞】バスデータのバージョン 表示に用いる

    /**
     * A null showType leaves the key out of the arguments, so onCreate then leaves showType unset.
     */
    public static AttentionFragment newInstance(ShowType showType) {
        AttentionFragment fragment = new AttentionFragment();
        Bundle args = new Bundle();
        if (showType != null) {
            args.putSerializable(ARG_SHOW_TYPE, showType);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The type is read back from the arguments, which the framework keeps when the fragment is
        // recreated.
        Bundle args = getArguments();
        if (args != null && args.containsKey(ARG_SHOW_TYPE)) {
            showType = (ShowType) args.getSerializable(ARG_SHOW_TYPE);
        }

        Context context = getContext();

        app = AppImpl.getInstance();

        busInfoPrefs = BusInfoPrefs.getInstance(context);

        diffUpdater = new BusstopDbDifferenceUpdater(context, getChildFragmentManager());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_attention, container, false);
        list = (ListView) rootView.findViewById(android.R.id.list);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Context context = getContext();
        // The list is built only while a context is available; without one the screen stays empty.
        if (context == null) {
            return;
        }

        switch (showType) {
            case AboutApp: {
                // Header rows open each section, and the list order is the display order. The
                // version row starts with the update time stored in the preferences.
                attentions = Lists.newArrayList(
                        new AttentionHeader(R.string.Key_InfoVC_Section_AppInfo),
                        new AttentionAppVersion(),
                        new AttentionItemVersion(busInfoPrefs.getUpdatedAt()),
                        new DeleteRouteDataCache(),
                        new AttentionHeader(R.string.Key_InfoVC_Section_Disclaimer),
                        new AttentionItem(R.string.Key_InfoVC_CellTilte_Disclaimer, R.drawable.ic_exclamation_32dp),
                        new AttentionHeader(R.string.Key_InfoVC_Section_Howto),
                        new ExplanationItem(ExplanationItem.HOW_TO, R.string.Key_InfoVC_CellTilte_Howto, R.drawable.ic_question_32dp),
                        new ExplanationItem(ExplanationItem.QUESTION, R.string.Key_InfoVC_CellTilte_Question, R.drawable.ic_question_32dp)
                );
                break;
            }
            case OfficialLinks: {
                // Each link row carries its own URL; the last row takes its URL from a string
                // resource rather than a literal.
                attentions = Lists.newArrayList(
                        new AttentionHeader(R.string.Key_InfoVC_Section_LinkAboutService),
                        new AttentionLink(R.string.Key_InfoVC_Link_Service_Now, "https://jik.nishitetsu.jp/traffic/index_pc.html"),
                        new AttentionLink(R.string.Key_InfoVC_Link_Changing, "https://jik.nishitetsu.jp/oshirase?f=info"),
                        new AttentionLink(R.string.Key_InfoVC_Link_Temp, "https://www.privivik.co.jp/bus/rinjibus/default.php?extra_kbn=1"),
                        new AttentionHeader(R.string.Key_InfoVC_Section_LinkAboutOther),
                        new AttentionLink(R.string.Key_InfoVC_Link_Nishitetsu, "https://jik.nishitetsu.jp/"),
                        new AttentionLink(R.string.Key_InfoVC_Link_AtBusde, "https://www.atbus-de.com/"),
                        new AttentionLink(R.string.Key_InfoVC_Link_QBusSearch, "http://fp.atbus-de.com/"),
                        new AttentionLink(R.string.Key_InfoVC_Link_Buss_Cha, "https://nishitetsu-ktq.jp/"),
                        new AttentionLink(R.string.Key_InfoVC_Link_BusNorikata, context.getString(R.string.Key_InfoVC_Link_HowToRide_URL))
                );
                break;
            }
            default: {
                return;
            }
        }

        // An empty footer with footer dividers enabled draws a divider under the last real row.
        list.addFooterView(new View(context));
        list.setFooterDividersEnabled(true);

        AttentionAdapter adapter = new AttentionAdapter(context, attentions);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Context context = getContext();
                if (context == null) {
                    return;
                }
                // getItemAtPosition goes through the list's wrapping adapter, so a tap on the
                // footer yields no row and matches none of the branches below.
                Attention attention = (Attention) parent.getItemAtPosition(position);
                // Dispatch goes by row class; header rows match no branch, so tapping them does
                // nothing.
                if (attention instanceof AttentionItem) {
                    Intent intent = ExemptionActivity.newIntent(requireContext());
                    startActivity(intent);
                } else if (attention instanceof ExplanationItem) {
                    // The id given at construction picks the help screen; any other id opens
                    // nothing.
                    int id2 = ((ExplanationItem) attention).getId();
                    switch (id2) {
                        case ExplanationItem.HOW_TO: {
                            Intent intent = HowToActivity.newIntent(context);
                            startActivity(intent);
                            break;
                        }
                        case ExplanationItem.QUESTION: {
                            Intent intent = QuestionActivity.newIntent(context);
                            startActivity(intent);
                            break;
                        }
                    }
                } else if (attention instanceof AttentionItemVersion) {
                    // Only the success callback acts: it reads the stored update time again and
                    // puts it into the version row. Cancel and failure leave the screen as it is.
                    diffUpdater.execute(true, new BusstopDbDifferenceUpdater.Listener() {
                        @Override
                        public void needRefreshScreen() {
                        }

                        @Override
                        public void onAfterUpdateSuccess(boolean needRefreshScreen) {
                            refreshBusDataVersionDisplay();
                        }

                        @Override
                        public void onAfterUpdateFailed() {
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                } else if (attention instanceof AttentionAppVersion) {
                    // The app version row opens this app's store page through an external URL
                    // intent.
                    String url = "https://play.google.com/store/apps/details?id=jp.co.privivik.busnavi";
                    ExAppUseUtil.openUrlIntent(context, url);
                } else if (attention instanceof DeleteRouteDataCache) {
                    showClearDataCacheDialog();
                } else if (attention instanceof AttentionLink) {
                    String url = ((AttentionLink) attention).getUrl();
                    ExAppUseUtil.openUrlIntent(context, url);
                }
            }
        });
    }

    private void refreshBusDataVersionDisplay() {
        // Rebinds the cached view of the first AttentionItemVersion in place, then stops. If that
        // row's view was never created, nothing changes.
        for (Attention attention : attentions) {
            if (!(attention instanceof AttentionItemVersion)) {
                continue;
            }

            AttentionItemDisplayView view = ((AttentionItemVersion) attention).view;
            if (view != null) {
                view.bindView(busInfoPrefs.getUpdatedAt());
            }
            break;
        }
    }

    /**
     * 経路検索に関するキャッシュをクリアする
     */
    public void showClearDataCacheDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.Key_ActionSheet_Btn_Info_CacheClear)
                .setMessage(R.string.Key_Alert_Message_CacheClear)
                .setPositiveButton(R.string.Key_Alert_Btn_Yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The tables are cleared first and the activity then restarts, so the
                        // cache row is rebuilt with the new route count.
                        clearRosen();
                        reload();

                    }
                })
                .setNegativeButton(R.string.Key_Alert_Btn_No, null)
                .show();
    }

    /**
     * 経路に関するデータを破棄する
     */
    void clearRosen() {
        // 経路関連のテーブルを再作成する
        Database db = app.getDaoSession().getDatabase();
        // Step rows are dropped before route rows, and each table is created again at once, so
        // both are empty but present for later queries. The true flags stop the calls from failing
        // when a table is already missing or already exists.
        RosenStepDao.dropTable(db, true);
        RosenStepDao.createTable(db, true);
        RosenDao.dropTable(db, true);
        RosenDao.createTable(db, true);
    }

    /**
     * 自身のActivityを再起動する。
     */
    public void reload() {
        // Restarting with the activity's own intent reopens the same screen. No animation hides
        // the swap, and finishing the old instance afterwards leaves only the new one.
        Intent intent = getActivity().getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * One row of the list; each implementation holds only the data its view needs and builds that
     * view on request.
     */
    interface Attention {
        View getView(Context context);
    }

    static class AttentionHeader implements Attention {

        private int title;

        public AttentionHeader(int title) {
            this.title = title;
        }

        @Override
        public View getView(Context context) {
            AttentionHeaderView view = new AttentionHeaderView(context);
            view.bindView(title);
            return view;
        }
    }

    static class AttentionItem implements Attention {

        private int title;
        private int drawable;

        public AttentionItem(int title, int drawable) {
            this.title = title;
            this.drawable = drawable;
        }

        @Override
        public View getView(Context context) {
            AttentionItemView view = new AttentionItemView(context);
            view.bindView(title, drawable);
            return view;
        }
    }

    /**
     * Icon row that also carries HOW_TO or QUESTION, which the click handler uses to choose the
     * help screen.
     */
    static class ExplanationItem implements Attention {

        public static final int HOW_TO = 0;
        public static final int QUESTION = 1;

        private int id;
        private int title;
        private int drawable;

        public ExplanationItem(int id, int title, int drawable) {
            this.id = id;
            this.title = title;
            this.drawable = drawable;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        @Override
        public View getView(Context context) {
            AttentionItemView view = new AttentionItemView(context);
            view.bindView(title, drawable);
            return view;
        }
    }

    /**
     * Link row that shows only its title; the URL is kept for the click handler to open.
     */
    static class AttentionLink implements Attention {

        private int title;
        private String url;

        public AttentionLink(int title, String url) {
            this.title = title;
            this.url = url;
        }

        @Override
        public View getView(Context context) {
            AttentionLinkView view = new AttentionLinkView(context);
            view.bindView(title);
            return view;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    static class AttentionAppVersion implements Attention {

        public AttentionAppVersion() {
        }

        @Override
        public View getView(Context context) {
            AttentionItemView view = new AttentionItemView(context);

            final PackageManager pm = context.getPackageManager();
            String version;
            try {
                // The version name is read from the package manager each time the view is built;
                // if the lookup fails, the placeholder x.x is shown instead.
                PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
                version = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                version = "x.x";
            }

            view.bindView(context.getString(R.string.Key_InfoVC_CellTilte_AppVersion, version), R.drawable.ic_appname_32px);
            return view;
        }
    }

    /**
     * Unlike the other rows, this one caches its view, so later getView calls return the same
     * instance and refreshBusDataVersionDisplay can rebind it. The version passed in is used only
     * when that view is first built.
     */
    static class AttentionItemVersion implements Attention {

        private String version;
        private AttentionItemDisplayView view;

        public AttentionItemVersion(String version) {
            this.version = version;
        }

        @Override
        public View getView(Context context) {
            if (view == null) {
                view = new AttentionItemDisplayView(context);
                view.bindView(version);
            }
            return view;
        }
    }

    /**
     * Non-static so it can reach app; each getView counts the stored routes again, so the count
     * shown follows the table at the time the row is drawn.
     */
    class DeleteRouteDataCache implements Attention {
        public DeleteRouteDataCache() {
        }

        @Override
        public View getView(Context context) {
            AttentionItemView view = new AttentionItemView(context);
            String histories = String.valueOf(app.getDaoSession().getRosenDao().count());
            view.bindView(context.getString(R.string.Key_InfoVC_CellTilte_CacheClear, histories), R.drawable.ic_busstopinfo_32dp);
            return view;
        }
    }

    /**
     * Resource id 0 is passed because getView is overridden. getView ignores convertView and asks
     * the row for a view every time, so views are not reused across positions.
     */
    static class AttentionAdapter extends ArrayAdapter<Attention> {

        public AttentionAdapter(@NonNull Context context, @NonNull List<Attention> objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            Attention attention = getItem(position);
            return attention.getView(getContext());
        }
    }
}
