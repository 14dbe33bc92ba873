package com.kt.maps;

import java.util.HashMap;
import java.util.Map;

/**
 * The road types of the traffic layer: the code of each {@link GMap.GRoadTypeString} with the id
 * the engine gives the pane of the same name.
 */
public class GMapRoadType {

    /**
     * Road type code to pane id. Static, so shared by every instance and guarded by locking on the
     * map itself.
     */
    private static final Map<Integer, Integer> paneIds = new HashMap<Integer, Integer>();

    /**
     * Looks up the pane id of every road type name.
     *
     * @param shared the library's shared instance, whose engine knows the panes
     */
    public void init(GMapShared shared) {
        // A second init puts the same keys again, refreshing the pane ids rather than adding
        // entries.
        synchronized (paneIds) {
            for (GMap.GRoadTypeString roadType : GMap.GRoadTypeString.values()) {
                paneIds.put(roadType.getIntValue(), GMapShared.getPaneIdByName(roadType.getValue()));
            }
        }
    }
}
