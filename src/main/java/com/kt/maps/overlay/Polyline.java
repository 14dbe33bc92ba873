package com.kt.maps.overlay;

import android.graphics.Color;

import com.kt.geom.model.Coord;
import com.kt.geom.model.UTMK;

import java.util.ArrayList;
import java.util.List;

/**
 * 지도 표면 위에 선을 표시하기 위한 특수한 형태의 오버레이
 */
public class Polyline extends Overlay {
    private List<? extends Coord> points;
    private int width;
    private int color;

    /**
     * 기본 요소로 오버레이를 생성
     */
    public Polyline() {
        // The native handle is created first, because setWidth and setColor both need it.
        nativeHandle = nativeCreate(id);
        // The defaults are a width of 1 and a color of black.
        setWidth(1);
        setColor(Color.BLACK);
    }

    /**
     * 오버레이 생성 요소를 사용해 오버레이를 생성
     *
     * @param options 오버레이를 생성하는 데 사용할 요소
     */
    public Polyline(PolylineOptions options) {
        this();
        setOptions(options);
    }

    /**
     * 오버레이 생성 준비가 완료되지는 확인
     *
     * @return 오버레이 생성 준비가 완료된 경우 {@code true} 그렇지 않으면 {@code false}
     */
    @Override
    public boolean isPrepared() {
        return points != null;
    }

    @Override
    protected boolean requirePrepared() {
        return true;
    }

    /**
     * 지정한 오버레이 생성 요소로 오버레이를 설정
     *
     * @param options 오버레이를 생성하는 데 사용할 요소
     */
    public void setOptions(PolylineOptions options) {
        super.setOptions(options);
        // The points are applied before the color and width; fewer than 2 points throws an
        // exception before those two are applied.
        if (options.isPointsSet()) {
            setPoints(options.getPoints());
        }

        if (options.isColorSet()) {
            setColor(options.getColor());
        }

        if (options.isWidthSet()) {
            setWidth(options.getWidth());
        }
    }

    /**
     * 오버레이를 지도 표면 위에 표시하기 위해 사용되는 좌표 가져오기
     *
     * @return 오버레이를 지도 표면 위에 표시하기 위한 좌표
     */
    public List<? extends Coord> getPoints() {
        requireNotRecycled();

        return points;
    }

    /**
     * 지도 표면 위에 표시하기 위한 좌표 설정
     *
     * @param points 지도 표면 위에 표시할 선의 좌표
     */
    public void setPoints(List<? extends Coord> points) {
        requireNotRecycled();
        // A line needs at least 2 points, so 0 or 1 point throws an exception.
        int size = points.size();
        if (size < 2) {
            throw new IllegalArgumentException("points.size() < 2");
        }

        nativeSetPoints(nativeHandle, coordListToUTMKArray(points));
        // The caller's list is copied only after the native call succeeds.
        this.points = new ArrayList<>(points);
    }

    /**
     * 선의 너비 가져오기
     *
     * @return 선의 너비
     */
    public int getWidth() {
        requireNotRecycled();

        return width;
    }

    /**
     * 선의 너비 설정
     *
     * @param width 선의 너비
     */
    public void setWidth(int width) {
        requireNotRecycled();
        // A width of 0 or below is rejected.
        if (width < 1) {
            throw new IllegalArgumentException("width < 1");
        }

        nativeSetWidth(nativeHandle, width);
        this.width = width;
    }

    /**
     * 선의 색상 가져오기
     *
     * @return 선의 색상
     */
    public int getColor() {
        requireNotRecycled();

        return color;
    }

    /**
     * 선의 색상 설정
     *
     * @param color 선의 색상
     */
    public void setColor(int color) {
        requireNotRecycled();

        nativeSetColor(nativeHandle, color);
        this.color = color;
    }

    /**
     * 선의 길이를 구하는 함수
     *
     * @return 선의 길이
     */
    public double getLength() {
        // The length is measured along the stored points; if setPoints was never called, points
        // is still null.
        return nativeGetLength(nativeHandle, coordListToUTMKArray(points));
    }

    private static native long nativeCreate(int id);

    private static native void nativeDelete(long handle);

    private static native void nativeSetPoints(long handle, UTMK[] points);

    private static native void nativeSetWidth(long handle, int width);

    private static native void nativeSetColor(long handle, int color);

    private static native double nativeGetLength(long handle, UTMK[] points);
}
