package com.kt.maps.util;

import com.kt.maps.GMap;
import com.kt.maps.GMapShared;
import com.kt.maps.internal.util.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Fetches the traffic values of links from the traffic server at the B2C session URL and keeps
 * them: links fetched before are answered from the cache, the others are asked for in one request.
 */
public class GTrafficManager {

    /**
     * A traffic request the server answered with a status other than 200.
     */
    public static class StatusException extends IOException {
        private final int statusCode;

        public StatusException(int statusCode) {
            super("Traffic request failed with status " + statusCode);
            this.statusCode = statusCode;
        }

        public int getStatusCode() {
            return statusCode;
        }
    }

    private final GMap.GTrafficStateRequestType type;
    /**
     * One cache per request type, kept apart by type. Entries stay until deleteCachedLinks.
     */
    private final Map<GMap.GTrafficStateRequestType, Map<Integer, Integer>> cachedLinks =
            new EnumMap<GMap.GTrafficStateRequestType, Map<Integer, Integer>>(GMap.GTrafficStateRequestType.class);

    /**
     * @param type the request type used when the caller names none
     */
    public GTrafficManager(GMap.GTrafficStateRequestType type) {
        this.type = type;
    }

    /**
     * The values of the links, asked for with this manager's request type.
     */
    public int[] getLinkValues(int[] linkIds) throws IOException {
        return getLinkValues(linkIds, type);
    }

    /**
     * The values of the links for a request type: value[i] belongs to linkIds[i], and a link the
     * server has no value for gets 0.
     *
     * @throws StatusException when the server answers with a status other than 200; a 401 also
     *                         marks the B2C session as needing a refresh
     */
    public synchronized int[] getLinkValues(int[] linkIds, GMap.GTrafficStateRequestType type)
            throws IOException {
        Map<Integer, Integer> cache = cachedLinks.get(type);
        if (cache == null) {
            cache = new HashMap<Integer, Integer>();
            cachedLinks.put(type, cache);
        }

        // Comma-joined ids not cached yet. For [5, 7, 7] with 5 cached this gives "7,7".
        StringBuilder missing = new StringBuilder();
        for (int linkId : linkIds) {
            if (!cache.containsKey(linkId)) {
                if (missing.length() > 0) {
                    missing.append(',');
                }
                missing.append(linkId);
            }
        }
        // A call whose links are all cached makes no request.
        if (missing.length() > 0) {
            request(missing.toString(), type, cache);
        }

        int[] values = new int[linkIds.length];
        for (int i = 0; i < linkIds.length; i++) {
            Integer value = cache.get(linkIds[i]);
            // A link the server left out gets 0 and isn't cached, so it is asked for again next
            // time.
            values[i] = value == null ? 0 : value;
        }
        return values;
    }

    /**
     * Forgets every cached link, so the next request asks the server again.
     */
    public synchronized void deleteCachedLinks() {
        cachedLinks.clear();
    }

    /**
     * Asks the server for the values of the comma-joined link ids and puts the answer, a JSON
     * object from link id to value, into the cache.
     */
    private static void request(String linkIds, GMap.GTrafficStateRequestType type,
                                Map<Integer, Integer> cache) throws IOException {
        // The session URL must have no query of its own, since "?type=" is appended.
        URL url = new URL(GMapShared.getSession() + "?type=" + type.getValue() + "&links=" + linkIds);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestProperty("Authorization", "Bearer " + GMapShared.getToken());
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                // A 401 marks the session for refresh, and the caller still gets the failure.
                if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    GMapShared.setB2CSessionStatus(GMapShared.B2CSessionStatus.RequireRefresh);
                }
                throw new StatusException(code);
            }

            // readAll closes the stream. Keys must be integer link ids, or Integer.valueOf throws
            // NumberFormatException.
            JSONObject values = new JSONObject(new String(FileUtils.readAll(connection.getInputStream()), "UTF-8"));
            Iterator<String> keys = values.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Links the server answers without being asked are cached as well.
                cache.put(Integer.valueOf(key), values.getInt(key));
            }
        } catch (JSONException e) {
            // Bad JSON reaches callers as an IOException, as a network failure does.
            throw new IOException(e);
        } finally {
            // Runs on every path, including a failed status.
            connection.disconnect();
        }
    }
}
