package com.kt.maps.overlay;

import com.kt.geom.model.Coord;
import com.kt.geom.model.UTMK;
import com.kt.maps.model.Point;
import com.kt.maps.util.LangUtil;

/**
 * 정보창을 보여주는 {@link InfoWindow} 객체를 생성할 때 명시적으로
 * 옵션을 설정할 수 있도록 정보창 관련 설정 옵션을 관리하는 클래스
 * @see InfoWindow
 * @see InfoWindow#setOptions(InfoWindowOptions)
 * @see InfoWindow#InfoWindow(InfoWindowOptions)
 */
public class InfoWindowOptions extends OverlayOptions {
    /**
     * A null field means "not set". The is...Set methods rely on this, and InfoWindow.setOptions
     * uses them to apply only the fields the caller gave.
     */
    private Point anchor;
    private UTMK position;
    private String title;
    private String subTitle;

    /**
     * 정보창의 앵커에 대한 설정 여부를 반환합니다.
     * @return 정보창의 앵커에 대한 설정 여부
     */
    public boolean isAnchorSet() {
        return anchor != null;
    }

    /**
     * 정보창의 앵커 좌표를 반환합니다.
     * @return 정보창의 앵커 좌표
     * @see Point
     */
    public Point getAnchor() {
        // Reading an anchor that was never set goes through checkSet instead of quietly returning
        // null.
        return LangUtil.checkSet(anchor, "anchor");
    }

    /**
     * 정보창 앵커 좌표를 설정합니다.
     * @param anchor 정보창의 앵커 좌표
     * @return 정보창 앵커 좌표가 설정된 객체
     * @see InfoWindow#setAnchor(Point)
     * @see Point
     */
    public InfoWindowOptions anchor(Point anchor) {
        this.anchor = anchor;
        return this;
    }

    /**
     * 정보창의 위치에 대한 설정 여부를 반환합니다.
     * @return 정보창의 위치에 대한 설정 여부
     */
    public boolean isPositionSet() {
        return position != null;
    }

    /**
     * 정보창의 좌표를 반환합니다.
     * @return 정보창의 좌표
     * @see Coord
     */
    public Coord getPosition() {
        return LangUtil.checkSet(position, "position");
    }

    /**
     * 정보창 위치를 설정합니다.
     * @param position 정보창 위치
     * @return 정보창 위치가 설정된 객체
     * @see InfoWindow#setPosition(Coord)
     * @see Coord
     */
    public InfoWindowOptions position(Coord position) {
        // The position is always stored as UTMK, whatever Coord type is passed in.
        this.position = UTMK.valueOf(position);
        return this;
    }

    /**
     * 정보창 위치를 설정합니다.
     * @param position 정보창의 위치
     * @return 정보창 위치가 설정된 객체
     */
    public InfoWindowOptions position(UTMK position) {
        this.position = position;
        return this;
    }

    /**
     * 정보창 문자열 설정 여부를 반환합니다.
     * @return 정보창 문자열 설정 여부
     */
    public boolean isTitleSet() {
        // Passing a null title makes the title "unset" again.
        return title != null;
    }

    /**
     * 정보창 문자열을 반환합니다.
     * @return 정보창 문자열
     */
    public String getTitle() {
        return title;
    }

    /**
     * 정보창 문자열을 설정합니다.
     * @param title 정보창에 사용할 문자열
     * @return 정보창의 문자열이 설정된 객체.
     * @see InfoWindow#setTitle(String)
     */
    public InfoWindowOptions title(String title) {
        this.title = title;
        return this;
    }

    /**
     * 현재 정보창의 부제 설정 여부를 반환합니다.
     * @return 정보창의 부제 설정 여부
     */
    public boolean isSubTitleSet() {
        return subTitle != null;
    }

    /**
     * 현재 정보창에 설정된 부제를 반환합니다.
     * @return 정보창에 설정된 부제
     */
    public String getSubTitle() {
        return subTitle;
    }

    /**
     * 정보창의 부제를 설정합니다.
     * @param subTitle 정보창에 설정할 부제
     * @return 정보창의 부제가 설정된 객체
     * @see InfoWindow#setSubTitle(String)
     */
    public InfoWindowOptions subTitle(String subTitle) {
        this.subTitle = subTitle;
        return this;
    }
}
