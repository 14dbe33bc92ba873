package com.kt.maps.overlay;

import android.graphics.Bitmap;
import android.view.View;

import com.kt.geom.model.Coord;
import com.kt.geom.model.UTMK;
import com.kt.maps.GMap;
import com.kt.maps.ViewpointChange;
import com.kt.maps.internal.util.BitmapUtil;
import com.kt.maps.model.Point;

import java.io.File;

/**
 * 프로그램 사용자에게 특정 정보를 안내하기 위해 정보창을 오버레이로 표현합니다.
 * 정보창은 어느 위치와도 연계 가능한 오버레이로서, 맵의 임의의 특정 위치에
 * 정보창을 띄우거나, 마커 오버레이에 연계하여 의미를 가지는 정보창으로 표현할 수 있습니다.
 */
public class InfoWindow extends Overlay {
    private static final String TAG = "InfoWindow";
    private InfoWindowOptions options;
    private Marker connectedMarker;
    private Coord position;
    private String bitmapFilePath;

    /**
     * 새로운 {@link InfoWindow} 객체를 생성합니다.
     */
    public InfoWindow() {
        nativeHandle = nativeCreate(id);
        options = new InfoWindowOptions();
    }

    /**
     * 주어진 옵션을 사용하여 새로운 {@link InfoWindow} 객체를 생성합니다.
     * @param options 새로운 {@link InfoWindow} 객체의 옵션.
     * @see #setOptions
     */
    public InfoWindow(InfoWindowOptions options) {
        nativeHandle = nativeCreate(id);
        this.options = new InfoWindowOptions();
        setOptions(options);
    }

    /**
     * Every position change goes through this method, so the cached field that isPrepared reads
     * and the native side always get the same coordinate, converted to UTMK.
     */
    private void applyPosition(Coord position) {
        requireNotRecycled();
        this.position = position;
        nativeSetPosition(nativeHandle, UTMK.valueOf(position));
    }

    /**
     * The path field is cleared even when the file is already gone. A later call then never tries
     * to delete the same file twice.
     */
    private void clearBitmap() {
        if (bitmapFilePath != null) {
            File bitmapFile = new File(bitmapFilePath);
            if (bitmapFile.exists())
                bitmapFile.delete();
        }
        bitmapFilePath = null;
    }

    /**
     * Does nothing unless the window is on a map. The marker link is dropped before the overlay is
     * removed, and any position set through the options replaces the marker's position.
     */
    private void close() {
        if (!isAdded())
            return;

        if (connectedMarker != null) {
            nativeSetMarker(getNativeHandle(), connectedMarker.getNativeHandle(), false);
            connectedMarker = null;
        }

        // Without this step the window would keep the last marker's coordinate after it is
        // unlinked from that marker.
        if (options.isPositionSet()) {
            applyPosition(options.getPosition());
        }

        GMap map = getMap();
        if (map != null) {
            map.removeOverlay(this);
        }
    }

    /**
     * 정보창 위치에 대한 앵커 포인트를 {@link Point} 객체 형태로 반환합니다.
     * @return 정보창 위치에 대한 앵커 포인트
     */
    public Point getAnchor() {
        requireNotRecycled();
        return this.options.getAnchor();
    }

    /**
     * 현재 정보창이 속한 마커 오버레이 객체를 {@link Marker} 형태로 반환합니다.
     * @return 현재 정보창이 속한 마커 오버레이 객체
     */
    public Marker getMarker() {
        return connectedMarker;
    }

    /**
     * 현재 정보창 위치를 {@link Coord} 객체형태로 반환합니다.
     * @return 현재 정보창 위치
     * @see Coord
     */
    public Coord getPosition() {
        // This reads from the native side, not from the cached field, so it reflects what the map
        // actually holds.
        requireNotRecycled();
        return nativeGetPosition(nativeHandle);
    }

    /**
     * 현재 정보창에 표시되는 문자열을 반환합니다.
     * @return 정보창 문자열
     */
    public String getTitle() {
        return this.options.getTitle();
    }

    /**
     * 현재 정보창의 부제목을 반환합니다.
     * @return 정보창의 부제목
     */
    public String getSubTitle() {
        return this.options.getSubTitle();
    }

    /**
     * 준비 완료 상태인지 검사합니다.
     * @return 준비 완료 상태 여부
     */
    @Override
    public boolean isPrepared() {
        // Only the position decides readiness. A window with no title and no marker still counts
        // as prepared.
        return position != null;
    }

    /**
     * 특정 마커에 연계한 정보창을 오픈합니다.
     * @param marker 마커 객체
     */
    public void open(Marker marker) {
        // Opening the window again on the same marker while it is shown does nothing. equals is
        // called on the argument, so a null marker throws here.
        if (isAdded() && marker.equals(connectedMarker))
            return;

        // A marker that is not on a map has no map to add the window to, so nothing happens.
        if (!marker.isAdded())
            return;

        // Any earlier link and map entry must be torn down before the window is linked to the new
        // marker.
        close();
        connectedMarker = marker;
        // set link
        nativeSetMarker(getNativeHandle(), marker.getNativeHandle(), true);
        applyPosition(marker.getPosition());

        // If addOverlay throws IllegalStateException, for example because the view is null, the
        // error is swallowed and the marker link set above is undone.
        try {
            // add and open info window
            GMap map = marker.getMap();
            map.addOverlay(this);
            map.animate(ViewpointChange.panTo(marker.getPosition()));
        } catch (IllegalStateException e) {
            nativeSetMarker(getNativeHandle(), marker.getNativeHandle(), false);
            connectedMarker = null;
        }
    }

    /**
     * Renders the adapter's view into a bitmap and passes it to the native side. It returns false
     * when there is no adapter, the view is null, or the native call rejects the bitmap. A user
     * adapter takes priority over the default one.
     */
    private boolean processView() {
        clearBitmap();
        GMap map = getMap();
        InfoWindowAdapter adapter = map.getInfoWindowAdapter();
        if (adapter == null) {
            adapter = map.getDefaultInfoWindowAdapter();
            if (adapter == null)
                return false;
        }
        View view = adapter.getInfoWindowView(map, this);
        if (view != null) {
            Bitmap bitmap = BitmapUtil.getViewBitmap(view);
            return nativeSetInfoWindowBitmapImage(nativeHandle, bitmap);
        }

        return false;
    }

    /**
     * This is reached through setAdded for both adding and removing. If the window is already
     * added, it is treated as a removal and only closes.
     */
    @Override
    protected boolean requirePrepared() {
        boolean ret = false;
        if (position == null) {
            throw new IllegalStateException("position is not set");
        }

        if (isAdded()) {
            close();
        } else {
            ret = processView();
            // A window with no marker that gets no view returns false instead of throwing. A
            // window linked to a marker must have a view.
            if (!ret && connectedMarker != null) {
                throw new IllegalStateException("view is null");
            }
        }

        return ret;
    }

    /**
     * 정보창 위치에 대한 앵커 포인트를 설정합니다.
     * @param anchor 앵커 포인트
     * @see Point
     */
    public void setAnchor(Point anchor) {
        requireNotRecycled();
        // A copy of the point is stored, so later changes to the caller's Point do not change the
        // saved anchor.
        this.options.anchor(new Point(anchor));
        nativeSetAnchor(nativeHandle, anchor);
    }

    /**
     * 주어진 옵션을 사용하여 현재 정보창의 옵션을 설정합니다.
     * 설정하지 않은 정보창의 옵션은 기본 값으로 설정됩니다.
     * @param options 정보창의 옵션
     */
    public void setOptions(InfoWindowOptions options) {
        // Only the fields that are set are applied, so fields missing from the argument keep their
        // current values.
        super.setOptions(options);

        if (options.isAnchorSet())
            setAnchor(options.getAnchor());

        if (options.isPositionSet())
            setPosition(options.getPosition());

        if (options.isTitleSet())
            setTitle(options.getTitle());

        if (options.isSubTitleSet())
            setSubTitle(options.getSubTitle());
    }

    /**
     * 정보창의 위치를 설정합니다.
     * @param position 위치
     * @see Coord
     */
    public void setPosition(Coord position) {
        requireNotRecycled();

        // The position is stored in the options as well, so that close() can restore it after the
        // window leaves a marker.
        options.position(position);
        applyPosition(position);
    }

    /**
     * 현재 정보창의 문자열을 설정합니다.
     * @param title 설정하려는 정보창의 문자열
     */
    public void setTitle(String title) {
        options.title(title);
    }

    /**
     * 현재 정보창의 부제목을 설정합니다.
     * @param subTitle 설정하려는 부제목
     */
    public void setSubTitle(String subTitle) {
        this.options.subTitle(subTitle);
    }

    private static native long nativeCreate(int nid);

    private static native void nativeSetBitmap(long nativeHandle, String bitmap);

    private static native void nativeSetMarker(long nativeHandle, long nativeMarker, boolean linked);

    private static native void nativeSetPosition(long nativeHandle, Coord position);

    private static native void nativeSetAnchor(long nativeHandle, Point anchor);

    private static native UTMK nativeGetPosition(long nativeHandle);

    private static native boolean nativeSetInfoWindowBitmapImage(long handle, Bitmap bitmap);

    /**
     * 정보창의 VIEW 로 사용할 뷰 객체를 반환하는 콜백 인터페이스
     * @see View
     */
    public interface InfoWindowAdapter {
        /**
         * 명시된 정보창에 대한 뷰를 리턴합니다.
         * @param map 정보창이 추가된 {@link GMap}
         * @param infoWindow 정보창이 연계된 {@link InfoWindow}.
         * @return 사용자에게 보여질 정보창을 나타내는 뷰
         */
        View getInfoWindowView(GMap map, InfoWindow infoWindow);
    }
}
