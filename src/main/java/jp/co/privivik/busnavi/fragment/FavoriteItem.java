/*
 * Holds one favorite for list display, together with its from-to name, condition text and type
 * text. The three strings are computed once in the constructor through FavoriteOperator, and the
 * getters then return those cached values.
 */
package jp.co.privivik.busnavi.fragment;

import jp.co.privivik.busnavi.db.Favorite;
import jp.co.privivik.busnavi.db.operator.FavoriteOperator;

/**
 * お気に入り機能とかのリスト表示をする時用のモデル
 */
class FavoriteItem {

    private Favorite favorite;

    private String displayName;
    private String condition;
    private String shubetsu;

    /**
     * The strings are built eagerly, so later changes to the favorite are not reflected in them.
     * humanFriendlyDate affects only the type text.
     */
    FavoriteItem(Favorite favorite, FavoriteOperator favoriteOperator, boolean humanFriendlyDate) {
        this.favorite = favorite;

        // 表示する出発から到着方法
        this.displayName = favoriteOperator.getNameFromTo(favorite);
        this.condition = favoriteOperator.getConditionText(this.favorite);
        this.shubetsu = favoriteOperator.getShubetsuText(this.favorite, humanFriendlyDate);
    }

    Favorite getFavorite() {
        return this.favorite;
    }

    String getDisplayName() {
        return this.displayName;
    }

    public String getCondition() {
        return condition;
    }

    public String getShubetsu() {
        return shubetsu;
    }
}
