package com.kt.maps.overlay;

import com.kt.geom.model.Coord;
import com.kt.maps.util.LangUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 다각형 오버레이를 생성하는 데 사용되는 요소
 */
public class PolygonOptions extends OverlayOptions {
    private List<Coord> points;
    /**
     * A null holes value means no holes were added; Polygon.setOptions then keeps its empty
     * default list.
     */
    private List<List<? extends Coord>> holes;
    private Integer strokeWidth;
    private Integer strokeColor;
    private Integer fillColor;

    /**
     * 기본 요소로 다각형 오버레이를 생성하는 데 사용되는 요소를 생성
     */
    public PolygonOptions() {
    }

    /**
     * 오버레이 가시성 여부를 설정
     *
     * @param visible 오버레이를 표시할지 여부
     * @return 다각형 오버레이를 생성하는 데 사용되는 요소
     */
    @Override
    public PolygonOptions visible(boolean visible) {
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
     * @return 다각형 오버레이를 생성하는 데 사용되는 요소
     */
    public PolygonOptions addPoint(Coord point) {
        // The list is created on the first add, so an options object that was never given points
        // reports them as unset.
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
     * @return 다각형 오버레이를 생성하는 데 사용되는 요소
     */
    public PolygonOptions addPoints(List<? extends Coord> points) {
        if (!isPointsSet()) {
            this.points = new ArrayList<>();
        }
        // The given coordinates are copied in, so later changes to the caller's list are not seen.
        this.points.addAll(points);

        return this;
    }

    /**
     * 좌표 목록 추가
     *
     * @param points 추가할 좌표 목록
     * @return 다각형 오버레이를 생성하는 데 사용되는 요소
     */
    public PolygonOptions addPoints(Coord... points) {
        if (!isPointsSet()) {
            this.points = new ArrayList<>();
        }
        Collections.addAll(this.points, points);

        return this;
    }

    /**
     * 내부 구멍의 좌표들이 설정됐는지 조사
     *
     * @return 내부 구멍의 좌표들이 설정된 경우 {@code true}, 그렇지 않으면 {@code false}
     */
    public boolean isHolesSet() {
        return holes != null;
    }

    /**
     * 내부 구멍의 좌표들 가져오기
     *
     * @return 내부 구멍의 좌표들
     */
    public List<List<? extends Coord>> getHoles() {
        return LangUtil.checkSet(holes, "holes");
    }

    /**
     * 내부 구멍의 좌표 목록 추가
     *
     * @param hole 추가할 내부 구멍의 좌표 목록
     * @return 다각형 오버레이를 생성하는 데 사용되는 요소
     */
    public PolygonOptions addHole(List<? extends Coord> hole) {
        // Each hole is added as a separate ring, and the holes list is created on the first call.
        if (!isHolesSet()) {
            this.holes = new ArrayList<>();
        }
        // The caller's list is kept as it is, not copied, until Polygon.setHoles copies each ring.
        holes.add(hole);

        return this;
    }

    /**
     * 내부 구멍의 좌표 목록 추가
     *
     * @param hole 추가할 내부 구멍의 좌표 목록
     * @return 다각형 오버레이를 생성하는 데 사용되는 요소
     */
    public PolygonOptions addHole(Coord... hole) {
        if (!isHolesSet()) {
            this.holes = new ArrayList<>();
        }
        // Arrays.asList gives a fixed-size view that is backed by the given array, so changes to
        // the array after this call show up in the hole.
        holes.add(Arrays.asList(hole));

        return this;
    }

    /**
     * 외곽선의 너비가 설정됐는지 조사
     *
     * @return 외곽선의 너비가 설정된 경우 {@code true}, 그렇지 않으면 {@code false}
     */
    public boolean isStrokeWidthSet() {
        return strokeWidth != null;
    }

    /**
     * 외곽선의 너비가 설정됐는지 조사해서 설정된 경우 반환
     *
     * @return 외곽선의 너비
     */
    public int getStrokeWidth() {
        return LangUtil.checkSet(strokeWidth, "strokeWidth").intValue();
    }

    /**
     * 외곽선의 너비 설정
     *
     * @param strokeWidth 외곽선의 너비
     * @return 다각형 오버레이를 생성하는 데 사용되는 요소
     */
    public PolygonOptions strokeWidth(int strokeWidth) {
        // No range check is done here; Polygon.setStrokeWidth rejects values below 1.
        this.strokeWidth = strokeWidth;

        return this;
    }

    /**
     * 외곽선의 색상이 설정됐는지 조사
     *
     * @return 외곽선의 색상이 설정된 경우 {@code true}, 그렇지 않으면 {@code false}
     */
    public boolean isStrokeColorSet() {
        return strokeColor != null;
    }

    /**
     * 외곽선의 색상이 설정됐는지 조사해서 설정된 경우 반환
     *
     * @return 외곽선의 색상
     */
    public int getStrokeColor() {
        return LangUtil.checkSet(strokeColor, "strokeColor").intValue();
    }

    /**
     * 외곽선의 색상 설정
     *
     * @param strokeColor 외곽선의 색상
     * @return 다각형 오버레이를 생성하는 데 사용되는 요소
     */
    public PolygonOptions strokeColor(int strokeColor) {
        this.strokeColor = strokeColor;

        return this;
    }

    /**
     * 다각형 내부를 채우기 위한 색상이 설정됐는지 조사
     *
     * @return 다각형 내부를 채우기 위한 색상이 설정된 경우 {@code true}, 그렇지 않으면 {@code false}
     */
    public boolean isFillColorSet() {
        return fillColor != null;
    }

    /**
     * 다각형 내부를 채우기 위한 색상이 설정됐는지 조사해서 설정된 경우 반환
     *
     * @return 다각형 내부를 채우기 위한 색상
     */
    public int getFillColor() {
        return LangUtil.checkSet(fillColor, "fillColor").intValue();
    }

    /**
     * 다각형 내부를 채우기 위한 색상 설정
     *
     * @param fillColor 다각형 내부를 채우기 위한 색상
     * @return 다각형 오버레이를 생성하는 데 사용되는 요소
     */
    public PolygonOptions fillColor(int fillColor) {
        this.fillColor = fillColor;

        return this;
    }
}
