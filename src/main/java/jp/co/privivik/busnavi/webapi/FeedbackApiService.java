/*
 * Sends a feedback report by posting three form fields to a fixed feedback host. postReports walks
 * the stored favorites, the query history and the places, turns each entry into a name string
 * through its operator, and wraps each list in brackets. It logs each string, then passes all
 * three to reports and returns the resulting Call without executing it, so the caller decides
 * whether to run it synchronously or enqueue it. The force flag is passed to get, which ignores
 * it.
 */
package jp.co.privivik.busnavi.webapi;

import java.util.Iterator;

import jp.co.privivik.busnavi.db.Favorite;
import jp.co.privivik.busnavi.db.Place;
import jp.co.privivik.busnavi.db.Query;
import jp.co.privivik.busnavi.db.operator.FavoriteOperator;
import jp.co.privivik.busnavi.db.operator.PlaceOperator;
import jp.co.privivik.busnavi.db.operator.QueryOperator;
import jp.co.privivik.busnavi.util.LOG;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface FeedbackApiService {
    String BODY_FORMAT_PRE = "[";
    String BODY_FORMAT_POST = "]";
    /**
     * Appended after every entry, including the last. Two favorites "A" and "B" give "[A,\nB,\n]",
     * and an empty list gives "[]".
     */
    String BODY_FORMAT_TIE = ",\n";

    /**
     * Form-encoded POST: each argument is sent under its bracketed field name, in the order
     * favorite, history, place.
     */
    @FormUrlEncoded
    @POST("/reports")
    Call<ReportResponse> reports(@Field("report[favorite]") String favorite_string,
                                 @Field("report[history]") String history_string,
                                 @Field("report[place]") String place_string);

    static FeedbackApiService get(boolean force) {
        // force is unused. Each call asks WebapiClient for a service bound to the feedback host.
        return WebapiClient.getRetrofit("https://feedback.example",FeedbackApiService.class);
    }

    /**
     * The three lists are built independently and in the same way. The favorite and history
     * entries use getNameFromTo, and the places use getName.
     */
    static Call<ReportResponse> postReports(boolean force, FavoriteOperator favoriteOperator, QueryOperator queryOperator, PlaceOperator placeOperator) {
        StringBuilder favorite_string_builder = new StringBuilder(BODY_FORMAT_PRE);
        Iterator<Favorite> it_favorite = favoriteOperator.getFavorites().iterator();
        while (it_favorite.hasNext()) {
            Favorite loopfavorite = it_favorite.next();
            favorite_string_builder.append(favoriteOperator.getNameFromTo(loopfavorite));
            favorite_string_builder.append(BODY_FORMAT_TIE);
        }
        favorite_string_builder.append(BODY_FORMAT_POST);

        LOG.i("favoriteStrings: %s",favorite_string_builder.toString());


        StringBuilder history_string_builder = new StringBuilder(BODY_FORMAT_PRE);
        Iterator<Query> it_history = queryOperator.getQuerys().iterator();
        while (it_history.hasNext()) {
            Query loopquery = it_history.next();
            history_string_builder.append(queryOperator.getNameFromTo(loopquery));
            history_string_builder.append(BODY_FORMAT_TIE);

        }
        history_string_builder.append(BODY_FORMAT_POST);
        LOG.i("historyStrings: %s",history_string_builder.toString());

        StringBuilder place_string_builder = new StringBuilder(BODY_FORMAT_PRE);
        Iterator<Place> it_place = placeOperator.getPlaces().iterator();
        while (it_place.hasNext()) {
            Place loopplace = it_place.next();
            place_string_builder.append(placeOperator.getName(loopplace));
            place_string_builder.append(BODY_FORMAT_TIE);

        }
        place_string_builder.append(BODY_FORMAT_POST);
        LOG.i("placeStrings: %s",place_string_builder.toString());

        return get(force).reports(favorite_string_builder.toString(),history_string_builder.toString(),place_string_builder.toString());
    }
}
