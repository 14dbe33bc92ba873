package com.kt.maps.overlay;

/**
 * 마커 아이콘에 표시될 캡션 스타일 옵션을 관리하는 클래스
 * @see Marker
 * @see Marker#setCaption(MarkerCaptionOptions)
 */
public class MarkerCaptionOptions extends OverlayOptions {
    /**
     * 캡션 노출 위치 설정 정보
     * @see #setPositionType(PositionType)
     */
    public static enum PositionType {
        /**
         * 마커 아이콘의 왼쪽에 캡션 문자열 노출
         */
        LEFT(1),
        /**
         * 마커 아이콘의 윗쪽에 캡션 문자열 노출
         */
        TOP(2),
        /**
         * 마커 아이콘의 오른쪽에 캡션 문자열 노출
         */
        RIGHT(3),
        /**
         * 마커 아이콘의 아랫쪽에 캡션 문자열 노출
         */
        BOTTOM(4);

        /**
         * This is the value sent to the native side by getIndex. It starts at 1 and is not the
         * ordinal.
         */
        private final int idx;

        PositionType(int idx) {
            this.idx = idx;
        }

        /**
         * 해당 노출위치에 대응되는 인덱스 반환.
         * @return 해당 노출위치에 대응되는 인덱스 값
         */
        public int getIndex() {
            return this.idx;
        }
    }

    /**
     * These are boxed types so that null can mean "not set". Marker.setCaption applies only the
     * fields that are not null.
     */
    private Integer color;
    private Integer strokeColor;
    private Integer size;
    private String title;
    private PositionType positionType;

    /**
     * 캡션 문자열 폰트 색 설정 여부를 반환합니다.
     * @return 캡션 문자열 폰트 색 설정 여부
     */
    public boolean isColorSet() {
        return color != null;
    }

    /**
     * 캡션 문자열 폰트 색을 반환합니다.
     * @return 캡션 문자열 폰트 색
     */
    public Integer getColor() {
        return color;
    }

    /**
     * 캡션 문자열 폰트 색을 설정합니다.
     * @param color 설정하고 싶은 폰트 컬러
     * @return 캡션 문자열 폰트 색이 설정된 객체
     */
    public MarkerCaptionOptions setColor(Integer color) {
        this.color = color;
        return this;
    }

    /**
     * 캡션 문자열 폰트 테두리 색 설정 여부를 반환합니다.
     * @return 캡션 문자열 폰트 테두리 색 설정 여부
     */
    public boolean isStrokeColorSet() {
        return strokeColor != null;
    }

    /**
     * 캡션 문자열 폰트의 테두리색을 반환합니다.
     * @return 캡션 문자열 폰트의 테두리색
     */
    public Integer getStrokeColor() {
        return strokeColor;
    }

    /**
     * 캡션 문자열 폰트의 테두리 색을 설정합니다.
     * @param color 설정하고 싶은 캡션 테두리 컬러
     * @return 캡션 문자열 폰트의 테두리 색이 설정된 객체
     */
    public MarkerCaptionOptions setStrokeColor(Integer color) {
        this.strokeColor = color;
        return this;
    }

    /**
     * 캡션 문자열 폰트의 크기 설정 여부를 반환합니다.
     * @return 캡션 문자열 폰트의 크기 설정 여부
     */
    public boolean isSizeSet() {
        return size != null;
    }

    /**
     * 캡션 문자열 폰트의 크기를 반환합니다.
     * @return 캡션 문자열 폰트의 크기
     */
    public Integer getSize() {
        return size;
    }

    /**
     * 캡션 문자열 폰트의 크기를 설정합니다.
     * @param size 캡션 문자열 폰트의 크기에 대한 설정 값
     * @return 캡션 문자열 폰트의 크기가 설정된 객체
     */
    public MarkerCaptionOptions setSize(Integer size) {
        this.size = size;
        return this;
    }

    /**
     * 캡션 문자열 설정 여부를 반환합니다.
     * @return 캡션 문자열 설정 여부
     */
    public boolean isTitleSet() {
        return title != null;
    }

    /**
     * 캡션 문자열을 반환합니다.
     * @return 캡션 문자열
     */
    public String getTitle() {
        return title;
    }

    /**
     * 캡션 문자열에 대한 정보를 설정합니다.
     * @param text 캡션 문자열에 대한 정보
     * @return 캡션 문자열이 설정된 객체
     * @see Marker#setCaption(String)
     */
    public MarkerCaptionOptions setTitle(String text) {
        this.title = text;
        return this;
    }

    /**
     * 캡션 문자열 설정 위치 설정 여부를 반환합니다.
     * @return 캡션 문자열 설정 위치 설정 여부
     */
    public boolean isPositionTypeSet() {
        return positionType != null;
    }

    /**
     * 캡션 문자열 설정 위치를 {@link PositionType} 객체 형태로 반환합니다.
     * @return 캡션 문자열 설정 위치
     * @see PositionType
     */
    public PositionType getPositionType() {
        return positionType;
    }

    /**
     * 캡션 문자열 설정 위치를 {@link PositionType} 객체 형태로 설정합니다.
     * @param type 캡션 문자열에 대한 설정 위치
     * @return 캡션 문자열 설정 위치가 설정된 객체
     * @see PositionType
     */
    public MarkerCaptionOptions setPositionType(PositionType type) {
        this.positionType = type;
        return this;
    }
}
