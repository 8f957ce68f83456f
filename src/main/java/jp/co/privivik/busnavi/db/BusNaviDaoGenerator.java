/*
 * Command-line program that describes the app's database for the greenDAO generator and writes the
 * entity and DAO sources. main builds a version-16 schema in package jp.co.privivik.busnavi.db,
 * and addPlace adds every entity with its columns and relations. generateAll then writes the
 * output to the directory given as the first argument, or to a default path. Each entity keeps its
 * properties in the order they are added, and that order becomes the field and constructor order
 * seen in the BusStop class.
 */
package jp.co.privivik.busnavi.db;

import java.io.File;

import org.greenrobot.greendao.generator.DaoGenerator;
import org.greenrobot.greendao.generator.Entity;
import org.greenrobot.greendao.generator.Property;
import org.greenrobot.greendao.generator.Schema;

public class BusNaviDaoGenerator {
    /**
     * Written into the generated code as the schema version. The generated helpers compare it with
     * the version of the database on the device.
     */
    private static final int DB_VERSION = 16;

    public static void main(String[] args) throws Exception {
        Schema schema = new Schema(DB_VERSION, "jp.co.privivik.busnavi.db");
        addPlace(schema);

        // モデル生成先のディレクトリ
        String outDir = "../app/src/gen/java";
        // Only the first argument is read; any others are ignored.
        if (args.length > 0) {
            outDir = args[0];
        }
        // greenDAO refuses to write into a directory that does not exist, so the directory is
        // created first. mkdirs does nothing if it is already there.
        new File(outDir).mkdirs();

        new DaoGenerator().generateAll(schema, outDir);
    }

    private static void addPlace(Schema schema) {

        //RosenStep
        Entity rosenStep = schema.addEntity("RosenStep");
        // addIdProperty adds the Long primary key id, the same type BusStop uses for its id.
        rosenStep.addIdProperty();
        rosenStep.addStringProperty("busstop_cd");
        rosenStep.addStringProperty("busstop_cd2");
        rosenStep.addStringProperty("hyochu_cd");
        rosenStep.addStringProperty("joko_kbn");
        rosenStep.addIntProperty("teisha_jun");
        rosenStep.addStringProperty("keito_renban");
        rosenStep.addStringProperty("jikoku_dia");
        // rosenId is defined here but is only tied to Rosen further down, where Rosen gets a
        // to-many list of its steps through this column.
        Property rosenIdProperty = rosenStep.addLongProperty("rosenId").getProperty();


        //Route

        Entity route = schema.addEntity("Route");
        route.addIdProperty();
        route.addStringProperty("code"); //データの保存先
        route.addStringProperty("fare"); //運賃
        route.addIntProperty("norikaeCount"); //乗り換え回数
        route.addStringProperty("shoyoFun"); //所要時間
        route.addStringProperty("timeStart");
        route.addStringProperty("timeEnd");


        // Each Route points at one Result through resultId; the relation is added after Result
        // exists.
        Property resultIdProperty = route.addLongProperty("resultId").getProperty();


        //Result
        Entity result = schema.addEntity("Result");
        // implementsSerializable makes the generated class implement java.io.Serializable, as
        // BusStop does.
        result.implementsSerializable();
        result.addIdProperty();
        result.addStringProperty("code"); //データの保存先
        result.addDateProperty("time");

        // queryId, together with Query's result column, links Result and Query in both directions
        // through two separate columns.
        Property queryIdProperty = result.addLongProperty("queryId").getProperty();

        route.addToOne(result, resultIdProperty);


        Entity busStop = schema.addEntity("BusStop");
        busStop.implementsSerializable();
        busStop.addIdProperty();
        busStop.addStringProperty("busstopCd");
        busStop.addDateProperty("createdAt");
        busStop.addDateProperty("updatedAt");
        busStop.addStringProperty("jigyoshaCd");
        busStop.addStringProperty("kind");
        busStop.addDoubleProperty("latitude");
        busStop.addDoubleProperty("longitude");
        busStop.addStringProperty("name");
        busStop.addStringProperty("nameRomaji");
        busStop.addStringProperty("nameYomi");
        busStop.addStringProperty("nameInitial");
        busStop.addStringProperty("nameInitialRomaji");
        busStop.addStringProperty("sikuchosonCd");
        busStop.addStringProperty("sikuchosonName");
        busStop.addStringProperty("sikuchosonYomi");
        busStop.addStringProperty("sikuchosonRomaji");

        Entity place = schema.addEntity("Place");
        place.implementsSerializable();
        place.addIdProperty();
        place.addStringProperty("busstopCd");
        place.addDateProperty("usedAt");
        place.addDateProperty("createdAt");
        Property busStopIdProperty = place.addLongProperty("busstopId").getProperty();
        place.addToOne(busStop, busStopIdProperty);

        Entity query = schema.addEntity("Query");
        query.implementsSerializable();
        query.addIdProperty();
        query.addDateProperty("createdAt");
        query.addDateProperty("usedAt");
        query.addDateProperty("timeSince");

        Property fromPlaceIdProperty = query.addLongProperty("fromPlaceId").getProperty();
        Property toPlaceIdProperty = query.addLongProperty("toPlaceId").getProperty();
        Property viaPlaceIdProperty = query.addLongProperty("viaPlaceId").getProperty();
        Property qResultIdProperty = query.addLongProperty("resulId").getProperty();
        query.addIntProperty("resultType");
        query.addIntProperty("timeMode");
        query.addIntProperty("stimeFlg");
        query.addStringProperty("operateTypes");

        query.addToOne(result, qResultIdProperty);
        // These three to-one relations share the target entity Place, so each needs its own name:
        // fromPlace, toPlace and viaPlace.
        query.addToOne(place, fromPlaceIdProperty, "fromPlace");
        query.addToOne(place, toPlaceIdProperty, "toPlace");
        query.addToOne(place, viaPlaceIdProperty, "viaPlace");

        result.addToOne(query, queryIdProperty);

        Entity location = schema.addEntity("Location");
        location.implementsSerializable();
        location.addIdProperty();
        location.addDoubleProperty("latitude");
        location.addDoubleProperty("longitude");
        location.addStringProperty("name");
        location.addStringProperty("longName");
        // locationId and placeType are added to Place after Location exists, so they come last in
        // Place's column order.
        Property locationIdProperty = place.addLongProperty("locationId").getProperty();
        place.addToOne(location, locationIdProperty);
        place.addIntProperty("placeType");

        Entity favorite = schema.addEntity("Favorite");
        favorite.addIdProperty();
        favorite.addIntProperty("sequence");
        favorite.addStringProperty("dataType");
        // Favorite stores place IDs as plain long columns with no relation, so loading the places
        // is left to the calling code.
        favorite.addLongProperty("fromId");
        favorite.addLongProperty("toId");
        favorite.addLongProperty("viaId");
        favorite.addLongProperty("timeOffset");
        favorite.addIntProperty("timeMode");
        favorite.addIntProperty("stimeFlg");
        favorite.addStringProperty("operateTypes");
        favorite.addIntProperty("resultType");
        favorite.addStringProperty("name");

        Entity hyochu = schema.addEntity("Hyochu");
        hyochu.addIdProperty();
        hyochu.addStringProperty("jigyoshaCd");
        hyochu.addStringProperty("hyochuCd");
        hyochu.addStringProperty("busstopCd");
        hyochu.addStringProperty("busstopCd2");
        hyochu.addDoubleProperty("latitude");
        hyochu.addDoubleProperty("longitude");
        hyochu.addDateProperty("createdAt");
        hyochu.addDateProperty("updatedAt");

        Property hbusStopIdProperty = hyochu.addLongProperty("busstopId").getProperty();
        // Hyochu links to BusStop the same way Place does, through its own busstopId column.
        hyochu.addToOne(busStop, hbusStopIdProperty);

        Entity rosen = schema.addEntity("Rosen");
        rosen.addIdProperty();
        rosen.addStringProperty("kaiseibi");
        rosen.addStringProperty("jigyoshaCd");
        rosen.addStringProperty("keitoCd");
        rosen.addStringProperty("yobiCd");
        rosen.addStringProperty("jikokuIndex");


        // Gives each Rosen a list of the RosenStep rows whose rosenId equals that Rosen's id.
        rosen.addToMany(rosenStep,rosenIdProperty);

        // FavoriteAlarm2 has no relations; fromId, toId and viaId are plain values.
        Entity alarm = schema.addEntity("FavoriteAlarm2");
        alarm.implementsSerializable();
        alarm.addIdProperty();
        alarm.addStringProperty("reserveId");
        alarm.addDateProperty("endDate");
        alarm.addLongProperty("fromId");
        alarm.addLongProperty("toId");
        alarm.addLongProperty("viaId");
        alarm.addLongProperty("stime");
        alarm.addLongProperty("etime");
        alarm.addStringProperty("conditions");

    }
}
