package com.kt.maps.overlay;

import android.graphics.Color;

import com.kt.geom.model.Coord;
import com.kt.geom.model.UTMK;

import java.util.ArrayList;
import java.util.List;

/**
 * 일정 너비의 길을 표현하는 오버레이
 */
public class Path extends Overlay {
    private List<? extends Coord> points;
    private double bufferWidth;
    private int strokeWidth;
    private int strokeColor;
    private int fillColor;
    private boolean hasLineCap;
    private boolean hasArrow;

    /**
     * 기본 요소로 오버레이를 생성
     */
    public Path() {
        // The native object is created first because every setter below passes nativeHandle to a
        // native call.
        nativeHandle = nativeCreate(id);
        // The fill color starts as white, the same default Polygon uses, so the native side and the
        // field agree from the start.
        setFillColor(Color.WHITE);
    }

    /**
     * 오버레이 생성 요소를 사용해 오버레이를 생성
     *
     * @param options 오버레이를 생성하는 데 사용할 요소
     */
    public Path(PathOptions options) {
        // Chaining to this() ensures the native handle exists before setOptions applies any
        // values.
        this();
        setOptions(options);
    }

    /**
     * 오버레이 생성 준비가 완료되지는 확인
     *
     * @return 오버레이 생성 준비가 완료된 경우 {@code true}, 그렇지 않으면 {@code false}
     */
    @Override
    public boolean isPrepared() {
        // A path is ready only once it has a positive buffer width and at least one accepted set
        // of points.
        return bufferWidth > 0.0 && points != null;
    }

    @Override
    protected boolean requirePrepared() {
        if (bufferWidth <= 0.0) {
            throw new IllegalStateException("bufferWidth is not set");
        }
        if (points == null) {
            throw new IllegalStateException("points is not set");
        }

        return true;
    }

    /**
     * 지정한 오버레이 생성 요소로 오버레이를 설정
     *
     * @param options 오버레이를 생성하는 데 사용할 요소
     */
    public void setOptions(PathOptions options) {
        // Options that are unset are skipped, so the defaults from the constructor stay in place.
        super.setOptions(options);
        if (options.isStrokeWidthSet()) {
            setStrokeWidth(options.getStrokeWidth());
        }
        if (options.isStrokeColorSet()) {
            setStrokeColor(options.getStrokeColor());
        }
        if (options.isFillColorSet()) {
            setFillColor(options.getFillColor());
        }
        if (options.isHasLineCapSet()) {
            setHasLineCap(options.getHasLineCap());
        }
        // Each setter validates its own value, so a bufferWidth of 0 or fewer than 2 points throws
        // an exception in the middle of setOptions, after the earlier values were already applied.
        if (options.isBufferWidthSet()) {
            setBufferWidth(options.getBufferWidth());
        }
        if (options.isPointsSet()) {
            setPoints(options.getPoints());
        }
        if (options.isHasArrowSet()) {
            setHasArrow(options.getHasArrow());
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
        // A null list throws a NullPointerException here, before anything is sent to the native
        // side.
        int size = points.size();
        if (size < 2) {
            throw new IllegalArgumentException("points.size() < 2");
        }

        // The points are sent to the native side first, so the field changes only after that call
        // returns without an exception.
        nativeSetPoints(nativeHandle, coordListToUTMKArray(points));
        // The list is copied, so later changes to the caller's list do not reach the overlay.
        this.points = new ArrayList<>(points);
    }

    /**
     * 오버레이의 너비 가져오기
     *
     * @return 오버레이의 너비
     */
    public double getBufferWidth() {
        requireNotRecycled();

        return bufferWidth;
    }

    /**
     * 오버레이의 너비 설정
     *
     * @param bufferWidth 오버레이의 너비
     */
    public void setBufferWidth(double bufferWidth) {
        requireNotRecycled();
        // Zero, negative and NaN are all rejected; NaN fails the check because a comparison with
        // NaN is false.
        if (bufferWidth <= 0.0) {
            throw new IllegalArgumentException("bufferWidth <= 0");
        }

        nativeSetBufferWidth(nativeHandle, bufferWidth);
        this.bufferWidth = bufferWidth;
    }

    /**
     * 방향을 나타내는 화살표 표시 여부 가져오기
     *
     * @return 방향을 화살표 표시 여부
     */
    public boolean getHasArrow() {
        requireNotRecycled();

        return hasArrow;
    }

    /**
     * 방향을 나타내는 화살표 표시 여부 설정
     *
     * @param hasArrow 방향을 화살표 표시 여부
     */
    public void setHasArrow(boolean hasArrow) {
        requireNotRecycled();

        nativeSetHasArrow(nativeHandle, hasArrow);
        this.hasArrow = hasArrow;
    }

    /**
     * 길의 선 종단에 곡선 랜딩 사용 여부 가져오기
     *
     * @return 선의 종단부에 곡선 랜딩 사용 여부
     */
    public boolean getHasLineCap() {
        requireNotRecycled();

        return hasLineCap;
    }

    /**
     * 길의 선 종단에 곡선 랜딩 사용 여부 설정
     *
     * @param hasLineCap 선의 종단부에 곡선 랜딩 사용 여부
     */
    public void setHasLineCap(boolean hasLineCap) {
        requireNotRecycled();

        nativeSetHasLineCap(nativeHandle, hasLineCap);
        this.hasLineCap = hasLineCap;
    }

    /**
     * 선의 너비 가져오기
     *
     * @return 선의 너비
     */
    public int getStrokeWidth() {
        requireNotRecycled();

        return strokeWidth;
    }

    /**
     * 선의 너비 설정
     *
     * @param strokeWidth 선의 너비
     */
    public void setStrokeWidth(int strokeWidth) {
        requireNotRecycled();
        // A width of 0 or below is rejected, so 1 is the smallest accepted stroke width.
        if (strokeWidth < 1) {
            throw new IllegalArgumentException("strokeWidth < 1");
        }

        nativeSetStrokeWidth(nativeHandle, strokeWidth);
        this.strokeWidth = strokeWidth;
    }

    /**
     * 선의 색상 가져오기
     *
     * @return 선의 색상
     */
    public int getStrokeColor() {
        requireNotRecycled();

        return strokeColor;
    }

    /**
     * 선의 색상 설정
     *
     * @param strokeColor 선의 색상
     */
    public void setStrokeColor(int strokeColor) {
        requireNotRecycled();

        nativeSetStrokeColor(nativeHandle, strokeColor);
        this.strokeColor = strokeColor;
    }

    /**
     * 길 내부를 채우기 위한 색상 가져오기
     *
     * @return 길 내부를 채우기 위한 색상
     */
    public int getFillColor() {
        requireNotRecycled();

        return fillColor;
    }

    /**
     * 길 내부를 채우기 위한 색상 설정
     *
     * @param fillColor 길 내부를 채우기 위한 색상
     */
    public void setFillColor(int fillColor) {
        requireNotRecycled();

        nativeSetFillColor(nativeHandle, fillColor);
        this.fillColor = fillColor;
    }

    private static native long nativeCreate(int id);

    private static native void nativeDelete(long handle);

    private static native void nativeSetPoints(long handle, UTMK[] points);

    private static native void nativeSetBufferWidth(long handle, double bufferWidth);

    private static native void nativeSetHasArrow(long handle, boolean hasArrow);

    private static native void nativeSetHasLineCap(long handle, boolean hasLineCap);

    private static native void nativeSetStrokeWidth(long handle, int strokeWidth);

    private static native void nativeSetStrokeColor(long handle, int strokeColor);

    private static native void nativeSetFillColor(long handle, int fillColor);
}
