/*
 * Checks the JSONParser rules that go beyond a plain Gson mapping. Each test feeds a hand-written
 * server reply and asserts how the parser fills in defaults, unwraps wrappers, pages results and
 * flattens nested lists. Every test stands alone and shares no state.
 */
package com.selvelix.jingyingquanzi.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selvelix.jingyingquanzi.model.ExpertDetailBean;
import com.selvelix.jingyingquanzi.model.LocationBean;
import com.selvelix.jingyingquanzi.model.PartyDetailBean;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;

/** The rules JSONParser carries beyond plain Gson: defaults, wrappers, paging and flattening. */
public class JSONParserTest {

    /**
     * Bad text throws a JSONException, which each test lets out through its throws clause.
     */
    private static JSONObject json(String s) throws Exception {
        return new JSONObject(s);
    }

    @Test
    public void missingResult_listsAreEmptyButCurrentListsAreNull() throws Exception {
        // The reply has no "result" key. The four list getters give empty lists, but the two
        // "current" getters give null, so their callers must check for null.
        JSONObject noResult = json("{\"error\":false}");
        assertTrue(JSONParser.getMainExpertList(noResult).isEmpty());
        assertTrue(JSONParser.getExpertises(noResult).isEmpty());
        assertTrue(JSONParser.getPopularExpertise(noResult).isEmpty());
        assertTrue(JSONParser.getPartyList(noResult).isEmpty());
        assertNull(JSONParser.getCurrentMeets(noResult));
        assertNull(JSONParser.getCurrentParties(noResult));
    }

    @Test
    public void currentParties_skipOnlyTheMalformedElement() throws Exception {
        // In the three-element array the 7 is not an object. It is dropped and p1 and p2 are kept
        // in order, giving size 2 with p2 at index 1, rather than the whole list failing.
        ArrayList<PartyDetailBean> parties = JSONParser.getCurrentParties(
                json("{\"result\":[{\"_id\":\"p1\"},7,{\"_id\":\"p2\",\"price\":30}]}"));
        assertEquals(2, parties.size());
        assertEquals("p2", parties.get(1).get_id());
        assertEquals(30, parties.get(1).getPrice());
    }

    @Test
    public void imageUrl_readsResultOrTopLevel_andNullForNonJson() {
        // The url is read under "result" or at the top level. A body that is not JSON, such as an
        // HTML error page, gives null instead of throwing.
        assertEquals("http://img/a.jpg", JSONParser.getImageUrl("{\"result\":{\"url\":\"http://img/a.jpg\"}}"));
        assertEquals("http://img/b.jpg", JSONParser.getImageUrl("{\"url\":\"http://img/b.jpg\"}"));
        assertNull(JSONParser.getImageUrl("<html>502</html>"));
    }

    @Test
    public void searchExpert_topUsersOnlyOnFirstPage() throws Exception {
        // At offset 0 the topUsers come first, then the experts: 1 + 2 = 3, with "t" at index 0.
        // At offset 10 only the 2 experts come back.
        JSONObject reply = json("{\"result\":{\"topUsers\":[{\"_id\":\"t\"}],\"experts\":[{\"_id\":\"e1\"},{\"_id\":\"e2\"}]}}");
        ArrayList<ExpertDetailBean> first = JSONParser.searchExpert(reply, 0);
        assertEquals(3, first.size());
        assertEquals("t", first.get(0).get_id());
        assertEquals(2, JSONParser.searchExpert(reply, 10).size());
    }

    @Test
    public void followParty_unwrapsPartyInfoOrTakesTheItem() throws Exception {
        // An item with a partyInfo object yields that object, so the f1 wrapper gives party p1. An
        // item without one is taken as the party itself, giving p2.
        ArrayList<PartyDetailBean> parties = JSONParser.getFollowParty(json(
                "{\"result\":{\"data\":[{\"_id\":\"f1\",\"partyInfo\":{\"_id\":\"p1\"}},{\"_id\":\"p2\"}]}}"));
        assertEquals("p1", parties.get(0).get_id());
        assertEquals("p2", parties.get(1).get_id());
    }

    @Test
    public void allCities_flattenWithProvince_xIsLngYIsLat() throws Exception {
        // Each city becomes one LocationBean that carries its province. Coordinate x maps to lng
        // and y to lat. City D has no coordinate, so its lng stays 0.
        ArrayList<LocationBean> cities = JSONParser.getAllCities(json("{\"result\":[{\"province\":\"P\",\"city\":["
                + "{\"cityName\":\"C\",\"coordinate\":{\"x\":1.5,\"y\":2.5}},{\"cityName\":\"D\"}]}]}"));
        assertEquals(2, cities.size());
        assertEquals("P", cities.get(0).getProvince());
        assertEquals("C", cities.get(0).getCity());
        assertEquals(1.5, cities.get(0).getLng(), 0);
        assertEquals(2.5, cities.get(0).getLat(), 0);
        assertEquals("P", cities.get(1).getProvince());
        assertEquals(0d, cities.get(1).getLng(), 0);
    }
}
