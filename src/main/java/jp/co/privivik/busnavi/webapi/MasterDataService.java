/*
 * Defines Retrofit calls to a master-data host, plus static helpers that enqueue each call and
 * turn the body into callback arguments. The all_history text becomes a list of lines, and the
 * first history_android CSV row becomes a HistoryAndroidResponse. Full or diff zip archives are
 * unpacked into a cache directory and checked for expected CSV names, and a route CSV becomes a
 * Rosen with RosenStep rows. Parsing exceptions inside onResponse are routed to the same onFailure
 * path as network errors. get(boolean) ignores force and always uses one base URL, while
 * getPushConfig uses a separate host.
 */
package jp.co.privivik.busnavi.webapi;

import android.text.TextUtils;

import com.google.common.collect.Lists;
import com.opencsv.CSVReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import jp.co.privivik.busnavi.db.Rosen;
import jp.co.privivik.busnavi.db.RosenStep;

import okhttp3.ResponseBody;

import org.zeroturnaround.zip.ZipUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface MasterDataService {
    @GET("/information.json")
    Call<InformationResponse> information();

    /**
     * These two paths have no leading slash, unlike the others, so Retrofit resolves them against
     * the base URL rather than the host root.
     */
    @GET(MasterDataPath.ALL_HISTORY)
    Call<ResponseBody> allHistory();

    /**
     * getHistoryAndroid passes the current time, so each request carries a different date
     * parameter.
     */
    @GET(MasterDataPath.HISTORY_ANDROID)
    Call<ResponseBody> historyAndroid(@Query("date") Date date);

    @GET("/{latest}.zip")
    Call<ResponseBody> latest(@retrofit2.http.Path("latest") String latest);

    /**
     * Both values are substituted into one file name, latest first, then prev.
     */
    @GET("/{latest}-{prev}.zip")
    Call<ResponseBody> latestDiff(@retrofit2.http.Path("latest") String latest, @retrofit2.http.Path("prev") String prev);

    /**
     * Filled from the Rosen's kaiseibi, jigyoshaCd, keitoCd and yobiCd, in that order.
     */
    @GET("/kaishibi4/{kaiseibi}/{jigyoshaCd}/{keitoCd}_{yobiCd}.csv")
    Call<ResponseBody> rosen(@Path("kaiseibi") String kaiseibi, @Path("jigyoshaCd") String jigyoshaCd, @Path("keitoCd") String keitoCd, @Path("yobiCd") String yobiCd);

    @GET("/push-config.json")
    Call<PushConfig> pushConfig(@Query("t") Date now);

    /**
     * Some failure callbacks receive the Throwable and others receive nothing, so error details
     * reach only the all-history and diff callers.
     */
    interface GetAllHistoryCallback {
        void onResponse(List<String> files);
        void onFailure(Throwable t);
    }

    interface GetInformationCallback {
        void onResponse(String subject, String description, Date displayed_to);
        void onFailure();
    }

    interface GetHistoryAndroidCallback {
        void onResponse(HistoryAndroidResponse parser);
        void onFailure();
    }

    interface GetLatestCallback {
        void onResponse(List<String> files);
        void onFailure();
    }

    interface GetLatestDiffCallback {
        void onResponse(List<String> files);
        void onFailure(Throwable t);
    }

    interface GetRosenCallback {
        void onResponse(Rosen rosen, List<RosenStep> rosenSteps);
        void onFailure();
    }

    static void getAllHistory(boolean force, final GetAllHistoryCallback callback) {
        get(force).allHistory().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // On an HTTP error status the body is null, and the resulting exception is
                    // routed to onFailure. For a body "a.csv\nb.csv\n", split drops the trailing
                    // empty string and gives two names. An empty body gives one empty name.
                    String body = response.body().string();
                    String[] rows = body.split("\n");
                    List<String> files = Lists.newArrayList(rows);

                    if (callback != null) {
                        callback.onResponse(files);
                    }

                } catch (Exception e) {
                    // Exceptions thrown by callback.onResponse are also caught here, so a callback
                    // can receive onResponse followed by onFailure.
                    onFailure(call, e);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();

                if (callback != null) {
                    callback.onFailure(t);
                }
            }
        });
    }

        static void getHistoryAndroid(boolean force, final GetHistoryAndroidCallback callback) {
            get(force).historyAndroid(new Date()).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        String[] readNext;

                        // Only the first CSV row is read. An empty body makes readNext return
                        // null, which produces a HistoryAndroidResponse with all fields null.
                        try (CSVReader csv = new CSVReader(new StringReader(response.body().string()));) {
                            readNext = csv.readNext();

                            if (callback != null) {
                                callback.onResponse(new HistoryAndroidResponse(readNext));
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        onFailure(call, e);
                    }

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    t.printStackTrace();
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            });
        }

    static void getLatest(boolean force, final String latest, final File cachedir, final GetLatestCallback callback) {
        get(force).latest(latest).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    try (ResponseBody body = response.body()) {
                        // The whole archive is extracted into cachedir. The body is closed by
                        // try-with-resources before the expected files are checked.
                        ZipUtil.unpack(body.byteStream(), cachedir);
                    }

                    List<String> files = Lists.newArrayList();
                    // For latest "v2", the expected files are tei.v2.csv, hyo.v2.csv and
                    // summary.v2.csv.
                    files.add(String.format("%s.%s.csv", "tei", latest));
                    files.add(String.format("%s.%s.csv", "hyo", latest));
                    files.add(String.format("%s.%s.csv", "summary", latest));

                    // If any expected name is missing, a FileNotFoundException goes to onFailure.
                    // Files that were already extracted stay in cachedir.
                    for (String file : files) {
                        if (!new File(cachedir, file).isFile()) {
                            throw new FileNotFoundException(file);
                        }
                    }

                    if (callback != null) {
                        callback.onResponse(files);
                    }

                } catch (Exception e) {
                    onFailure(call, e);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    static void getLatestDiff(boolean force, final String latest, final String prev, final File cachedir, final GetLatestDiffCallback callback) {
        get(force).latestDiff(latest, prev).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    try (ResponseBody body = response.body()) {
                        ZipUtil.unpack(body.byteStream(), cachedir);
                    }

                    List<String> files = Lists.newArrayList();
                    // For latest "v2" and prev "v1", this yields tei.v2-v1-ins.csv, -upd and -del,
                    // the same three for hyo, and summary.v2.csv. The summary name uses latest
                    // only.
                    files.add(String.format("%s.%s-%s-ins.csv", "tei", latest, prev));
                    files.add(String.format("%s.%s-%s-upd.csv", "tei", latest, prev));
                    files.add(String.format("%s.%s-%s-del.csv", "tei", latest, prev));
                    files.add(String.format("%s.%s-%s-ins.csv", "hyo", latest, prev));
                    files.add(String.format("%s.%s-%s-upd.csv", "hyo", latest, prev));
                    files.add(String.format("%s.%s-%s-del.csv", "hyo", latest, prev));
                    files.add(String.format("%s.%s.csv", "summary", latest));

                    for (String file : files) {
                        if (!new File(cachedir, file).isFile()) {
                            throw new FileNotFoundException(file);
                        }
                    }

                    if (callback != null) {
                        callback.onResponse(files);
                    }

                } catch (Exception e) {
                    onFailure(call, e);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                if (callback != null) {
                    callback.onFailure(t);
                }
            }
        });
    }

    static void getRosen(boolean force, final Rosen rosen, final GetRosenCallback callback) {
        // A null rosen returns without sending a request or calling either callback.
        if (rosen == null) {
            return;
        }

        get(force).rosen(rosen.getKaiseibi(), rosen.getJigyoshaCd(), rosen.getKeitoCd(), rosen.getYobiCd()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try (CSVReader csv = new CSVReader(new StringReader(response.body().string()));) {
                    List<RosenStep> rosenSteps = Lists.newArrayList();

                    // The first row is the header. Its columns from index 6 onward are joined into
                    // the jikoku index below.
                    String[] header = csv.readNext();

                    // Columns 0 to 5 map to fixed fields, and all later columns are joined with
                    // spaces. The row ["3","A","B","C","D","E","0700","0730"] gives teisha_jun 3
                    // and jikoku_dia "0700 0730". A non-numeric first column, or a row shorter
                    // than six columns, throws and goes to onFailure.
                    for (String[] row : csv) {
                        RosenStep rosenStep = new RosenStep();
                        rosenStep.setTeisha_jun(Integer.parseInt(row[0]));
                        rosenStep.setBusstop_cd(row[1]);
                        rosenStep.setBusstop_cd2(row[2]);
                        rosenStep.setHyochu_cd(row[3]);
                        rosenStep.setJoko_kbn(row[4]);
                        rosenStep.setKeito_renban(row[5]);
                        rosenStep.setJikoku_dia(TextUtils.join(" ", Arrays.copyOfRange(row, 6, row.length)));
                        // Links every step to its parent Rosen by id.
                        rosenStep.setRosenId(rosen.getId());
                        rosenSteps.add(rosenStep);
                    }

                    // This runs only after every row has parsed, so a failure leaves the Rosen
                    // unchanged. An empty body gives a null header, which throws here.
                    rosen.setJikokuIndex(TextUtils.join(" ", Arrays.copyOfRange(header, 6, header.length)));

                    if (callback != null) {
                        callback.onResponse(rosen, rosenSteps);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(call, e);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();

                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    static Call<PushConfig> getPushConfig(boolean force) {
        // force is unused. This uses the push-config host instead of the master-data one, and
        // returns the Call unexecuted with the current time as the t parameter.
        return get("https://pushconfig.example/").pushConfig(new Date());
    }

    static void getInformation(boolean force, final GetInformationCallback callback) {
        get(force).information().enqueue(new Callback<InformationResponse>() {
            @Override
            public void onResponse(Call<InformationResponse> call, Response<InformationResponse> response) {
                // The body is null on an HTTP error status, which is reported to the failure
                // callback.
                InformationResponse informationResponse = response.body();
                if (informationResponse == null) {
                    onFailure(call, new IllegalStateException("HTTP " + response.code()));
                    return;
                }
                // These values may be null if the JSON omits them. They are passed on unchecked.
                final String subject = informationResponse.getSubject();
                final String description = informationResponse.getDescription();
                final Date displayed_to = informationResponse.getDisplayed_to();

                if (callback != null) {
                    callback.onResponse(subject, description, displayed_to);
                }
            }

            @Override
            public void onFailure(Call<InformationResponse> call, Throwable t) {
                t.printStackTrace();
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * force is ignored, and every call uses the fixed master-data base URL.
     */
    static MasterDataService get(boolean force) {
        return get("https://masterdata.example/");
    }

    static MasterDataService get(String url) {
        // All helpers obtain their service through this method, so the base URL decides where
        // every relative path resolves.
        return WebapiClient.getRetrofit(url,MasterDataService.class);
    }

}
