package com.kt.maps.overlay;

import com.kt.geom.model.Coord;
import com.kt.geom.model.UTMK;
import com.kt.maps.GMap;
import com.kt.maps.model.Point;
import com.kt.maps.model.ResourceDescriptor;
import com.kt.maps.model.ResourceDescriptorFactory;

import java.io.UnsupportedEncodingException;

/**
 * 맵 컴포넌트에 특정 정보를 표시하기 위해 마커 아이콘을 사용하는 오버레이
 */
public class Marker extends Overlay {
    /**
     * This mirrors the values sent to the native marker, because most getters read from here and
     * not from the native side.
     */
    private MarkerOptions options;

    /**
     * 마커 에니메이션 타입
     */
    public static enum AnimationType {
        /**
         * 마커가 단순하게 떨어지는 애니메이션
         */
        DROP,
        /**
         * 마커가 화면을 사선으로 빠지면서 근접하는 애니메이션
         */
        FLICK
    }

    /**
     * 새로운 인스턴스 Marker 객체를 생성합니다.
     */
    public Marker() {
        this.nativeHandle = nativeCreate(this.id);
        this.options = new MarkerOptions();
        init();
    }

    /**
     * 주어진 옵션 정보를 사용하여 마커 아이콘을 생성하는 생성자.
     * @param options 마커 아이콘 표시시에 적용할 옵션 정보
     * @see MarkerOptions
     */
    public Marker(MarkerOptions options) {
        this.nativeHandle = nativeCreate(this.id);
        this.options = new MarkerOptions();
        setOptions(options);
        init();
    }

    /**
     * A marker built without an icon gets the default icon, so it always has one after
     * construction.
     */
    private void init() {
        if (!options.isIconSet()) {
            setIcon(ResourceDescriptorFactory.defaultMarkerIcon());
        }
    }

    /**
     * 마커가 전송가능한 상태인지 여부를 검사합니다.
     * @return 마커가 전송 가능한 상태인 경우 true
     */
    @Override
    public boolean isPrepared() {
        // Unlike InfoWindow, readiness depends only on whether a position is set. No view
        // rendering is involved.
        return options.isPositionSet();
    }

    /**
     * 마커 아이콘 전송에 필요한 정보가 준비되었는지 검사합니다.
     * @return 준비된 경우 true
     */
    @Override
    protected boolean requirePrepared() {
        if (!options.isPositionSet()) {
            throw new IllegalStateException("position is not set");
        }

        return true;
    }

    /**
     * 마커 애니메이션을 실행합니다.
     * @param type 마커 애니메이션 타입
     * @see AnimationType
     */
    public void animate(AnimationType type) {
        GMap map = getMap();
        // The animation runs only while the marker is on a map. The native code receives the enum
        // ordinal, so the order of the constants matters (DROP=0, FLICK=1).
        if (map != null)
            nativeAnimate(nativeHandle, type.ordinal());
    }

    /**
     * 화면상에서 마커의 이동이 가능한지를 검사합니다.
     * @return 마커 이동 가능 여부
     */
    public boolean isDraggable() {
        return options.isDraggable();
    }

    /**
     * 휴대단말의 각도를 고려하지 않고, 맵 평면에 마커를 되게 할 지 여부를 반환합니다.
     * @return 휴대단말의 각도를 고려하지 않고, 맵 평면에 마커의 고정여부
     */
    public boolean isFlat() {
        return options.isFlat();
    }

    /**
     * 마커의 위치를 {@link Coord} 객체 형태로 반환합니다.
     * @return 마커의 위치
     * @see Coord
     */
    public Coord getPosition() {
        requireNotRecycled();
        return nativeGetPosition(nativeHandle);
    }

    /**
     * 마커의 각도를 반환합니다.
     * @return 마커의 각도
     */
    public float getRotation() {
        return options.getRotation();
    }

    /**
     * 마커에 설정된 캡션 정보를 반환합니다.
     * @return 마커의 캡션 정보
     */
    public String getCaption() {
        return options.getCaption();
    }

    /**
     * 마커 상단에 설정된 타이틀 정보를 반환합니다.
     * @return 마커에 설정된 타이틀
     */
    public String getTitle() {
        return options.getTitle();
    }

    /**
     * 마커 상단에 설정된 부제목을 반환합니다.
     * @return 마커의 부제목
     */
    public String getSubTitle() {
        return options.getSubTitle();
    }

    /**
     * 마커의 아이콘 정보를 반환합니다.
     * @return 마커의 아이콘 정보
     * @see ResourceDescriptor
     */
    public ResourceDescriptor getIcon() {
        return options.getIcon();
    }

    /**
     * 마커의 아이콘 사이즈를 반환합니다.
     * @return 마커의 아이콘 사이즈
     * @see Point
     */
    public Point getIconSize() {
        return options.getIconSize();
    }

    /**
     * 마커가 표시되는 위치에 대한 마커의 기준점을 반환합니다.
     * @return 마커가 표시되는 위치에 대한 마커의 기준점
     * @see Point
     */
    public Point getAnchor() {
        return options.getAnchor();
    }

    /**
     * 현재 마커의 위치를 설정합니다.
     * @param position 마커 위치
     * @see Coord
     */
    public void setPosition(Coord position) {
        requireNotRecycled();

        // Null is rejected here before anything is stored, so the options and the native side stay
        // in step.
        if (position == null)
            throw new NullPointerException("position");

        this.options.position(position);
        nativeSetPosition(nativeHandle, UTMK.valueOf(position));
    }

    /**
     * 현재 마커의 각도를 설정합니다.
     * @param degree 마커의 각도
     */
    public void setRotation(float degree) {
        // The options are updated before the recycle check, so a recycled marker still records the
        // value and then throws.
        this.options.rotation(degree);

        requireNotRecycled();
        nativeSetRotation(nativeHandle, degree);
    }

    /**
     * 현재 마커에 캡션을 설정합니다.
     * @param text 캡션으로 표시할 정보
     */
    public void setCaption(String text) {
        this.options.caption(text);
        requireNotRecycled();
        try {
            // The native side receives the text as UTF-16 little-endian bytes. For example, "A"
            // becomes the two bytes 0x41 0x00. A null text throws NullPointerException after the
            // options were already updated.
            nativeSetCaption(nativeHandle, text.getBytes("UTF-16LE"));
        } catch (UnsupportedEncodingException e) {
            // This exception is never thrown. ignore
            e.printStackTrace();
        }
    }

    /**
     * 현재 마커에 주어진 캡션용 스타일 옵션 정보를 사용하여 캡션을 설정합니다.
     * @param captionOptions 캡션 스타일 옵션
     * @see MarkerCaptionOptions
     */
    public void setCaption(MarkerCaptionOptions captionOptions) {
        // The title is sent to the native side only when it is set. The other styles below are
        // sent without the recycle check.
        if (captionOptions.isTitleSet()) {
            this.options.caption(captionOptions.getTitle());
            this.options.captionOptions(captionOptions);
            requireNotRecycled();
            try {
                nativeSetCaption(nativeHandle, captionOptions.getTitle().getBytes("UTF-16LE"));
            } catch (UnsupportedEncodingException e) {
                // This exception is never thrown. ignore
                e.printStackTrace();
            }
        }
        if (captionOptions.isSizeSet())
            nativeSetCaptionSize(nativeHandle, captionOptions.getSize());
        if (captionOptions.isColorSet())
            nativeSetCaptionColor(nativeHandle, captionOptions.getColor());
        if (captionOptions.isStrokeColorSet())
            nativeSetCaptionStrokeColor(nativeHandle, captionOptions.getStrokeColor());
        if (captionOptions.isPositionTypeSet())
            nativeSetCaptionPositionType(nativeHandle, captionOptions.getPositionType().getIndex());
    }

    /**
     * 현재 마커 위에 표시할 텍스트를 설정합니다.
     * @param title 마커 아이콘 상단에서 정보창 아래에 노출되는 텍스트
     */
    public void setTitle(String title) {
        this.options.title(title);
    }

    /**
     * 현재 마커의 부제목을 설정합니다.
     * @param subTitle 부제목
     */
    public void setSubTitle(String subTitle) {
        this.options.subTitle(subTitle);
    }

    /**
     * 현재 마커의 아이콘을 설정합니다.
     * @param descriptor 아이콘으로 사용할 이미지 정보
     * @see ResourceDescriptor
     */
    public void setIcon(ResourceDescriptor descriptor) {
        this.options.icon(descriptor);
        requireNotRecycled();
        nativeSetIcon(nativeHandle, descriptor);
    }

    /**
     * 현재 마커의 아이콘 사이즈를 설정합니다.
     * @param size 마커 아이콘 사이즈
     * @see Point
     */
    public void setIconSize(Point size) {
        // A copy of the size is stored in the options, and the caller's object goes to the native
        // side.
        this.options.iconSize(new Point(size));
        requireNotRecycled();
        nativeSetIconSize(nativeHandle, size);
    }

    /**
     * 현재 마커의 앵커를 설정합니다.
     * @param anchor 마커의 기준이 되는 좌표
     * @see Point
     */
    public void setAnchor(Point anchor) {
        this.options.anchor(new Point(anchor));
        requireNotRecycled();
        nativeSetAnchor(nativeHandle, anchor);
    }

    /**
     * 휴대단말의 각도를 고려하지 않고 지도 타일과 평행하게 마커를 표시할 지 여부를 설정합니다.
     * @param flat 휴대단말의 각도를 고려하지 않고 지도 타일과 평행하게 마커 표시
     */
    public void setFlat(boolean flat) {
        this.options.flat(flat);
        requireNotRecycled();
        nativeSetFlat(nativeHandle, flat);
    }

    /**
     * 현재 마커의 드래그 가능 여부를 설정합니다.
     * @param flag 마커의 드래그 가능 여부. {@code true} 이면 드래그를 허용
     */
    public void setDraggable(boolean flag) {
        this.options.draggable(flag);
        requireNotRecycled();
        nativeSetDraggable(nativeHandle, flag);
    }

    /**
     * 주어진 옵션을 사용하여 현재 마커 객체를 설정합니다.
     * 설정하지 않은 마커의 옵션은 기본 값으로 설정됩니다.
     * @param options 설정할 마커 옵션 정보
     */
    public void setOptions(MarkerOptions options) {
        super.setOptions(options);

        if (options.isIconSet())
            setIcon(options.getIcon());

        if (options.isIconSizeSet())
            setIconSize(options.getIconSize());

        if (options.isFlatSet())
            setFlat(options.isFlat());

        if (options.isAnchorSet())
            setAnchor(options.getAnchor());

        // Caption options take priority over a plain caption string, so only one of them is
        // applied.
        if (options.isCaptionOptionsSet())
            setCaption(options.getCaptionOption());
        else if (options.isCaptionSet())
            setCaption(options.getCaption());

        if (options.isDraggableSet())
            setDraggable(options.isDraggable());

        if (options.isRotationSet())
            setRotation(options.getRotation());

        // The position is applied after the visual properties, and a missing position leaves the
        // marker unprepared.
        if (options.isPositionSet())
            setPosition(options.getPosition());

        if (options.isTitleSet())
            setTitle(options.getTitle());

        if (options.isSubTitleSet())
            setSubTitle(options.getSubTitle());
    }

    /**
     * 현재 마커의 정보창을 오픈합니다.
     */
    public void showInfoWindow() {
        if (isAdded()) {
            GMap map = getMap();
            // This uses the single InfoWindow that belongs to the map.
            InfoWindow infoWindow = map.getInfoWindow();
            infoWindow.open(this);
        }
    }

    /**
     * 현재 마커의 정보창을 닫습니다.
     */
    public void hideInfoWindow() {
        if (isAdded()) {
            GMap map = getMap();
            InfoWindow infoWindow = map.getInfoWindow();
            // The shared window is removed only if it is currently linked to this marker.
            if (equals(infoWindow.getMarker()))
                map.removeOverlay(infoWindow);
        }
    }

    public void bringToFront() {
        nativeBringToFront(nativeHandle);
    }

    public void resetZIndex() {
        nativeResetZIndex(nativeHandle);
    }

    private static native long nativeCreate(int nid);

    private static native void nativeAnimate(long nativeHandle, int type);

    private static native void nativeSetPosition(long nativeHandle, Coord position);

    private static native void nativeSetIcon(long nativeHandle, ResourceDescriptor descriptor);

    private static native void nativeSetIconSize(long nativeHandle, Point size);

    private static native void nativeSetCaption(long nativeHandle, byte[] text);

    private static native void nativeSetCaptionSize(long nativeHandle, int size);

    private static native void nativeSetCaptionColor(long nativeHandle, int color);

    private static native void nativeSetCaptionStrokeColor(long nativeHandle, int color);

    private static native void nativeSetCaptionPositionType(long nativeHandle, int positionType);

    private static native void nativeSetRotation(long nativeHandle, float degree);

    private static native void nativeSetDraggable(long nativeHandle, boolean flag);

    private static native void nativeSetFlat(long nativeHandle, boolean flag);

    private static native void nativeSetAnchor(long nativeHandle, Point anchor);

    private static native UTMK nativeGetPosition(long nativeHandle);
}
