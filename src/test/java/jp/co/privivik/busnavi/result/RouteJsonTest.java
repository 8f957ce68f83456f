/*
 * Plain JUnit test with Gson and no Android runner. Of four legs, getBusOrTrainRoutelist keeps
 * data_type "0", "1" and a missing value, drops "3", and keeps their order, while getRoutelist
 * still returns all four.
 */
package jp.co.privivik.busnavi.result;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import jp.co.privivik.busnavi.webapi.RoutesResponce;

public class RouteJsonTest {
    @Test
    public void theLegsShownAreTheBusAndTrainRidesInTheirOrder() {
        RoutesResponce.RouteJson route = new Gson().fromJson("{\"routelist\":["
                + "{\"norikae_no\":0,\"data_type\":\"0\"},"
                + "{\"norikae_no\":1,\"data_type\":\"3\"},"
                + "{\"norikae_no\":2,\"data_type\":\"1\"},"
                + "{\"norikae_no\":3}]}", RoutesResponce.RouteJson.class);

        List<Integer> shown = new ArrayList<>();
        for (RoutesResponce.LegJson leg : route.getBusOrTrainRoutelist()) {
            shown.add(leg.getNorikae_no());
        }
        // Norikae numbers 0, 2 and 3 show that only leg 1 was removed.
        assertEquals(List.of(0, 2, 3), shown);
        assertEquals(4, route.getRoutelist().size());
    }
}
