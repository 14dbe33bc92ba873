package com.kt.maps.overlay;

import android.graphics.Color;

import com.kt.geom.model.Coord;
import com.kt.geom.model.UTMK;

import java.util.ArrayList;
import java.util.List;

/**
 * 지도 표면 위에 다각형을 표시하기 위한 오버레이
 */
public class Polygon extends Overlay {
    private List<? extends Coord> points;
    private List<List<? extends Coord>> holes;
    private int strokeWidth;
    private int strokeColor;
    private int fillColor;

    /**
     * 기본 요소로 오버레이를 생성
     */
    public Polygon() {
        // The native handle must exist before the setters below run, because each of them uses it.
        nativeHandle = nativeCreate(id);
        // holes starts as an empty list and not null, so getHoles never returns null on a new
        // polygon.
        holes = new ArrayList<>();
        // These defaults are a stroke width of 1, a stroke color of black and a fill color of white.
        setStrokeWidth(1);
        setStrokeColor(Color.BLACK);
        setFillColor(Color.WHITE);
    }

    /**
     * 오버레이 생성 요소를 사용해 오버레이를 생성
     *
     * @param options 오버레이를 생성하는 데 사용할 요소
     */
    public Polygon(PolygonOptions options) {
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
    public void setOptions(PolygonOptions options) {
        super.setOptions(options);
        // The outline is set before the holes.
        if (options.isPointsSet()) {
            setPoints(options.getPoints());
        }
        if (options.isHolesSet()) {
            setHoles(options.getHoles());
        }
        if (options.isStrokeWidthSet()) {
            setStrokeWidth(options.getStrokeWidth());
        }
        if (options.isStrokeColorSet()) {
            setStrokeColor(options.getStrokeColor());
        }
        if (options.isFillColorSet()) {
            setFillColor(options.getFillColor());
        }
    }

    /**
     * 오버레이를 지도 표면 위에 표시하기 위해 사용되는 외곽선 좌표 가져오기
     *
     * @return 오버레이를 지도 표면 위에 표시하기 위한 외곽선 좌표
     */
    public List<? extends Coord> getPoints() {
        requireNotRecycled();

        return points;
    }

    /**
     * 지도 표면 위에 표시하기 위한 외곽선 좌표 설정
     *
     * @param points 지도 표면 위에 표시할 다각형의 좌표
     */
    public void setPoints(List<? extends Coord> points) {
        requireNotRecycled();

        // The helper builds an enclosed ring from the points; unlike Path and Polyline, this
        // method does no size check.
        nativeSetPoints(nativeHandle, coordListToEnclosedUTMKArray(points));
        this.points = new ArrayList<>(points);
    }

    /**
     * 오버레이를 지도 표면 위에 표시하기 위해 사용되는 내부 구멍 좌표 가져오기
     *
     * @return 오버레이를 지도 표면 위에 표시하기 위한 구멍 좌표
     */
    public List<List<? extends Coord>> getHoles() {
        requireNotRecycled();

        return holes;
    }

    /**
     * 지도 표면 위에 표시하기 위한 내부 구멍 좌표 설정
     *
     * @param holes 지도 표면 위에 표시할 다각형 내부 구멍 좌표 시퀀스
     */
    public void setHoles(List<? extends List<? extends Coord>> holes) {
        requireNotRecycled();

        // Every hole ring is checked and converted before any native call, so a bad ring leaves
        // the earlier state unchanged.
        int size = holes.size();
        UTMK[][] utmksList = new UTMK[size][];
        for (int i = 0; i < size; ++i) {
            List<? extends Coord> points = holes.get(i);
            // A ring needs at least 4 points; a triangle closed by repeating its first point, for
            // example, has 4.
            if (points.size() < 4) {
                throw new IllegalArgumentException("holes[" + i + "].size() < 4");
            }

            utmksList[i] = coordListToEnclosedUTMKArray(points);
        }

        nativeSetHoles(nativeHandle, utmksList);

        // The stored holes are replaced only after the native call succeeds, and each ring is
        // copied separately.
        this.holes = new ArrayList<>();
        for (List<? extends Coord> points : holes) {
            this.holes.add(new ArrayList<>(points));
        }
    }

    /**
     * 외곽선의 너비 가져오기
     *
     * @return 외곽선의 너비
     */
    public int getStrokeWidth() {
        requireNotRecycled();

        return strokeWidth;
    }

    /**
     * 외곽선의 너비 설정
     *
     * @param strokeWidth 외곽선의 너비
     */
    public void setStrokeWidth(int strokeWidth) {
        requireNotRecycled();
        // A stroke width of 0 or below is rejected.
        if (strokeWidth < 1) {
            throw new IllegalArgumentException("strokeWidth < 1");
        }

        nativeSetStrokeWidth(nativeHandle, strokeWidth);
        this.strokeWidth = strokeWidth;
    }

    /**
     * 외곽선의 색상 가져오기
     *
     * @return 외곽선의 색상
     */
    public int getStrokeColor() {
        requireNotRecycled();

        return strokeColor;
    }

    /**
     * 외곽선의 색상 설정
     *
     * @param strokeColor 외곽선의 색상
     */
    public void setStrokeColor(int strokeColor) {
        requireNotRecycled();

        nativeSetStrokeColor(nativeHandle, strokeColor);
        this.strokeColor = strokeColor;
    }

    /**
     * 다각형 내부를 채우기 위한 색상 가져오기
     *
     * @return 다각형 내부를 채우기 위한 색상
     */
    public int getFillColor() {
        requireNotRecycled();

        return fillColor;
    }

    /**
     * 다각형 내부를 채우기 위한 색상 설정
     *
     * @param fillColor 다각형 내부를 채우기 위한 색상
     */
    public void setFillColor(int fillColor) {
        requireNotRecycled();

        nativeSetFillColor(nativeHandle, fillColor);
        this.fillColor = fillColor;
    }

    /**
     * 다각형의 면적을 구하는 메서드
     *
     * @return 다각형의 면적
     */
    public double getArea() {
        // The area is computed from the stored points; if setPoints was never called, points is
        // still null.
        return nativeGetArea(nativeHandle, coordListToEnclosedUTMKArray(points));
    }

    private static native long nativeCreate(int id);

    private static native void nativeDelete(long handle);

    private static native void nativeSetPoints(long handle, UTMK[] points);

    private static native void nativeSetHoles(long handle, UTMK[][] holes);

    private static native void nativeSetStrokeWidth(long handle, int strokeWidth);

    private static native void nativeSetStrokeColor(long handle, int strokeColor);

    private static native void nativeSetFillColor(long handle, int fillColor);

    private static native double nativeGetArea(long handle, UTMK[] points);
}
