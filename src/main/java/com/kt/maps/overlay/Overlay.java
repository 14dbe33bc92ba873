package com.kt.maps.overlay;

import com.kt.geom.model.Coord;
import com.kt.geom.model.UTMK;
import com.kt.maps.GMap;
import com.kt.maps.internal.util.Logger;
import com.kt.maps.internal.util.UUID;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;

/**
 * 아이콘, 지오메트리 또는 폴리라인으로 맵을 장식하기 위한 추상 클래스
 */
public abstract class Overlay {
    /**
     * A value of -1 marks a recycled overlay. isRecycled relies on this value.
     */
    protected long nativeHandle;
    protected final int id;
    private boolean added;
    private GMap map;
    /**
     * 태그 정보. 사용자 코드가 표시할 정보
     */
    public int tagInfo;
    /**
     * This mirrors the last value sent with setVisible. It is not read back from the native side.
     */
    protected boolean visible;

    /**
     * 지오메트리의 좌표 목록을 {@link UTMK} 배열로 변환합니다.
     * @param coords 좌표 목록
     * @return {@link UTMK} 배열
     */
    protected static UTMK[] coordListToUTMKArray(List<? extends Coord> coords) {
        UTMK[] result = new UTMK[coords.size()];
        for (int i = 0; i < result.length; i++) {
            Coord coord = coords.get(i);
            // The error names the failing index, for example "coords[3]". Any element converted
            // before it is dropped.
            if (coord == null)
                throw new NullPointerException("coords[" + i + "]");

            result[i] = UTMK.valueOf(coord);
        }

        return result;
    }

    /**
     * 지오메트리의 좌표 목록을 float[][] 배열 형태로 변환합니다.
     * 연산시 사용되는 FloatBuffer 버퍼 객체는 {@link ByteOrder#nativeOrder()} 순서로 사용합니다.
     * @param coords 좌표 목록
     * @return FloatBuffer 배열
     * @see ByteOrder#nativeOrder()
     */
    protected static FloatBuffer coordListToUTMKFloatBuffer(List<? extends Coord> coords) {
        UTMK utmk;
        // The buffer holds two floats per coordinate, x then y, in native byte order for the
        // native side. Coordinates are cast from double to float, so precision can be lost.
        FloatBuffer floatBuffer = ByteBuffer.allocateDirect(coords.size() * 2 * Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
        int bufferPosition = 0;
        float[] floats = new float[coords.size() * 2];

        for (int i = 0; i < coords.size(); i++) {
            Coord coord = coords.get(i);
            if (coord == null)
                throw new NullPointerException("coords[" + i + "]");

            utmk = UTMK.valueOf(coord);
            floats[bufferPosition++] = (float) utmk.x;
            floats[bufferPosition++] = (float) utmk.y;
        }
        // Writing moves the buffer position to the end, and the buffer is returned without being
        // rewound.
        floatBuffer.put(floats);
        return floatBuffer;
    }

    /**
     * 폴리곤의 좌표 목록을 {@link UTMK} 배열로 변환합니다. 첫번째 좌표와 마지막 좌표는 동일합니다.
     * @param coords 좌표 목록
     * @return {@link UTMK} 배열
     */
    protected static UTMK[] coordListToEnclosedUTMKArray(List<? extends Coord> coords) {
        // The input must have at least one element; an empty list throws IndexOutOfBoundsException
        // here. For an open ring of 3 points, the result has 4 slots and slot 3 repeats slot 0.
        int newLength = coords.size();
        int last = newLength - 1;
        Coord coord0 = coords.get(0);
        if (coord0 == null)
            throw new NullPointerException("coords[0]");

        Coord coordN = coords.get(last);
        if (coordN == null)
            throw new NullPointerException("coords[" + last + "]");

        // When the first and last points are already equal, the last input point is not copied.
        // Slot last is filled from result[0] instead, which is equal.
        if (!coord0.equals(coordN)) {
            ++newLength;
            ++last; // append a slot so the ring closes with the first coord
        }
        UTMK[] result = new UTMK[newLength];

        for (int i = 0; i < last; i++) {
            Coord coord = coords.get(i);
            if (coord == null)
                throw new NullPointerException("coords[" + i + "]");

            result[i] = UTMK.valueOf(coord);
        }
        // The ring is closed by reusing the same UTMK instance as the first element.
        result[last] = result[0];
        return result;
    }

    public Overlay() {
        this.id = UUID.genId();
        // -1 is the default tag value until user code sets one.
        this.tagInfo = -1;
        this.visible = true;
    }

    protected final boolean isRecycled() {
        return nativeHandle == -1;
    }

    protected final void requireNotRecycled() {
        if (isRecycled())
            throw new IllegalStateException("recycled");
    }

    /**
     * 현재 생성된 오버레이를 메모리에서 해제합니다.
     * @throws IllegalStateException 맵 인스턴스에 오버레이가 설정되어 있는 경우 예외 발생.
     * 이미 메모리에서 해제된 경우 IllegalStateException 예외 발생.
     */
    public final void recycle() {
        // An overlay can be recycled only once, and only after it has been removed from its map.
        // After this call, every method guarded by requireNotRecycled throws.
        requireNotRecycled();
        if (isAdded())
            throw new IllegalStateException("Cannot recycle added overlay");

        Logger.v("Overlay", "recycled");
        nativeDelete(nativeHandle);
        nativeHandle = -1;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // This releases the native object when recycle was never called. Because the handle is
            // set to -1, an overlay that was already recycled is not deleted twice.
            if (!isRecycled()) {
                Logger.v("Overlay", "finalized");
                nativeDelete(nativeHandle);
            }
        } finally {
            super.finalize();
        }
    }

    public final long getNativeHandle() {
        return nativeHandle;
    }

    public final int getId() {
        return id;
    }

    /**
     * 현재 오버레이가 {@link GMap} 객체에 추가되었는지 여부를 반환합니다.
     * @return 현재 오버레이가 {@link GMap} 객체에 추가된 여부
     */
    public final boolean isAdded() {
        return added;
    }

    /**
     * {@link GMap} 객체에 현재 오버레이 추가 여부를 설정합니다.
     * @param added 추가 여부
     * @return {@link #requirePrepared()} 의 결과
     */
    public final boolean setAdded(boolean added) {
        // requirePrepared runs before the flag changes. If it throws, the added state stays as it
        // was, and subclasses see the old isAdded value while it runs.
        boolean ret = requirePrepared();
        this.added = added;
        return ret;
    }

    /**
     * 현재 오버레이가 전송가능한 상태인지 여부를 검사합니다.
     * @return 전송 가능한 상태 여부
     */
    public abstract boolean isPrepared();

    /**
     * 현재 오버레이가 전송 가능한 경우 전송합니다.
     * @return 전송 성공 여부
     */
    protected abstract boolean requirePrepared();

    public void setOptions(OverlayOptions options) {
        if (options.isVisibleSet())
            setVisible(options.isVisible());
    }

    public boolean isVisible() {
        requireNotRecycled();
        return visible;
    }

    /**
     * 화면에 표시됨 여부를 설정합니다.
     * @param flag 화면 표시 여부
     */
    public void setVisible(boolean flag) {
        requireNotRecycled();
        // The native call comes first, so a recycled overlay throws before the cached flag
        // changes.
        nativeSetVisible(nativeHandle, flag);
        visible = flag;
    }

    /**
     * 현재 추가된 오버레이의 {@link GMap} 정보를 반환합니다.
     * @return 추가된 {@link GMap} 정보
     * @see GMap
     */
    public GMap getMap() {
        return map;
    }

    public void setZIndex(int zIndex) {
        // Zero and negative values are ignored and leave the current z-index unchanged.
        if (zIndex > 0)
            nativeSetZIndex(nativeHandle, zIndex);
    }

    public void setMap(GMap map) {
        this.map = map;
    }

    /**
     * 현재 추가된 오버레이를 메모리에서 해제합니다.
     * @param nativeHandle 메모리에서 해제할 오버레이 인스턴스의 native 주소
     */
    private static native void nativeDelete(long nativeHandle);

    protected static native void nativeSetVisible(long nativeHandle, boolean visible);

    protected static native void nativeSetZIndex(long nativeHandle, int zIndex);

    protected static native void nativeBringToFront(long nativeHandle);

    protected static native void nativeResetZIndex(long nativeHandle);
}
