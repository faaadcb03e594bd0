package app.home;

import com.android.volley.Response;
import com.valrerex.photovideomaker.videomaker.home.VolleyResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

/** Keeps the template categories of the answer in the application and shows them as the fragment's chips. */
public class TemplateResponseListener implements Response.Listener<JSONObject> {
    public final HomeFragment fragment;

    public TemplateResponseListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            fragment.app.setTemplateCategories(VolleyResponseListener.parseCategories(response));
            fragment.setupCategories();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
