package com.kt.maps.overlay;

import com.kt.maps.util.LangUtil;

/**
 * 지도 표면 위 오버레이를 생성하는 데 사용되는 요소
 */
public abstract class OverlayOptions {
    /**
     * Null means the visibility was never set, so isVisibleSet can tell "unset" apart from false.
     */
    private Boolean visible;

    public OverlayOptions() {
    }

    /**
     * 오버레이 가시성 여부가 설정됐는지 조사
     *
     * @return 오버레이 가시성 여부가 설정된 경우 {@code true}, 그렇지 않으면 {@code false}
     */
    public boolean isVisibleSet() {
        return visible != null;
    }

    /**
     * 오버레이 가시성 여부가 설정됐는지 조사해서 설정된 경우 반환
     *
     * @return 오버레이를 표시할지 여부
     */
    public boolean isVisible() {
        // Only call this after isVisibleSet returns true, because LangUtil.checkSet rejects an
        // unset value.
        return LangUtil.checkSet(visible, "visible").booleanValue();
    }

    /**
     * 오버레이 가시성 여부 설정
     *
     * @param visible 오버레이를 표시할지 여부
     * @return 오버레이 생성 요소
     */
    public OverlayOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }
}
