/*
 * Looks up, inserts and searches bus stop rows through the DAO session held by the application
 * object, and derives display names, a type code and a timetable URL from a stop. Lookups by
 * operator and stop code fall back to a stop found through the hyochu operator when no row
 * matches. getGroup builds a raw SQL selection whose "?" placeholders and argument list grow in
 * step, and returns a cursor either grouped by name initial or filtered to one initial. Static
 * helpers need no instance; the other methods run on the single instance from getInstance.
 */
package jp.co.privivik.busnavi.db.operator;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.privivik.busnavi.AppImpl;
import jp.co.privivik.busnavi.db.BusStop;
import jp.co.privivik.busnavi.db.BusStopDao;
import jp.co.privivik.busnavi.db.Hyochu;
import jp.co.privivik.busnavi.db.RegexpUtil;
import jp.co.privivik.busnavi.util.Const;
import jp.co.privivik.busnavi.util.LOG;

public class BusstopOperator {

  private static BusstopOperator instance;

  AppImpl app = AppImpl.getInstance();

  HyochuOperator hyochuOperator = HyochuOperator.getInstance();

  private BusstopOperator() {
  }

  /**
   * Synchronized so that concurrent first calls still create only one instance.
   */
  public synchronized static BusstopOperator getInstance() {
    if (instance == null) {
      instance = new BusstopOperator();
    }
    return instance;
  }

  /**
   * 出力文字列を取得します.
   */
  public static String getName(Context context, BusStop busstop, boolean isJp) {
    // A null stop yields the placeholder text from Const, in Japanese or not per isJp, instead of
    // throwing.
    if (busstop == null) {
      return Const.getWrongBusStop(context, isJp);
    } else {
      return isJp ? busstop.getName() : busstop.getNameRomaji();
    }
  }

  /**
   * 出力文字列を取得します.
   */
  public static String getNameInitial(Context context, BusStop busstop, boolean isJp) {
    if (busstop == null) {
      return Const.getWrongBusStop(context, isJp);
    } else {
      return isJp ? busstop.getNameInitial() : busstop.getNameInitialRomaji();
    }
  }

  /**
   * A null stop gives "0", and stop codes starting with "D" give "2" whatever the operator.
   * Otherwise operators 0001 and 0003 give "0", 0002 and 0004 give "1", and any other gives "3";
   * for example operator "0002" with stop "A12" gives "1".
   */
  public static String getTeiType(BusStop busstop) {
    if (busstop == null) {
      return "0";
    } else {
      if (busstop.getBusstopCd().startsWith("D")) {
        return "2";
      }
      String jigyosyaCd = busstop.getJigyoshaCd();
      if (jigyosyaCd.equals("0001")) {
        return "0";
      } else if (jigyosyaCd.equals("0002")) {
        return "1";
      } else if (jigyosyaCd.equals("0003")) {
        return "0";
      } else if (jigyosyaCd.equals("0004")) {
        return "1";
      } else {
        return "3";
      }
    }
  }

  private BusStopDao getBusStopDao() {
    return app.getDaoSession().getBusStopDao();
  }

  public long create(String jigyosyaCd, Date supportedDatetime, String busstopName, double latitude, double longitude, String busstopCd) {
      // The date and the name are each passed twice, filling adjacent constructor fields, and the
      // first argument is null; the value returned by insert is passed back to the caller.
      BusStop busStop = new BusStop(null, jigyosyaCd, supportedDatetime, supportedDatetime,
          busstopName, busstopName,
          latitude, longitude, busstopCd,
          null, null, "", "", null, null, null, null);
      return getBusStopDao().insert(busStop);
  }

  public List<BusStop> getBusstopAll() {
    return getBusStopDao().queryBuilder().list();
  }

  public BusStop getBusstop(String jigyoshaCd, String busstopCd, String prevJigyoshaCd) {
    // The direct lookup runs first, and prevJigyoshaCd is used only when it finds nothing; the
    // stop resolved from the shared hyochu entry may itself be null.
    BusStop busStop = getBusstop(jigyoshaCd, busstopCd);
    if (busStop == null) {
      Hyochu hyochu = hyochuOperator.getHyochuWithShare(busstopCd, prevJigyoshaCd);
      busStop = hyochuOperator.getBusStop(hyochu);
    }
    return busStop;
  }

  public BusStop getBusstop(String jigyoshaCd, String busstopCd) {
    if (busstopCd == null) {
      return null;
    }

    List<BusStop> list = null;

    // "D" で始まる停留所コードは事業者コードを問わず検索する
    if (busstopCd.startsWith("D")) {
      list = getBusStopDao().queryBuilder().where(
          BusStopDao.Properties.BusstopCd.eq(busstopCd)).limit(1).list();
    } else {
      // If building the query throws IllegalArgumentException, the lookup reports no match instead
      // of propagating the exception.
      try {
        list = getBusStopDao().queryBuilder().where(
            BusStopDao.Properties.JigyoshaCd.eq(jigyoshaCd),
            BusStopDao.Properties.BusstopCd.eq(busstopCd)).limit(1).list();
      } catch (IllegalArgumentException e) {
        return null;
      }
    }

    // limit(1) leaves at most one row, and an empty list means null.
    if (list.size() > 0) {
      return list.get(0);
    } else {
      return null;
    }
  }

  public BusStop getBusstop(long id) {
    // unique returns null when no row has this id.
    return getBusStopDao().queryBuilder().where(BusStopDao.Properties.Id.eq(id)).limit(1).unique();
  }

  public Cursor getGroup(String target, String keyword, boolean isJp) {
    return getGroup(target, keyword, isJp, null);
  }

  /**
   * @param target 0001、0000、それ以外は全て
   */
  public Cursor getGroup(String target, String keyword, boolean isJp, String nameInitial) {

    String group;
    String order;

    if (isJp) {
      group = BusStopDao.Properties.NameInitial.columnName;
    } else {
      group = BusStopDao.Properties.NameInitialRomaji.columnName;
    }

    StringBuilder where = new StringBuilder();
    List<String> condition = Lists.newArrayList();

    if (TextUtils.isEmpty(nameInitial)) {

      // With no initial given, rows are grouped and ordered by the initial column, so the cursor
      // holds one row per initial.
      order = group;

    } else {

      where.append(group);
      where.append(" = ? ");
      // With an initial given, only that initial's stops are returned. They are ordered by reading
      // in Japanese or by romaji ascending otherwise, and group is cleared so every matching stop
      // is a separate row.
      condition.add(nameInitial);
      if (isJp) {
        order = BusStopDao.Properties.NameYomi.columnName;
      } else {
        order = BusStopDao.Properties.NameRomaji.columnName + " ASC";
      }
      group =  null;

    }

    // "0001" drops stop codes starting with "L" and keeps operators 0001, 0003 and 0000; "0000"
    // keeps only codes starting with "L"; any other target adds no condition.
    if (target.equals("0001")) {

      // AND is needed only when the initial filter has already been written.
      if (!TextUtils.isEmpty(where)) {
        where.append(" AND ");
      }

      where.append(BusStopDao.Properties.BusstopCd.columnName);
      where.append(" NOT LIKE ? ");
      condition.add("L%");

      where.append(" AND ");
      where.append(BusStopDao.Properties.JigyoshaCd.columnName);
      where.append(" IN(?, ?, ?) ");
      condition.add("0001");
      condition.add("0003");
      condition.add("0000");

    } else if (target.equals("0000")) {

      if (!TextUtils.isEmpty(where)) {
        where.append(" AND ");
      }

      where.append(BusStopDao.Properties.BusstopCd.columnName);
      where.append(" LIKE ? ");
      condition.add("L%");

    }

    if (!TextUtils.isEmpty(keyword)) {

      String likeKeyword = null;
      String likeOperator = null;

      // With regexp support the keyword is converted by RegexpUtil; otherwise it is trimmed and
      // wrapped for LIKE, so " 駅 " becomes "%駅%".
      if (app.isEnableSqliteRegexp()) {
        likeKeyword = RegexpUtil.getConstraintRegexp(keyword);
        likeOperator = " regexp ? ";
      } else {
        likeKeyword = "%" + keyword.trim() + "%";
        likeOperator = " like ? ";
      }

      if (!TextUtils.isEmpty(where)) {
        where.append(" AND ");
      }

      where.append(" ( ");
      where.append(BusStopDao.Properties.NameYomi.columnName);
      where.append(likeOperator);
      where.append(" OR ");
      where.append(BusStopDao.Properties.Name.columnName);
      where.append(likeOperator);
      where.append(" OR ");
      where.append(BusStopDao.Properties.NameRomaji.columnName);
      where.append(likeOperator);
      where.append(" ) ");
      // One argument is added per placeholder, in reading, name and romaji order.
      condition.add(likeKeyword);
      condition.add(likeKeyword);
      condition.add(likeKeyword);

    }

    LOG.i("%s", where);
    LOG.i("%s", condition);

    BusStopDao busStopDao = getBusStopDao();
    // The raw query on the BUS_STOP table takes the group and order clauses directly, and the
    // caller owns the returned cursor and must close it.
    return ((SQLiteDatabase) busStopDao.getDatabase().getRawDatabase()).query("BUS_STOP",
        busStopDao.getAllColumns(), where.toString(),
        condition.toArray(new String[0]),
        group, null, order);
  }

  public String getTimetableUrl(BusStop busStop) {
    String jigyousyaCd = busStop.getJigyoshaCd();
    String busstopCd = busStop.getBusstopCd();
    return getTimetableUrl(jigyousyaCd, busstopCd);
  }

  public String getTimetableUrl(String jigyousyaCd, String busstopCd) {

    String template = "";

    // Operators 0002 and 0004 use the train timetable template and all others use the bus
    // template. Both are filled with the operator and stop code, so "0004" and "123" give
    // list=0004,123.
    if ("0002".equals(jigyousyaCd) || "0004".equals(jigyousyaCd)) {
      template = "https://timetable.example/trainroute?f=traintimetable&list=%s,%s&ns=1";
    } else {
      template = "https://timetable.example/busroute?f=busikisaki&list=%s,%s&ns=1";
    }

    return String.format(Locale.JAPAN, template, jigyousyaCd, busstopCd);

  }

}
