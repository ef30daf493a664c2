package com.galderex.hide.webConnection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.galderex.hide.database.helper.DatabaseHelper;
import com.galderex.hide.database.tables.ServiceDataCache;
import com.galderex.hide.utils.Constants.ReceivedFrom;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Cached answers of the web layer: served when offline, and while fresh without asking the server. */
@RunWith(RobolectricTestRunner.class)
public class WebConnectionHandlerTest {
    private static final String URL = "https://api-host.example/api/MandatoryUpdate.json";
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> answers = new ArrayList<>();

    @Before
    public void cacheAnAnswer() throws Exception {
        ServiceDataCache row = new ServiceDataCache();
        row.url = URL;
        row.module = "default";
        row.response = "{\"version\":\"2\"}";
        row.timestamp = String.valueOf(System.currentTimeMillis());
        new DatabaseHelper(context).getServiceDataCache().create(row);
    }

    private void fetch() {
        WebConnectionModel model = new WebConnectionModel().setUrl(URL)
                .setRequestType(WebConnectionModel.JsonRequestType.GET).setShouldCache(true);
        new WebConnectionHandler().fetchAsyncRequestForModel(context, model,
                (response, receivedFrom, webConnectionModel) -> answers.add(receivedFrom + " " + response));
    }

    @Test
    public void offlineAnswersFromTheCache() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        fetch();
        assertEquals(ReceivedFrom.CONNECTION_FAILURE_CACHE + " {\"version\":\"2\"}", answers.get(0));
    }

    @Test
    public void onlineAFreshCacheAnswersWithoutTheServer() {
        fetch();
        assertEquals(1, answers.size());
        assertEquals(ReceivedFrom.CACHE + " {\"version\":\"2\"}", answers.get(0));
    }
}
