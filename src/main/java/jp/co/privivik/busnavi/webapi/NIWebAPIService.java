/*
 * Declares the bus web API's Retrofit GET endpoints and wraps them in static helpers that turn app
 * objects into query parameters. searchRoute reads a stored route query and the slope preference,
 * builds a parameter map for the route endpoint, and returns a Call that has not been started.
 * reloadLeg sends one leg to the busnavi endpoint, identified either by its trip fields or by a
 * bus number. It then writes the reply back into that same leg object and reports one of four
 * outcomes through ReloadLegCallback. Every helper gets its service from get, and getPushChase and
 * getPushFavorite format their numbers and collections with to3digits and toListString first.
 */
package jp.co.privivik.busnavi.webapi;

import android.text.TextUtils;

import com.google.common.collect.Maps;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import jp.co.privivik.busnavi.db.BusStop;
import jp.co.privivik.busnavi.db.Place;
import jp.co.privivik.busnavi.db.operator.BusstopOperator;
import jp.co.privivik.busnavi.db.operator.QueryOperator;
import jp.co.privivik.busnavi.db.pref.CachePrefs;
import jp.co.privivik.busnavi.util.DateUtil;
import jp.co.privivik.busnavi.util.NIWebAPIType;
import jp.co.privivik.busnavi.util.ResultType;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface NIWebAPIService {

  static NIWebAPIService get(boolean isDebug) {
    // The base URL, the service interface and the interceptor are passed to WebapiClient on each
    // call of get.
    return WebapiClient.getRetrofit("https://busapi.example",
        NIWebAPIService.class, new NIWebAPIHttpClientInterceptor());
  }

  /**
   * Pads to at least three digits but never truncates: 5 gives "005", 42 gives "042", 1234 stays
   * "1234", and -5 gives "-05".
   */
  static String to3digits(int aInt) {
    return String.format(Locale.ENGLISH, "%03d", aInt);
  }

  /**
   * Wraps each element's string form in double quotes and joins them with commas inside brackets,
   * without escaping quotes inside elements. For example, 1 and 3 give ["1","3"], and an empty
   * iterator gives [].
   */
  static String toListString(Iterator<?> iterator) {
    StringBuilder sb = new StringBuilder("[");
    while (iterator.hasNext()) {
      sb.append("\"");
      sb.append(iterator.next());
      sb.append("\"");
      // The comma is added only while more elements follow, so the list never ends with a trailing
      // comma.
      if (iterator.hasNext()) {
        sb.append(",");
      }
    }
    sb.append("]");
    return sb.toString();
  }

  /**
   * Each endpoint is sent either as bus stop codes or as coordinates. In the coordinate case the
   * place must carry a non-null location, or the call throws before any request is built.
   */
  static Call<RoutesResponce> searchRoute(boolean isDebug, CachePrefs cachePrefs, String lang,
                                          jp.co.privivik.busnavi.db.Query query) {
    Map<String, String> queryMap = Maps.newHashMap();
    Place fromPlace = query.getFromPlace();
    Place toPlace = query.getToPlace();
    Date timeSince = query.getTimeSince();

    // 取得件数を設定
    Integer resultType = QueryOperator.getResultType(query);
    // 時刻表示設定を設定
    Integer timeMode = QueryOperator.getTimeMode(query);
    // 出発・到着の指定
    Integer stimeFlg = query.getStimeFlg();
    // ORDER BYの設定
    int orderBy = NIWebAPIType.STIME_FLG_ARRIVAL.equals(stimeFlg) ? 0 : 2;
    // 始発・終電の設定
    boolean isFirstLast = QueryOperator.isFirstOrLast(query);
    // 路線種別の設定
    SearchlistResponse.OperateType[] operateTypes
        = SearchlistResponse.OperateType.fromJson(query.getOperateTypes());

    BusStop bsFrom = fromPlace.getBusStop();
    BusStop bsTo = toPlace.getBusStop();
    boolean isUseCurrentTime = true;

    if (bsFrom != null) {
      queryMap.put("fjigyosha_cd", bsFrom.getJigyoshaCd());
      queryMap.put("ftei_cd", bsFrom.getBusstopCd());
      queryMap.put("ftei_type", BusstopOperator.getTeiType(bsFrom));
    } else {
      queryMap.put("flat", "" + fromPlace.getLocation().getLatitude());
      queryMap.put("flon", "" + fromPlace.getLocation().getLongitude());
    }
    if (bsTo != null) {
      queryMap.put("tjigyosha_cd", bsTo.getJigyoshaCd());
      queryMap.put("ttei_cd", bsTo.getBusstopCd());
      queryMap.put("ttei_type", BusstopOperator.getTeiType(bsTo));
    } else {
      queryMap.put("tlat", "" + toPlace.getLocation().getLatitude());
      queryMap.put("tlon", "" + toPlace.getLocation().getLongitude());
    }

    // 通過地点の設定
    Place viaPlace = query.getViaPlace();
    // A via place without a bus stop is dropped silently, because only bus stop codes are sent for
    // the via point.
    if (viaPlace != null && viaPlace.getBusStop() != null) {
      BusStop viaBusStop = viaPlace.getBusStop();
      queryMap.put("jkn_vjigyosha_cd", viaBusStop.getJigyoshaCd());
      queryMap.put("jkn_vtei_cd", viaBusStop.getBusstopCd());
      queryMap.put("jkn_vtei_type", BusstopOperator.getTeiType(viaBusStop));
    }

    // 開始時刻の設定
    if (timeSince != null) {
      // A start time more than ten minutes in the past switches jkn_busnavi to "0". For example, a
      // time 15 minutes ago gives a diff of 900000 ms, which is above 600000 ms. A null time, a
      // recent time or a future time (negative diff) keeps "1".
      long minute = 1000 * 60L;
      long diff = new Date().getTime() - timeSince.getTime();
      if (diff > 10 * minute) { // 10分以上前
        isUseCurrentTime = false;
      }
    }
    if (isUseCurrentTime) {
      queryMap.put("jkn_busnavi", "1");
    } else {
      queryMap.put("jkn_busnavi", "0");
    }

    // 昇順・降順
    queryMap.put("sort", String.valueOf(orderBy));
    // 出発・着指定
    queryMap.put("stime_flg", String.valueOf(stimeFlg));
    // 取得件数指定
    if (isFirstLast) {
      // In first/last mode, count is always 10 and noritsugicnt is not sent at all.
      queryMap.put("count", "10");
    } else {
      queryMap.put("noritsugicnt", String.valueOf(resultType));
      // A TRANSFER result type asks for 5 results; every other result type asks for 10.
      if (ResultType.TRANSFER.equals(resultType)) {
        queryMap.put("count", "5");
      } else {
        queryMap.put("count", "10");
      }
    }
    // 出発日時指定
    if (timeSince != null) {
      // The formatted start time is split on spaces and colons. Piece 0 becomes sdate with slashes
      // removed, and pieces 1 and 2 become hour and minute. If there are fewer than three pieces,
      // no date or time parameters are sent.
      String[] time = DateUtil.format(timeSince, DateUtil.FormatType.DateTime).split("[ :]");
      if (time.length > 2) {
        String sdate = time[0].replace("/", "");
        String stime_h = time[1];
        String stime_m = time[2];
        queryMap.put("sdate", sdate);
        if (isFirstLast) {
          // In first/last mode only the date and the time mode are sent; the hour and minute are
          // left out.
          queryMap.put("jkn_firstlast", String.valueOf(timeMode));
        } else {
          queryMap.put("stime_h", stime_h);
          queryMap.put("stime_m", stime_m);
        }
      }
    }
    // 路線種別
    if (operateTypes != null && operateTypes.length > 0) {
      // Each operate type is joined by its toString form, separated by commas. The parameter is
      // omitted when the array is null or empty.
      queryMap.put("jkn_shubetsu", TextUtils.join(",", operateTypes));
    }
    // スロープ
    queryMap.put("jkn_slope", cachePrefs.getIsSlopeSelected() ? "1" : "");

    // The Call is returned unexecuted; the caller must enqueue or execute it.
    return get(isDebug).route(lang, queryMap);
  }

  /**
   * 経路の再読み込み
   *
   * @param lang    言語
   * @param leg     レグ
   * @param busNo   新しく設定したいバスの番号
   * @param listener リスナ
   */
  static void reloadLeg(boolean isDebug, String lang, RoutesResponce.LegJson leg, String busNo,
                        ReloadLegCallback listener) {
    Map<String, String> queryMap = Maps.newHashMap();
    // A null or empty busNo means the leg is looked up by its own trip fields, and empty text
    // fields are skipped. Otherwise only bus_no is sent and the leg's fields are ignored.
    if (TextUtils.isEmpty(busNo)) {
      if (!TextUtils.isEmpty(leg.getJigyosha_cd())) {
        queryMap.put("jigyosha_cd", leg.getJigyosha_cd());
      }
      if (!TextUtils.isEmpty(leg.getUse_st_date())) {
        // Hyphens are removed from use_st_date before sending, so a value like 2-digit groups
        // joined by "-" goes out as one digit run.
        queryMap.put("use_st_date", leg.getUse_st_date().replace("-", ""));
      }
      if (!TextUtils.isEmpty(leg.getKeito_cd())) {
        queryMap.put("keito_cd", leg.getKeito_cd());
      }
      if (!TextUtils.isEmpty(leg.getYobi_cd())) {
        queryMap.put("yobi_cd", leg.getYobi_cd());
      }
      // The three numeric fields are padded the same way as to3digits, so a bin_no of 7 goes out
      // as "007".
      queryMap.put("bin_no", String.format(Locale.ENGLISH, "%03d", leg.getBin_no()));
      queryMap.put("forder_cd", String.format(Locale.ENGLISH, "%03d", leg.getForder_cd()));
      queryMap.put("torder_cd", String.format(Locale.ENGLISH, "%03d", leg.getTorder_cd()));
    } else {
      queryMap.put("bus_no", busNo);
    }
    get(isDebug).busnavi(lang, queryMap).enqueue(new Callback<LegResponse>() {
      @Override
      public void onResponse(Call<LegResponse> call, Response<LegResponse> response) {
        LegResponse legResponse = response.body();
        // Retrofit gives a null body for unsuccessful HTTP statuses or an empty reply, and that
        // case is reported as not found. Every listener call is null-checked, so listener may be
        // null.
        if (legResponse == null) {
          if (listener != null) {
            listener.onNotFound();
          }
        } else if (legResponse.getResponse() == 404) {
          if (listener != null) {
            listener.onRouteEnd();
          }
        } else if (legResponse.getResponse() != 200) {
          if (listener != null) {
            listener.onNotFound();
          }
        } else {
          // A leg that already carries trip fields must match the reply in isSameLegAndRes, or the
          // reload is treated as route end. An empty leg accepts whatever the server returned.
          if (!isEmptyLeg(leg) && !isSameLegAndRes(leg, legResponse)) {
            if (listener != null) {
              listener.onRouteEnd();
            }
          } else {
            // Destination, via and operate names are copied only when the lookup was by bus
            // number.
            if (!TextUtils.isEmpty(busNo)) {
              leg.setDes_name(legResponse.getDes_name());
              leg.setDes_name_foreign(legResponse.getDes_name_foreign());
              leg.setDes_no(legResponse.getDes_no());
              leg.setVia_name(legResponse.getVia_name());
              leg.setVia_name_foreign(legResponse.getVia_name_foreign());
              leg.setOperate_name(legResponse.getOperate_name());
            }
            // The caller's leg object is mutated in place inside the async callback. The same
            // instance is then handed to onResponse with navi_type set to "1".
            leg.setJigyosha_cd(legResponse.getJigyosha_cd());
            leg.setUse_st_date(legResponse.getUse_st_date());
            leg.setKeito_cd(legResponse.getKeito_cd());
            leg.setYobi_cd(legResponse.getYobi_cd());
            leg.setBin_no(legResponse.getBin_no());
            leg.setForder_cd(legResponse.getForder_cd());
            leg.setTorder_cd(legResponse.getTorder_cd());
            leg.setOkure(legResponse.getOkure());
            leg.setNow_here(legResponse.getNow_here());
            leg.setNow_here_foreign(legResponse.getNow_here_foreign());
            leg.setChaku_order_cd(legResponse.getChaku_order_cd());
            leg.setGenzaich(legResponse.getGenzaich());
            leg.setList_info(legResponse.getList_info());
            leg.setBus_no(legResponse.getBus_no());
            leg.setFare(legResponse.getFare());
            leg.setBus_type(legResponse.getBus_type());
            leg.setKeito_no(legResponse.getKeito_no());
            leg.setNavi_type("1");
            if (listener != null) {
              listener.onResponse(legResponse, leg);
            }
          }
        }
      }

      @Override
      public void onFailure(Call<LegResponse> call, Throwable t) {
        // Network or conversion errors end here; the stack trace is printed and only onFailure is
        // called.
        t.printStackTrace();
        if (listener != null) {
          listener.onFailure();
        }
      }
    });
  }

  static Call<SearchlistResponse> getSearchlist(boolean isDebug) {
    return get(isDebug).searchlist();
  }

  static Call<CriticalAnnounceResponse> getOshirase(boolean isDebug, String lang) {
    return get(isDebug).oshirase(lang);
  }

  static Call<OshiraseList> getOshiraseList(boolean isDebug, String lang) {
    return get(isDebug).oshiraseList(lang);
  }

  static Call<PushChase> getPushChase(boolean isDebug, String lang, String endpointId,
                                    String jigyosha_cd, String use_st_date, String keito_cd,
                                    String yobi_cd, int bin_no, Set<String> tsuchi_juni_list) {

    // bin_no is padded to three digits. tsuchi_juni_list is sent as a quoted list in the set's
    // iteration order, so a set without a fixed order gives no fixed order in the string.
    return get(isDebug).pushChase(
        lang,
        endpointId,
        jigyosha_cd,
        use_st_date,
        keito_cd,
        yobi_cd,
        to3digits(bin_no),
        toListString(tsuchi_juni_list.iterator())
    );
  }

  static Call<PushFavorite> getPushFavorite(boolean isDebug, String lang,
                                            String endpointId, String reserve_id,
                                            boolean is_new_reserve,
                                            String fjigyosha_cd, String ftei_cd, String ftei_type,
                                            String tjigyosha_cd, String ttei_cd, String ttei_type,
                                            String jkn_vjigyosha_cd, String jkn_vtei_cd,
                                            String jkn_vtei_type,
                                            String stime_h, String stime_m,
                                            String etime_h, String etime_m,
                                            List<Integer> repeat_list, List<Integer> time_list) {

    // is_new_reserve is sent as reserve_type 1 or 0. The two integer lists become quoted lists, so
    // [1,3] is sent as ["1","3"].
    return get(isDebug).pushFavorite(
        lang,
        endpointId,
        reserve_id,
        is_new_reserve ? 1 : 0,
        fjigyosha_cd,
        ftei_cd,
        ftei_type,
        tjigyosha_cd,
        ttei_cd,
        ttei_type,
        jkn_vjigyosha_cd,
        jkn_vtei_cd,
        jkn_vtei_type,
        stime_h,
        stime_m,
        etime_h,
        etime_m,
        toListString(repeat_list.iterator()),
        toListString(time_list.iterator())
    );
  }

  static Call<PushRelease> getPushRelease(boolean isDebug,
                                          String endpointId, String reserve_id) {
    return NIWebAPIService.get(isDebug).pushRelease(
        endpointId,
        reserve_id
    );
  }

  /**
   * レグが空か判定
   *
   * @param leg レグ
   * @return 空ならtrue
   */
  static boolean isEmptyLeg(RoutesResponce.LegJson leg) {
    // True only when use_st_date, jigyosha_cd, keito_cd and yobi_cd are all null or empty; bin_no
    // and the other fields are not checked.
    if (!TextUtils.isEmpty(leg.getUse_st_date())) {
      return false;
    }
    if (!TextUtils.isEmpty(leg.getJigyosha_cd())) {
      return false;
    }
    if (!TextUtils.isEmpty(leg.getKeito_cd())) {
      return false;
    }
    if (!TextUtils.isEmpty(leg.getYobi_cd())) {
      return false;
    }
    return true;
  }

  static boolean isSameLegAndRes(RoutesResponce.LegJson leg, LegResponse legResponse) {
    // String.valueOf lets mixed types and nulls be compared: two nulls both become "null" and
    // count as equal, but null against "" does not.
    if (!String.valueOf(leg.getUse_st_date()).equals(String.valueOf(legResponse.getUse_st_date()))) {
      return false;
    }
    if (!String.valueOf(leg.getJigyosha_cd()).equals(String.valueOf(legResponse.getJigyosha_cd()))) {
      return false;
    }
    if (!String.valueOf(leg.getKeito_cd()).equals(String.valueOf(legResponse.getKeito_cd()))) {
      return false;
    }
    if (!String.valueOf(leg.getYobi_cd()).equals(String.valueOf(legResponse.getYobi_cd()))) {
      return false;
    }
    if (!String.valueOf(leg.getBin_no()).equals(String.valueOf(legResponse.getBin_no()))) {
      return false;
    }
    if (!String.valueOf(leg.getKeito_no()).equals(String.valueOf(legResponse.getKeito_no()))) {
      return false;
    }
    // bus_no is compared only when the leg has one, so a leg without a bus number matches any
    // reply bus number.
    if (!TextUtils.isEmpty(leg.getBus_no())) {
      if (!String.valueOf(leg.getBus_no()).equals(String.valueOf(legResponse.getBus_no()))) {
        return false;
      }
    }
    return true;
  }

  /**
   * The fixed ver=3 query is kept, and lang plus every queryMap entry are added after it.
   */
  @GET("/jikoku/naviapp/route?ver=3")
  Call<RoutesResponce> route(@Query("lang") String lang, @QueryMap Map<String, String> queryMap);

  @GET("/jikoku/naviapp/searchlist")
  Call<SearchlistResponse> searchlist();

  @GET("/jikoku/naviapp/busnavi?ver=3")
  Call<LegResponse> busnavi(@Query("lang") String lang, @QueryMap Map<String, String> queryMap);

  /**
   * 重要なお知らせ
   */
  @GET("/jikoku/naviapp/oshirase?type=4&viewtype=1")
  Call<CriticalAnnounceResponse> oshirase(@Query("lang") String lang);

  /**
   * 重要なお知らせリスト
   */
  @GET("/jikoku/naviapp/oshiraselist?type=4&viewtype=1&ver=1")
  Call<OshiraseList> oshiraseList(@Query("lang") String lang);

  /**
   * プッシュ通知追いかけ
   */
  @GET("/jikoku/naviapp/pushchase?type=4&ver=1")
  Call<PushChase> pushChase(@Query("lang") String lang,
                            @Query("endpoint_id") String endpoint_id,
                            @Query("jigyosha_cd") String jigyosha_cd,
                            @Query("use_st_date") String use_st_date,
                            @Query("keito_cd") String keito_cd,
                            @Query("yobi_cd") String yobi_cd,
                            @Query("bin_no") String bin_no,
                            @Query("tsuchi_juni_list") String tsuchi_juni_list
  );

  /**
   * プッシュ通知お気に入り設定
   */
  @GET("/jikoku/naviapp/pushfavorite?type=4&ver=1")
  Call<PushFavorite> pushFavorite(@Query("lang") String lang,
                                  @Query("endpoint_id") String endpoint_id,
                                  @Query("reserve_id") String reserve_id,
                                  @Query("reserve_type") int reserve_type,
                                  @Query("fjigyosha_cd") String fjigyosha_cd,
                                  @Query("ftei_cd") String ftei_cd,
                                  @Query("ftei_type") String ftei_type,
                                  @Query("tjigyosha_cd") String tjigyosha_cd,
                                  @Query("ttei_cd") String ttei_cd,
                                  @Query("ttei_type") String ttei_type,
                                  @Query("jkn_vjigyosha_cd") String jkn_vjigyosha_cd,
                                  @Query("jkn_vtei_cd") String jkn_vtei_cd,
                                  @Query("jkn_vtei_type") String jkn_vtei_type,
                                  @Query("stime_h") String stime_h,
                                  @Query("stime_m") String stime_m,
                                  @Query("etime_h") String etime_h,
                                  @Query("etime_m") String etime_m,
                                  @Query("repeat_list") String repeat_list,
                                  @Query("time_list") String time_list
  );

  /**
   * プッシュ通知お気に入り取り消し
   */
  @GET("/jikoku/naviapp/pushrelease")
  Call<PushRelease> pushRelease(@Query("endpoint_id") String endpoint_id,
                                @Query("reserve_id") String reserve_id
  );

  /**
   * Each finished reloadLeg call with a non-null listener triggers exactly one of these four
   * methods: not found for a null body or non-200 status, route end for a 404 or a mismatched leg,
   * failure for a transport error, and response on success.
   */
  interface ReloadLegCallback {
    void onNotFound();

    void onFailure();

    void onRouteEnd();

    /**
     * legJson is the same leg object passed to reloadLeg, already updated with the reply's fields.
     */
    void onResponse(LegResponse legResponse, RoutesResponce.LegJson legJson);
  }
}
