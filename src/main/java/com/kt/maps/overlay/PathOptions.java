package com.kt.maps.overlay;

import com.kt.geom.model.Coord;
import com.kt.maps.util.LangUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 일정 너비의 길 오버레이를 생성하는 데 사용되는 요소
 */
public class PathOptions extends OverlayOptions {
    /**
     * Each null field means "not set"; Path.setOptions copies only the fields that are set.
     */
    private List<Coord> points;
    private Double bufferWidth;
    private Integer strokeWidth;
    private Integer strokeColor;
    private Integer fillColor;
    private Boolean hasLineCap;
    private Boolean hasArrow;

    /**
     * 기본 요소로 일정 너비의 길 오버레이를 생성하는 데 사용되는 요소를 생성
     */
    public PathOptions() {
    }

    @Override
    public PathOptions visible(boolean visible) {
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
     * @return 일정 너비의 길 오버레이를 생성하는 데 사용되는 요소
     */
    public PathOptions addPoint(Coord point) {
        // The list is created on the first add, so an options object with no added points reports
        // the points as unset.
        if (!isPointsSet()) {
            this.points = new ArrayList<>();
        }
        // Adding a null point is not rejected here, and it is only passed on to the overlay later.
        points.add(point);

        return this;
    }

    /**
     * 좌표 목록 추가
     *
     * @param points 추가할 좌표 목록
     * @return 일정 너비의 길 오버레이를 생성하는 데 사용되는 요소
     */
    public PathOptions addPoints(List<? extends Coord> points) {
        if (!isPointsSet()) {
            this.points = new ArrayList<>();
        }
        // The coordinates are copied into this list, so later changes to the caller's list are not
        // seen; the list itself must not be null.
        this.points.addAll(points);

        return this;
    }

    /**
     * 좌표 목록 추가
     *
     * @param points 추가할 좌표 목록
     * @return 일정 너비의 길 오버레이를 생성하는 데 사용되는 요소
     */
    public PathOptions addPoints(Coord... points) {
        if (!isPointsSet()) {
            this.points = new ArrayList<>();
        }
        // The array can be empty, and an empty call still marks the points as set, because the
        // list is created anyway.
        Collections.addAll(this.points, points);

        return this;
    }

    /**
     * 길 오버레이 너비가 설정됐는지 조사
     *
     * @return 길 오버레이 너비가 설정된 경우 {@code true}, 그렇지 않으면 {@code false}
     */
    public boolean isBufferWidthSet() {
        return bufferWidth != null;
    }

    /**
     * 길 오버레이 너비가 설정됐는지 조사해서 설정된 경우 반환
     *
     * @return 길 오버레이 너비
     */
    public double getBufferWidth() {
        return LangUtil.checkSet(bufferWidth, "bufferWidth").doubleValue();
    }

    /**
     * 길 오버레이 너비 설정
     *
     * @param bufferWidth 길 오버레이 너비
     * @return 일정 너비의 길 오버레이를 생성하는 데 사용되는 요소
     */
    public PathOptions bufferWidth(double bufferWidth) {
        // No range check is done here; a value of 0 or below is rejected later by
        // Path.setBufferWidth.
        this.bufferWidth = bufferWidth;

        return this;
    }

    /**
     * 선의 너비가 설정됐는지 조사
     *
     * @return 선의 너비가 설정된 경우 {@code true}, 그렇지 않으면 {@code false}
     */
    public boolean isStrokeWidthSet() {
        return strokeWidth != null;
    }

    /**
     * 선의 너비가 설정됐는지 조사해서 설정된 경우 반환
     *
     * @return 선의 너비
     */
    public int getStrokeWidth() {
        return LangUtil.checkSet(strokeWidth, "strokeWidth").intValue();
    }

    /**
     * 선 너비 설정
     *
     * @param strokeWidth 선의 너비
     * @return 일정 너비의 길 오버레이를 생성하는 데 사용되는 요소
     */
    public PathOptions strokeWidth(int strokeWidth) {
        // Values below 1 are accepted here, but Path.setStrokeWidth throws an exception for them.
        this.strokeWidth = strokeWidth;

        return this;
    }

    /**
     * 선 색상이 설정됐는지 조사
     *
     * @return 선의 색상이 설정된 경우 {@code true}, 그렇지 않으면 {@code false}
     */
    public boolean isStrokeColorSet() {
        return strokeColor != null;
    }

    /**
     * 선 색상이 설정됐는지 조사해서 설정된 경우 반환
     *
     * @return 선의 색상
     */
    public int getStrokeColor() {
        return LangUtil.checkSet(strokeColor, "strokeColor").intValue();
    }

    /**
     * 선 색상 설정
     *
     * @param strokeColor 선의 색상
     * @return 일정 너비의 길 오버레이를 생성하는 데 사용되는 요소
     */
    public PathOptions strokeColor(int strokeColor) {
        this.strokeColor = strokeColor;

        return this;
    }

    /**
     * 길 내부를 채우기 위한 색상이 설정됐는지 조사
     *
     * @return 길 내부를 채우기 위한 색상이 설정된 경우 {@code true}, 그렇지 않으면 {@code false}
     */
    public boolean isFillColorSet() {
        return fillColor != null;
    }

    /**
     * 길 내부를 채우기 위한 색상이 설정됐는지 조사해서 설정된 경우 반환
     *
     * @return 길 내부를 채우기 위한 색상
     */
    public int getFillColor() {
        return LangUtil.checkSet(fillColor, "fillColor").intValue();
    }

    /**
     * 길 내부를 채우기 위한 색상 설정
     *
     * @param fillColor 길 내부를 채우기 위한 색상
     * @return 일정 너비의 길 오버레이를 생성하는 데 사용되는 요소
     */
    public PathOptions fillColor(int fillColor) {
        this.fillColor = fillColor;

        return this;
    }

    /**
     * 방향을 나타내는 화살표 표시 여부가 설정됐는지 조사
     *
     * @return 방향을 나타내는 화살표 표시 여부가 설정된 경우 {@code true}, 그렇지 않으면 {@code false}
     */
    public boolean isHasArrowSet() {
        return hasArrow != null;
    }

    /**
     * 방향을 나타내는 화살표 표시 여부가 설정됐는지 조사해서 설정된 경우 반환
     *
     * @return 방향을 나타내는 화살표 표시 여부
     */
    public boolean getHasArrow() {
        return LangUtil.checkSet(hasArrow, "hasArrow").booleanValue();
    }

    /**
     * 방향을 나타내는 화살표 표시 여부 설정
     *
     * @param hasArrow 방향을 나타내는 화살표 표시 여부
     * @return 일정 너비의 길 오버레이를 생성하는 데 사용되는 요소
     */
    public PathOptions hasArrow(boolean hasArrow) {
        this.hasArrow = hasArrow;

        return this;
    }

    /**
     * 선의 종단부에 곡선 랜딩 사용 여부가 설정됐는지 조사
     *
     * @return 선의 종단부에 곡선 랜딩 사용 여부가 설정된 경우 {@code true}, 그렇지 않으면 {@code false}
     */
    public boolean isHasLineCapSet() {
        return hasLineCap != null;
    }

    /**
     * 선의 종단부에 곡선 랜딩 사용 여부가 설정됐는지 조사해서 설정된 경우 반환
     *
     * @return 선의 종단부에 곡선 랜딩 사용 여부
     */
    public boolean getHasLineCap() {
        return LangUtil.checkSet(hasLineCap, "hasLineCap").booleanValue();
    }

    /**
     * 선의 종단부에 곡선 랜딩 사용 여부 설정
     *
     * @param hasLineCap 선의 종단부에 곡선 랜딩 사용 여부
     * @return 일정 너비의 길 오버레이를 생성하는 데 사용되는 요소
     */
    public PathOptions hasLineCap(boolean hasLineCap) {
        this.hasLineCap = hasLineCap;

        return this;
    }
}
