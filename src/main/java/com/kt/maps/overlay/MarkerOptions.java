package com.kt.maps.overlay;

import com.kt.geom.model.Coord;
import com.kt.geom.model.UTMK;
import com.kt.maps.model.Point;
import com.kt.maps.model.ResourceDescriptor;
import com.kt.maps.util.LangUtil;

/**
 * 맵 컴포넌트에 특정 정보를 표시하기 위해 마커 아이콘을 생성할 때
 * 옵션들을 명시적으로 설정할 수 있도록 마커 관련 설정 옵션을 관리하는 클래스
 * @see Marker
 * @see Marker#setOptions(MarkerOptions)
 */
public class MarkerOptions extends OverlayOptions {
    private Point anchor;
    private Boolean draggable;
    private Boolean flat;
    private ResourceDescriptor icon;
    private Point iconSize;
    /**
     * Caption options are merged, not replaced. See captionOptions(MarkerCaptionOptions).
     */
    private MarkerCaptionOptions captionOptions;
    private String caption;
    private UTMK position;
    private Float rotation;
    private String title;
    private String subTitle;

    /**
     * 생성되는 마커 아이콘의 화면상 표시 여부를 설정합니다.
     * @param visible 마커 아이콘의 화면상 표시 여부
     * @return 마커 아이콘의 화면상 오픈 여부가 설정된 객체
     * @see Overlay#setVisible(boolean)
     */
    @Override
    public MarkerOptions visible(boolean visible) {
        super.visible(visible);
        return this;
    }

    /**
     * 마커 기준 좌표 설정 여부를 반환합니다.
     * @return 마커 기준 좌표 설정 여부
     */
    public boolean isAnchorSet() {
        return anchor != null;
    }

    /**
     * 마커 아이콘 기준 좌표를 반환합니다.
     * @return 마커 아이콘의 기준 좌표
     */
    public Point getAnchor() {
        return LangUtil.checkSet(anchor, "anchor");
    }

    /**
     * 마커 아이콘 기준 좌표를 설정합니다.
     * @param anchor 마커 아이콘 기준 좌표 정보
     * @return 마커 아이콘 기준 좌표가 설정된 객체
     * @see Marker#setAnchor(Point)
     */
    public MarkerOptions anchor(Point anchor) {
        this.anchor = anchor;
        return this;
    }

    /**
     * 현재 마커 이동 가능 여부 설정 여부를 반환합니다.
     * @return 마커 이동 가능 여부 설정 여부
     */
    public boolean isDraggableSet() {
        return draggable != null;
    }

    /**
     * 마커 이동 가능 여부를 반환합니다.
     * @return 마커 이동 가능 여부
     * @see Marker#isDraggable()
     */
    public boolean isDraggable() {
        // checkSet guards the unboxing. Reading draggable before it is set goes through LangUtil
        // instead of returning a default false.
        return LangUtil.checkSet(draggable, "draggable");
    }

    /**
     * 마커가 이동 가능한지 설정합니다.
     * @param draggable 마커 이동 가능 여부
     * @return 마커 이동 가능 여부가 설정된 객체
     */
    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    /**
     * 휴대단말의 각도를 고려하지 않고, 맵 평면에 마커 표시 여부의 설정 여부를 반환합니다.
     * @return 휴대단말의 각도를 고려하지 않고, 맵 평면에 마커 표시 여부의 설정 여부
     */
    public boolean isFlatSet() {
        return flat != null;
    }

    /**
     * 휴대단말의 각도를 고려하지 않고, 맵 평면에 마커 표시 여부를 반환합니다.
     * @return 휴대단말의 각도를 고려하지 않고, 맵 평면에 마커 표시 여부
     */
    public boolean isFlat() {
        return LangUtil.checkSet(flat, "flat");
    }

    /**
     * 휴대단말의 각도를 고려하지 않고, 맵 평면에 마커를 표시할 지에 대한 여부를 설정합니다.
     * @param flat 휴대단말의 각도를 고려하지 않고, 맵 평면에 마커를 표시할 지에 대한 여부
     * @return 휴대단말의 각도를 고려하지 않고, 맵 평면에 마커 표시 여부가 설정된 객체
     * @see Marker#setFlat(boolean)
     */
    public MarkerOptions flat(boolean flat) {
        this.flat = flat;
        return this;
    }

    /**
     * 아이콘 설정 여부를 반환합니다.
     * @return 아이콘 설정 여부
     */
    public boolean isIconSet() {
        return icon != null;
    }

    /**
     * 현재 마커의 아이콘 정보를 반환합니다.
     * @return 현재 마커의 아이콘 정보
     * @see ResourceDescriptor
     */
    public ResourceDescriptor getIcon() {
        return LangUtil.checkSet(icon, "icon");
    }

    /**
     * 현재 마커로 사용할 아이콘을 설정합니다.
     * @param icon 마커 아이콘 정보
     * @return 아이콘 정보가 설정된 객체
     * @see Marker#setIcon(ResourceDescriptor)
     * @see ResourceDescriptor
     */
    public MarkerOptions icon(ResourceDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /**
     * 단말 사용자에게 노출될 마커의 아이콘 사이즈에 대한 설정 여부를 반환합니다.
     * @return 단말 사용자에게 노출될 마커의 아이콘 사이즈에 대한 설정 여부
     */
    public boolean isIconSizeSet() {
        return iconSize != null;
    }

    /**
     * 단말 사용자에게 노출될 마커의 아이콘 사이즈 정보를 반환합니다.
     * @return 단말 사용자에게 노출될 마커의 아이콘 사이즈 정보
     */
    public Point getIconSize() {
        return LangUtil.checkSet(iconSize, "iconSize");
    }

    /**
     * 단말 사용자에게 노출될 마커의 아이콘 사이즈를 설정합니다.
     * @param size 마커의 아이콘 사이즈
     * @return 마커의 아이콘 사이즈가 설정된 객체.
     * @see Marker#setIconSize(Point)
     * @see Point
     */
    public MarkerOptions iconSize(Point size) {
        this.iconSize = size;
        return this;
    }

    /**
     * 현재 마커에 설정된 캡션 옵션의 설정 여부를 반환합니다.
     * @return 현재 마커에 설정된 캡션 옵션의 설정 여부
     */
    public boolean isCaptionOptionsSet() {
        return captionOptions != null;
    }

    /**
     * 마커에 설정된 캡션 옵션을 반환합니다.
     * @return 마커에 설정된 캡션 옵션
     * @see MarkerCaptionOptions
     */
    public MarkerCaptionOptions getCaptionOption() {
        return LangUtil.checkSet(captionOptions, "captionOptions");
    }

    /**
     * 주어진 마커 캡션 옵션 정보를 사용하여 현재 마커 객체의 캡션 옵션을 설정합니다.
     * @param captionOptions 마커 캡션 관련 옵션 정보
     * @return 마커 캡션 옵션이 설정된 객체
     * @see Marker#setCaption(MarkerCaptionOptions)
     */
    public MarkerOptions captionOptions(MarkerCaptionOptions captionOptions) {
        // Merges the argument into one owned instance. Fields the argument leaves unset keep their
        // earlier values, and the argument itself is never stored. A null argument throws.
        if (!isCaptionOptionsSet())
            this.captionOptions = new MarkerCaptionOptions();

        if (captionOptions.isColorSet())
            this.captionOptions.setColor(captionOptions.getColor());
        if (captionOptions.isStrokeColorSet())
            this.captionOptions.setStrokeColor(captionOptions.getStrokeColor());
        if (captionOptions.isPositionTypeSet())
            this.captionOptions.setPositionType(captionOptions.getPositionType());
        if (captionOptions.isSizeSet())
            this.captionOptions.setSize(captionOptions.getSize());
        if (captionOptions.isTitleSet())
            this.captionOptions.setTitle(captionOptions.getTitle());

        return this;
    }

    /**
     * 캡션 정보의 설정 여부를 반환합니다.
     * @return 캡션 정보의 설정 여부
     */
    public boolean isCaptionSet() {
        return caption != null;
    }

    /**
     * 현재 마커에 설정된 캡션 정보를 반환합니다.
     * @return 현재 마커에 설정된 캡션 정보
     * @see Marker#getCaption()
     */
    public String getCaption() {
        return LangUtil.checkSet(caption, "caption");
    }

    /**
     * 현재 마커에 설정할 캡션 정보를 설정합니다.
     * @param caption 마커 아이콘에 설정할 캡션 정보
     * @return 캡션 정보가 설정된 객체
     * @see Marker#setCaption(String)
     */
    public MarkerOptions caption(String caption) {
        this.caption = caption;
        return this;
    }

    /**
     * 현재 설정된 마커의 위치 설정 여부를 반환합니다.
     * @return 현재 설정된 마커의 위치 설정 여부
     */
    public boolean isPositionSet() {
        return position != null;
    }

    /**
     * 현재 마커의 위치를 {@link Coord} 객체 형태로 반환합니다.
     * @return 현재 마커의 위치
     * @see Marker#getPosition()
     * @see Coord
     */
    public Coord getPosition() {
        return LangUtil.checkSet(position, "position");
    }

    /**
     * 주어진 좌표로 마커의 위치를 설정합니다.
     * @param position 마커의 위치
     * @return 위치가 설정된 객체
     * @see Marker#setPosition(Coord)
     * @see Coord
     */
    public MarkerOptions position(Coord position) {
        // The position is converted to UTMK when it is stored.
        this.position = UTMK.valueOf(position);
        return this;
    }

    /**
     * 마커의 각도 설정 여부를 반환합니다.
     * @return 마커 각도의 설정 여부.
     */
    public boolean isRotationSet() {
        return rotation != null;
    }

    /**
     * 마커의 각도를 반환합니다.
     * @return 각도
     */
    public float getRotation() {
        // checkSet guards the unboxing of the Float before it is returned as a float.
        return LangUtil.checkSet(rotation, "rotation");
    }

    /**
     * 현재 마커 각도를 설정합니다.
     * @param degree 마커의 각도
     * @return 마커 아이콘 각도가 설정된 객체
     * @see Marker#setRotation(float)
     */
    public MarkerOptions rotation(float degree) {
        this.rotation = degree;
        return this;
    }

    /**
     * 마커 상단에 표시될 텍스트 설정 여부를 반환합니다.
     * @return 마커 상단에 표시될 텍스트 설정 여부
     */
    public boolean isTitleSet() {
        return title != null;
    }

    /**
     * 마커 상단에 표시될 텍스트를 반환합니다.
     * @return 마커 상단에 표시될 텍스트
     */
    public String getTitle() {
        return title;
    }

    /**
     * 현재 마커 상단에 표시될 텍스트를 설정합니다.
     * @param title 마커 상단에 표시될 텍스트 설정 정보
     * @return 마커 상단에 표시될 텍스트가 설정된 객체
     * @see Marker#setTitle(String)
     */
    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    /**
     * 마커 상단에 표시될 부제 설정 여부를 반환합니다.
     * @return 마커 상단에 표시될 부제 설정 여부
     */
    public boolean isSubTitleSet() {
        return subTitle != null;
    }

    /**
     * 마커 상단에 표시될 부제 문자열을 반환합니다.
     * @return 마커 상단에 표시될 부제 문자열
     */
    public String getSubTitle() {
        return subTitle;
    }

    /**
     * 마커 상단에 표시될 부제 문자열 설정 정보를 설정합니다.
     * @param subTitle 마커 상단에 표시될 부제 문자열
     * @return 마커의 부제 문자열 설정 정보가 설정된 객체
     * @see Marker#setSubTitle(String)
     */
    public MarkerOptions subTitle(String subTitle) {
        this.subTitle = subTitle;
        return this;
    }
}
