/*
 * Renders one row of the bus stop list for a saved place, a bus stop, the current-location entry,
 * a deleted entry or a "More" section header. The constructor inflates the row layout into this
 * view and caches its child views. One of the two bind overloads then fills them in: bind(Place)
 * routes to setAsHere, to bind(BusStop, ...) or to its own address and deleted branches.
 * bind(BusStop, ...) calls setJigyoshaCd to choose the colour bar and icon from the operator code
 * before it writes the text lines. Each bind call only changes the views its branch touches, so
 * anything a branch leaves alone keeps the state from the previous bind.
 */
package jp.co.privivik.busnavi.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.privivik.busnavi.R;
import jp.co.privivik.busnavi.db.BusStop;
import jp.co.privivik.busnavi.db.Location;
import jp.co.privivik.busnavi.db.Place;
import jp.co.privivik.busnavi.db.operator.PlaceOperator;
import jp.co.privivik.busnavi.util.LOG;
import jp.co.privivik.busnavi.util.LocationUtil;

class BusStopItemView extends LinearLayout {

    /**
     * Main row parts: a coloured type bar, three text lines, the map affordance and the type icon;
     * all are assigned once in the constructor.
     */
    LinearLayout busstopTypeColorView;
    TextView addressView;
    TextView furiganaView;
    TextView nameView;
    LinearLayout showMap;
    ImageView busstopTypeImage;

    /**
     * Parts used to switch the row between a normal stop row and the "More" footer or header.
     */
    LinearLayout itemBusstop;
    FrameLayout moreViewBorder;
    LinearLayout moreView;
    TextView moreViewText;

    /**
     * Inflating with attachToRoot true makes the layout's children children of this view, so the
     * findViewById calls below can find them; every field is non-null only if the layout defines
     * each id.
     */
    public BusStopItemView(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.item_list_busstop_item, this, true);
        busstopTypeColorView = findViewById(R.id.busstopTypeColorView);
        addressView = findViewById(R.id.addressView);
        furiganaView = findViewById(R.id.furiganaView);
        nameView = findViewById(R.id.nameView);
        showMap = findViewById(R.id.showMap);
        busstopTypeImage = findViewById(R.id.busstopTypeImage);

        itemBusstop = findViewById(R.id.itemBusstop);
        moreViewBorder = findViewById(R.id.moreViewBorder);
        moreView = findViewById(R.id.moreView);
        moreViewText = findViewById(R.id.moreViewText);
    }

    /**
     * 検索履歴、お気に入りのバス停丁目表示
     */
    public void bind(Place place, boolean isShowingHeader, boolean isLastItem) {
        // The "More" block is shown only on the last row and hidden on every other row, so a row
        // reused in another position does not keep it.
        if (isLastItem) {
            moreView.setVisibility(VISIBLE);
        } else {
            moreView.setVisibility(GONE);
        }

        BusStop busStop = place.getBusStop();
        Location location = place.getLocation();
        itemBusstop.setVisibility(View.VISIBLE);
        moreViewBorder.setVisibility(View.VISIBLE);
        // The current-location check runs before the bus stop check, so a place that is the user's
        // location shows as "here" even when it also carries a bus stop.
        if (PlaceOperator.isYourLocation(place)) {
            setAsHere();
        } else if (busStop != null) {
            // Passes a null distance, so the address line shows the municipality name rather than
            // a distance; the moreView toggle above is repeated inside the call with the same
            // flag.
            bind(busStop, isShowingHeader, isLastItem, null);
        } else if (location != null) {
            // 住所や駅名
            addressView.setVisibility(View.GONE);
            furiganaView.setVisibility(View.GONE);
            busstopTypeColorView.setBackgroundResource(R.color.accentPurple);
            busstopTypeImage.setVisibility(View.GONE);
            busstopTypeImage.setBackground(null);
            showMap.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(location.getLongName())) {
                nameView.setText(location.getName());
            } else {
                nameView.setText(location.getLongName());
            }
        } else {
            // 削除済み
            addressView.setVisibility(View.GONE);
            // Deleted entry, with neither a bus stop nor a location: a dark bar and fixed text;
            // the map link is hidden.
            furiganaView.setVisibility(View.GONE);
            showMap.setVisibility(View.GONE);
            busstopTypeColorView.setBackgroundResource(R.color.backgroundDark);
            busstopTypeImage.setVisibility(View.GONE);
            nameView.setText("削除済み");
        }
    }

    /**
     * バス停表示
     */
    public void bind(BusStop busStop, boolean isShowingHeader, boolean isLastItem, Integer distance) {
        // Same last-row rule as bind(Place), repeated so this overload is also correct when it is
        // called directly with a distance.
        if (isLastItem) {
            moreView.setVisibility(VISIBLE);
        } else {
            moreView.setVisibility(GONE);
        }
        // A null stop takes the same deleted look as in bind(Place) and never reaches
        // setJigyoshaCd, which could not handle it.
        if (busStop == null) {
            addressView.setVisibility(View.GONE);
            furiganaView.setVisibility(View.GONE);
            busstopTypeColorView.setBackgroundResource(R.color.backgroundDark);
            busstopTypeImage.setVisibility(View.GONE);
            nameView.setText("削除済み");
        } else {
            // Shows every view again first, because setAsHere, the landmark cases and NOT_ADDED
            // hide some of them on an earlier bind of this instance.
            addressView.setVisibility(View.VISIBLE);
            furiganaView.setVisibility(View.VISIBLE);
            busstopTypeImage.setVisibility(View.VISIBLE);
            showMap.setVisibility(View.VISIBLE);

            itemBusstop.setVisibility(View.VISIBLE);
            moreViewBorder.setVisibility(View.VISIBLE);
            // Runs before the text is set; for "9999" and NOT_ADDED it hides or swaps parts that
            // the text lines below then fill but do not show.
            setJigyoshaCd(busStop.getJigyoshaCd(), busStop.getKind(), busStop.getBusstopCd(), isShowingHeader);

            // "9999" rows skip the name and address text entirely, and setAsHere overwrites the
            // name with the fixed current-location label.
            if ("9999".equals(busStop.getJigyoshaCd())) {
                setAsHere();
            } else {
                // When LocationUtil.isJapan is true, the name goes on the main line with its
                // reading above it; otherwise the romaji name goes on the main line and the
                // Japanese name moves to the upper line.
                if (LocationUtil.isJapan(getContext())) {
                    if (distance == null) {
                        addressView.setText(busStop.getSikuchosonName());
                    } else {
                        // With a distance, the address line uses the Key_Distance format; a
                        // distance of 250 is passed as the string "250" into that resource.
                        addressView.setText(getContext().getString(R.string.Key_Distance, distance.toString()));
                    }
                    furiganaView.setText(busStop.getNameYomi());
                    nameView.setText(busStop.getName());
                } else {
                    if (distance == null) {
                        addressView.setText(busStop.getSikuchosonRomaji());
                    } else {
                        addressView.setText(getContext().getString(R.string.Key_Distance, distance.toString()));
                    }
                    furiganaView.setText(busStop.getName());
                    nameView.setText(busStop.getNameRomaji());
                }
            }
        }
    }

    /**
     * Chooses the bar colour and icon from the operator code, with a "_fav" icon variant when
     * isShowingHeader is true. A switch on a String throws NullPointerException for null, so
     * jigyoshaCd must be non-null. kind must be non-null for "0001" and busstopCd must be non-null
     * for "0000".
     */
    private void setJigyoshaCd(String jigyoshaCd, String kind, String busstopCd, boolean isShowingHeader) {
        addressView.setVisibility("9999".equals(jigyoshaCd) ?
                View.GONE :
                View.VISIBLE
        );
        switch (jigyoshaCd) {
            case "0001":
                // For "0001", only kind "C" gets the orange bar and the combusstop icon; every
                // other kind falls back to the plain bus stop style.
                if (kind.equals("C")) {
                    busstopTypeColorView.setBackgroundResource(R.color.accentOrange);
                    if (isShowingHeader) {
                        busstopTypeImage.setImageResource(R.drawable.ico_combusstop_fav);
                    } else {
                        busstopTypeImage.setImageResource(R.drawable.ico_combusstop);
                    }
                } else {
                    busstopTypeColorView.setBackgroundResource(R.color.darkNavy);
                    if (isShowingHeader) {
                        busstopTypeImage.setImageResource(R.drawable.ico_busstop_fav);
                    } else {
                        busstopTypeImage.setImageResource(R.drawable.ico_busstop);
                    }
                }
                break;
            case "0002":
            case "0004":
                busstopTypeColorView.setBackgroundResource(R.color.accentPurple);
                if (isShowingHeader) {
                    busstopTypeImage.setImageResource(R.drawable.ico_station_fav);
                } else {
                    busstopTypeImage.setImageResource(R.drawable.ico_station);
                }
                break;
            case "0003":
                busstopTypeColorView.setBackgroundResource(R.color.darkNavy);
                if (isShowingHeader) {
                    busstopTypeImage.setImageResource(R.drawable.ico_busstop_fav);
                } else {
                    busstopTypeImage.setImageResource(R.drawable.ico_busstop);
                }
                break;
            case "0000":
                // Under "0000", a stop code starting with "L" is drawn as a landmark and its map
                // link is hidden; any other code gets the plain bus stop style.
                if (busstopCd.startsWith("L")) {
                    busstopTypeColorView.setBackgroundResource(R.color.secondary);
                    if (isShowingHeader) {
                        busstopTypeImage.setImageResource(R.drawable.ico_landmark_fav);
                    } else {
                        busstopTypeImage.setImageResource(R.drawable.ico_landmark);
                    }
                    showMap.setVisibility(GONE);
                } else {
                    busstopTypeColorView.setBackgroundResource(R.color.darkNavy);
                    if (isShowingHeader) {
                        busstopTypeImage.setImageResource(R.drawable.ico_busstop_fav);
                    } else {
                        busstopTypeImage.setImageResource(R.drawable.ico_busstop);
                    }
                }
                break;
            case "9999":	// 現在地
                setAsHere();
                break;
            case "NOT_ADDED":	// 「More」のセクションヘッダー以降
                // The NOT_ADDED code marks a section header row rather than a stop: the stop body
                // and its border are hidden, and only the "More" block is shown, with the
                // not-added title.
                itemBusstop.setVisibility(GONE);
                moreView.setVisibility(VISIBLE);
                moreViewBorder.setVisibility(GONE);
                moreViewText.setText(R.string.Key_Section_Title_Not_Added);
                break;
            default:
                // Any unknown code is logged with all three values and drawn in the landmark style
                // with no map link, so an unexpected operator still renders.
                LOG.i("想定外の事業者コード jigyoshaCd: %s, kind: %s, busstopCd: %s",
                        jigyoshaCd, kind, busstopCd);
                busstopTypeColorView.setBackgroundResource(R.color.secondary);
                if (isShowingHeader) {
                    busstopTypeImage.setImageResource(R.drawable.ico_landmark_fav);
                } else {
                    busstopTypeImage.setImageResource(R.drawable.ico_landmark);
                }
                showMap.setVisibility(GONE);
                break;
        }
    }

    /**
     * Current-location look: a yellow bar and a fixed label, with the icon, address, reading and
     * map link all hidden; bind(BusStop, ...) shows them again on a later bind.
     */
    private void setAsHere() {
        busstopTypeColorView.setBackgroundResource(R.color.accentYellow);
        busstopTypeImage.setVisibility(View.GONE);
        nameView.setText(R.string.Key_Section_Title_ListView_NowHere);
        addressView.setVisibility(View.GONE);
        furiganaView.setVisibility(View.GONE);
        showMap.setVisibility(GONE);
    }
}
