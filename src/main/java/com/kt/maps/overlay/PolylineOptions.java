package com.kt.maps.overlay;

import com.kt.geom.model.Coord;
import com.kt.maps.util.LangUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * {@link Polyline}을 생성하는 데 사용되는 요소
 */
public class PolylineOptions extends OverlayOptions {
    /**
     * Each null field means "not set"; Polyline.setOptions applies only the fields that are set.
     */
    private List<Coord> points;
    private Integer width;
    private Integer color;

    /**
     * 기본 요소로 선 오버레이를 생성하는 데 사용되는 요소를 생성
     */
    public PolylineOptions() {
    }

    /**
     * 오버레이 가시성 여부를 설정
     *
     * @param visible 오버레이를 표시할지 여부
     * @return 선 오버레이를 생성하는 데 사용되는 요소
     */
    @Override
    public PolylineOptions visible(boolean visible) {
        super.visible(visible);

        return this;
    }

    /**
     * 좌표 목록이 설정됐는지 조사
     *
     * @return 좌표 목록이 설정된 경우 {@code true}, 그렇지 않으면 {@code false}
     */
    public boolean isPointsSet() {
        return points != null;
    }

    /**
     * 좌표 목록을 가져오기
     *
     * @return 좌표 목록
     */
    public List<Coord> getPoints() {
        // Only call this after isPointsSet returns true.
        return LangUtil.checkSet(points, "points");
    }

    /**
     * 좌표 추가
     *
     * @param point 추가할 좌표
     * @return 선 오버레이를 생성하는 데 사용되는 요소
     */
    public PolylineOptions addPoint(Coord point) {
        // The list is created on the first add, so the points count as set even if only one point
        // is added.
        if (!isPointsSet()) {
            this.points = new ArrayList<>();
        }
        points.add(point);

        return this;
    }

    /**
     * 좌표 목록 추가
     *
     * @param points 추가할 좌표 목록
     * @return 선 오버레이를 생성하는 데 사용되는 요소
     */
    public PolylineOptions addPoints(List<? extends Coord> points) {
        if (!isPointsSet()) {
            this.points = new ArrayList<>();
        }
        // The coordinates are copied in, so later changes to the caller's list are not seen; the
        // list itself must not be null.
        this.points.addAll(points);

        return this;
    }

    /**
     * 좌표 목록 추가
     *
     * @param points 추가할 좌표 목록
     * @return 선 오버레이를 생성하는 데 사용되는 요소
     */
    public PolylineOptions addPoints(Coord... points) {
        if (!isPointsSet()) {
            this.points = new ArrayList<>();
        }
        // An empty array still marks the points as set, but Polyline.setPoints rejects fewer than
        // 2 points.
        Collections.addAll(this.points, points);

        return this;
    }

    /**
     * 선의 너비가 설정됐는지 조사
     *
     * @return 선의 너비가 설정된 경우 {@code true}, 그렇지 않으면 {@code false}
     */
    public boolean isWidthSet() {
        return width != null;
    }

    /**
     * 선의 너비가 설정됐는지 조사해서 설정된 경우 반환
     *
     * @return 선의 너비
     */
    public int getWidth() {
        return LangUtil.checkSet(width, "width").intValue();
    }

    /**
     * 선의 너비 설정
     *
     * @param width 선의 너비
     * @return 선 오버레이를 생성하는 데 사용되는 요소
     */
    public PolylineOptions width(int width) {
        // No range check is done here; Polyline.setWidth rejects values below 1.
        this.width = width;

        return this;
    }

    /**
     * 선의 색상이 설정됐는지 조사
     *
     * @return 선의 색상이 설정된 경우 {@code true}, 그렇지 않으면 {@code false}
     */
    public boolean isColorSet() {
        return color != null;
    }

    /**
     * 선의 색상이 설정됐는지 조사해서 설정된 경우 반환
     *
     * @return 선의 색상
     */
    public int getColor() {
        return LangUtil.checkSet(color, "color").intValue();
    }

    /**
     * 선 색상 설정
     *
     * @param color 선의 색상
     * @return 선 오버레이를 생성하는 데 사용되는 요소
     */
    public PolylineOptions color(int color) {
        this.color = color;

        return this;
    }
}
