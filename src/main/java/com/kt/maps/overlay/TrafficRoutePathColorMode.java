package com.kt.maps.overlay;

/**
 * Chooses which colour set the route is painted with. The native code receives modeValue, so these
 * numbers must not change.
 */
public enum  TrafficRoutePathColorMode {
    /**
     * 소통(교통) 정보 색깔
     */
    Traffic(1),
    /**
     * 기본 색깔
     */
    Normal(2),
    /**
     * 비활성 처리된 색깔
     */
    Disabled(3);

    private int modeValue;
    TrafficRoutePathColorMode(int value) {
        this.modeValue = value;
    }

    public int getModeValue() {
        return modeValue;
    }
}
