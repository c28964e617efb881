package com.selvelix.jingyingquanzi.discovery;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.activity.ExpertDetailActivity;
import com.selvelix.jingyingquanzi.support.StubBackend;

import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Steps the discovery tests add to support/. */
final class Flows {
    private Flows() {
    }

    /** Waits for the replies (a busy machine can be slow). */
    static boolean waitFor(BooleanSupplier condition) {
        return StubBackend.waitFor(condition, 30_000);
    }

    /** The profile of the expert, once loaded. */
    static ExpertDetailActivity profile(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExpertDetailActivity.class).putExtra("expert_id", id);
        ExpertDetailActivity a = Robolectric.buildActivity(ExpertDetailActivity.class, intent).setup().get();
        assertTrue(waitFor(() -> a.findViewById(R.id.fl_loading).getVisibility() == View.GONE));
        return a;
    }

    /** The seeded expert's id (always the first expert on the server). */
    static String seedId() throws JSONException {
        return new JSONObject(StubBackend.post("/app/expert/list", "{\"skip\":0}"))
                .getJSONArray("result").getJSONObject(0).getString("_id");
    }
}
