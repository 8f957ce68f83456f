package jp.co.privivik.busnavi;

/**
 * One row of the preview list of UsualAlarmConfirmActivity: a lead-time header, a label with the
 * stop names or times, or the closing note for a one-time or repeating alarm.
 */
class BusstopsHolderItem {

    /**
     * Each constant's ordinal is the RecyclerView view type, and its layout is the row it inflates.
     */
    enum Type {
        HEADER(R.layout.item_list_usual_alarm_confirm_busstop_header),
        ITEM(R.layout.item_list_usual_alarm_confirm_busstop),
        DESCRIPTION(R.layout.item_list_usual_alarm_confirm_busstop_description),
        REPEAT_DESCRIPTION(R.layout.item_list_usual_alarm_confirm_busstop_repeat_description);

        final int layout;

        Type(int layout) {
            this.layout = layout;
        }
    }

    final Type type;
    final String title;
    final String busstopNames;

    private BusstopsHolderItem(Type type, String title, String busstopNames) {
        this.type = type;
        this.title = title;
        this.busstopNames = busstopNames;
    }

    static BusstopsHolderItem Header(String title) {
        return new BusstopsHolderItem(Type.HEADER, title, null);
    }

    static BusstopsHolderItem Item(String title, String busstopNames) {
        return new BusstopsHolderItem(Type.ITEM, title, busstopNames);
    }

    static BusstopsHolderItem Description() {
        return new BusstopsHolderItem(Type.DESCRIPTION, null, null);
    }

    static BusstopsHolderItem RepeatDescription() {
        return new BusstopsHolderItem(Type.REPEAT_DESCRIPTION, null, null);
    }
}
