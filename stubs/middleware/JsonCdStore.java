/*
 * Stand-in for the middleware's cd store, which is not part of this library: a CdDataAccessor over
 * a JSON array of cd records.
 */
package middleware;

import com.uc.webview.export.internal.cloudconfig.CdDataAccessor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonCdStore implements CdDataAccessor {
    private final JSONArray records;

    public JsonCdStore(String json) throws JSONException {
        records = new JSONArray(json);
    }

    @Override
    public ArrayList<Object> query(String key, String value) {
        ArrayList<Object> found = new ArrayList<Object>();
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.optJSONObject(i);
            if (record != null && value.equals(record.optString(key, null))) {
                found.add(record);
            }
        }
        return found;
    }

    @Override
    public Object getValue(Object record, String key) {
        return ((JSONObject) record).opt(key);
    }
}
