package com.kt.maps.internal.util;

import android.os.Handler;
import android.os.Looper;

import com.kt.maps.GMap;
import com.kt.maps.GMapShared;
import com.kt.maps.util.GTrafficManager;
import com.kt.maps.util.GTrafficStateData;

import org.json.JSONArray;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the traffic states of the links the engine shows: their values come from the shared
 * GTrafficManager, and the app's GTrafficLayerAdaptor turns each value into a state.
 */
public class GMapTrafficAdaptor {

    private final GMap map;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile: it is set on one thread and read on the loading threads.
     */
    private volatile GMap.GTrafficLayerAdaptor adaptor;

    public GMapTrafficAdaptor(GMap map) {
        this.map = map;
    }

    public void setAdaptor(GMap.GTrafficLayerAdaptor adaptor) {
        this.adaptor = adaptor;
    }

    /**
     * Finds the states off the UI thread and hands the links, grouped by state, to the map on the
     * UI thread. A failed request goes to the network layer listener instead.
     */
    public void linksLoaded(final int[] linkIds) {
        // One new thread per call, because the network request can't run on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Link ids grouped by state. The state is cut to a byte, so a raw value of 300 is
                // grouped as 44.
                final Map<Byte, List<Integer>> linkStates = new HashMap<Byte, List<Integer>>();
                try {
                    int[] states = linksSyncLoaded(linkIds).value;
                    // states has one entry per link id, in the same order.
                    for (int i = 0; i < linkIds.length; i++) {
                        List<Integer> links = linkStates.get((byte) states[i]);
                        if (links == null) {
                            links = new ArrayList<Integer>();
                            linkStates.put((byte) states[i], links);
                        }
                        links.add(linkIds[i]);
                    }
                } catch (IOException e) {
                    // -1 when no HTTP status came back, as for a connection error or a bad JSON
                    // answer.
                    final int code = e instanceof GTrafficManager.StatusException
                            ? ((GTrafficManager.StatusException) e).getStatusCode() : -1;
                    // The listener and the map are touched only on the UI thread.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            GMapShared.GNetworkLayerListener listener =
                                    GMapShared.getInstance(map.context).getListener();
                            if (listener != null) {
                                listener.didTrafficRequestFail(map, code);
                            }
                        }
                    });
                    // After a failure no states reach the map.
                    return;
                }
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // All links of the call arrive in one update.
                        map.setNetworkLayerLinkStates(linkStates);
                    }
                });
            }
        }).start();
    }

    /**
     * As {@link #linksLoaded(int[])}; a null array (an unknown content id) does nothing.
     */
    public void linksLoaded(JSONArray linkIds) {
        if (linkIds != null) {
            linksLoaded(toArray(linkIds));
        }
    }

    /**
     * The states of the links: value[i] is the GTrafficState ordinal of linkIds[i], given by the
     * adaptor from the link's value, or the value itself when no adaptor is set.
     */
    public GTrafficStateData linksSyncLoaded(int[] linkIds) throws IOException {
        // Read once, so the whole call uses one adaptor even if another is set meanwhile.
        GMap.GTrafficLayerAdaptor current = adaptor;
        GTrafficManager manager = GMapShared.getInstance(map.context).getTrafficManager();
        GTrafficStateData data = new GTrafficStateData();
        if (current == null) {
            data.value = manager.getLinkValues(linkIds);
            return data;
        }

        // The adaptor picks the request type, and each type has its own cache in the manager.
        data.value = manager.getLinkValues(linkIds, current.setTypeForRequestSpeedToState());
        for (int i = 0; i < linkIds.length; i++) {
            // Each value is overwritten in place with its state's ordinal.
            data.value[i] = current.speedToState(linkIds[i], data.value[i]).ordinal();
        }
        return data;
    }

    /**
     * As {@link #linksSyncLoaded(int[])}; a null array (an unknown content id) gives no states.
     */
    public GTrafficStateData linksSyncLoaded(JSONArray linkIds) throws IOException {
        if (linkIds == null) {
            return new GTrafficStateData();
        }
        return linksSyncLoaded(toArray(linkIds));
    }

    private static int[] toArray(JSONArray linkIds) {
        int[] ids = new int[linkIds.length()];
        for (int i = 0; i < ids.length; i++) {
            // optInt gives 0 for an entry that isn't a number.
            ids[i] = linkIds.optInt(i);
        }
        return ids;
    }
}
