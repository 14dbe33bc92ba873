package com.kt.maps;

import android.os.Build;

import com.kt.geom.model.Bounds;
import com.kt.maps.GMap.TileMode;
import com.kt.maps.model.Viewpoint;

import java.util.Map;

/**
 * 지도 생성 시점에 적용되는 설정값을 담고있는 객체
 */
public class MapOptions {
	/**
	 * Setter order matters: tileMode(image) only cleans up values already set, and later
	 * viewpoint, maxTilt and tilt-gesture setters check the mode again.
	 */
	private TileMode tileMode;
	private Viewpoint viewpoint;

	private Bounds maxExtent;
	/**
	 * Boxed types let null mean "not set", unlike primitive defaults.
	 */
	private Float minZoom;
	private Float maxZoom;

	private Map<Float, Float> maxTilt;
	private Boolean panGesturesEnabled;
	private Boolean zoomGesturesEnabled;
	private Boolean rotateGesturesEnabled;
	private Boolean tiltGesturesEnabled;

	private long renderTick;

	private int mapViewCategory;

	int mapImageRenderingMode = 0;

	/**
	 * 타일 로딩 방식을 설정한다.
	 *
	 * @param tileMode 타일모드
	 * @return 설정값을 담고있는 객체
	 */
	public MapOptions tileMode(TileMode tileMode) {
		this.tileMode = tileMode;

		if (this.tileMode == TileMode.image) {
			if (null != viewpoint) {
				// Switching to image mode drops any tilt already set, keeping center, zoom and
				// rotation.
				this.viewpoint = new Viewpoint(viewpoint.center, viewpoint.zoom, 0, viewpoint.rotation);
			}

			this.tiltGesturesEnabled = false;
			this.maxTilt = null;

			// 50,000,000 ns is 50 ms, about 20 frames per second, and it replaces any render tick
			// set earlier.
			this.renderTick = 50000000L;
		}
		return this;
	}

	/**
	 * 초기 지도 보기 정보 설정
	 *
	 * @param viewpoint 초기 지도 보기 정보
	 * @return 설정값을 담고있는 객체
	 */
	public MapOptions viewpoint(Viewpoint viewpoint) {
		if (tileMode == TileMode.image) {
			// Throws NullPointerException on a null viewpoint in image mode; other modes store
			// null as given.
			this.viewpoint = new Viewpoint(viewpoint.center, viewpoint.zoom, 0, viewpoint.rotation);
		} else {
			this.viewpoint = viewpoint;
		}
		return this;
	}


	/**
	 * 이미지 랜더링 방식을 설정한다.
	 *
	 * @param mode 이미지 랜더링 방식
	 * @return 설정값을 담고있는 객체
	 */
	public MapOptions mapImageRenderingMode(int mode) {
		this.mapImageRenderingMode = mode;
		return this;
	}

	public int getMapImageRenderingMode() {
		return this.mapImageRenderingMode;
	}

	/**
	 * 초기 지도 보기 정보 반환
	 *
	 * @return 초기 지도 보기 정보
	 */
	public Viewpoint getViewpoint() {
		return this.viewpoint;
	}

	/**
	 * 지도 화면이 제한되는 범위를 설정한다.
	 *
	 * @param maxExtent 제한되는 지도 범위
	 * @return 설정값을 담고있는 객체
	 */
	public MapOptions maxExtent(Bounds maxExtent) {
		this.maxExtent = maxExtent;
		return this;
	}

	/**
	 * 지도 화면이 제한되는 범위 반환
	 *
	 * @return 지도 화면이 제한되는 범위
	 */
	public Bounds getMaxExtent() {
		return this.maxExtent;
	}

	/**
	 * 지도의 최소 줌 레벨
	 *
	 * @param minZoom 줌 레벨
	 * @return 설정값을 담고있는 객체
	 */
	public MapOptions minZoom(float minZoom) {
		// Zero is allowed; the order of minZoom against maxZoom is not checked.
		if (minZoom < 0) {
			throw new IllegalArgumentException("minZoom: " + minZoom);
		}
		this.minZoom = minZoom;
		return this;
	}

	/**
	 * 지도 렌더링 프레임을 어느 정도 제한하고 싶을 경우 사용한다. 만일 {@code renderNanoTick}이 {@code 20000000} 이면 20ms 이내에 중복된 프레임은 렌더링하지 않는다.
	 *
	 * @param renderNanoTick 렌더틱 정보. 단, 이미지 지도 유형으로 설정하면 {@code renderNanoTick} 값이 {@code 50000000} 으로 설정된다.
	 * @return 설정값을 담고있는 객체
	 */
	@Deprecated
	public MapOptions renderTick(long renderNanoTick) {
		if (renderNanoTick < 0) {
			throw new IllegalArgumentException("renderTick: " + renderNanoTick);
		}
		this.renderTick = renderNanoTick;
		return this;
	}

	public MapOptions renderTick(float fps) {
		if (fps < 0) {
			throw new IllegalArgumentException("renderTick: " + fps);
		}
		// 30 fps gives 1e9 / 30 = 33,333,333 ns; 0 fps divides to Infinity and casts to
		// Long.MAX_VALUE.
		this.renderTick = (long) (1000000000 / fps);
		return this;
	}


	/**
	 * <p>
	 * 지도 렌더링 프레임을 어느 정도 제한하고 싶을 경우 사용한다. 만일 {@code renderNanoTick}이 {@code 20000000} 이면 20ms 이내에 중복된 프레임은 렌더링하지 않는다.
	 * </p>
	 * <p>
	 * 단, 이미지 지도 유형으로 설정하면 {@code renderNanoTick} 값이 {@code 50000000} 으로 설정된다.
	 * </p>
	 *
	 * @return 렌더틱 정보
	 */
	public long getRenderTick() {
		return this.renderTick;
	}

	/**
	 * 이미지 타일 모드 또는 벡터 타일 모드에 대한 정보를 반환한다.
	 *
	 * @return 타일 모드
	 */
	public TileMode getTileMode() {
		return this.tileMode;
	}

	/**
	 * 지도의 최소 줌 레벨 반환
	 *
	 * @return 지도의 최소 줌 레벨
	 */
	public Float getMinZoom() {
		return this.minZoom;
	}

	/**
	 * 지도의 최대 줌 레벨
	 *
	 * @param maxZoom 줌 레벨
	 * @return 설정값을 담고있는 객체
	 */
	public MapOptions maxZoom(float maxZoom) {
		if (maxZoom < 0) {
			throw new IllegalArgumentException("maxZoom: " + maxZoom);
		}
		this.maxZoom = maxZoom;
		return this;
	}

	/**
	 * 지도의 최대 줌 레벨 반환
	 *
	 * @return 지도의 최대 줌 레벨
	 */
	public Float getMaxZoom() {
		return this.maxZoom;
	}

	/**
	 * 지도 화면에 대한 줌 레벨 별 최대 기울기를 반환한다.
	 *
	 * @return 지도 화면의 기울기 맵
	 */
	public Map<Float, Float> getMaxTilt() {
		return this.maxTilt;
	}

	/**
	 * 지도 화면에 대한 줌 레벨 별 최대 기울기를 설정한다.
	 *
	 * @param maxTilt 지도 화면의 기울기 맵
	 * @return 설정값을 담고있는 객체
	 */
	public MapOptions maxTilt(Map<Float, Float> maxTilt) {
		if (this.tileMode == TileMode.image) {
			// In image mode any map passed in is discarded.
			this.maxTilt = null;
		} else {
			this.maxTilt = maxTilt;
		}
		return this;
	}

	/**
	 * 지도 화면 이동에 대한 사용자 제스처 동작을 활성화할지 비활성화할 지 여부를 반환한다.
	 *
	 * @return 지도 화면 이동에 대한 사용자 제스처 동작 여부
	 */
	public Boolean isPanGesturesEnabled() {
		return this.panGesturesEnabled;
	}

	/**
	 * 지도 화면 이동에 대한 사용자 제스처 동작을 활성화할지 비활성화할 지 여부를 설정한다.
	 *
	 * @param panGesturesEnabled 지도 화면 이동에 대한 사용자 제스처 동작 여부
	 * @return 설정값을 담고있는 객체
	 */
	public MapOptions panGesturesEnabled(boolean panGesturesEnabled) {
		this.panGesturesEnabled = panGesturesEnabled;
		return this;
	}

	/**
	 * 지도 화면 확대축소에 대한 사용자 제스처 동작을 활성화할지 비활성화할 지 여부를 반환한다.
	 *
	 * @return 지도 화면 확대축소에 대한 사용자 제스처 동작 여부
	 */
	public Boolean isZoomGesturesEnabled() {
		return this.zoomGesturesEnabled;
	}

	/**
	 * 지도 화면 확대축소에 대한 사용자 제스처 동작을 활성화할지 비활성화할 지 여부를 설정한다.
	 *
	 * @param zoomGesturesEnabled 지도 화면 확대축소에 대한 사용자 제스처 동작 여부
	 * @return 설정값을 담고있는 객체
	 */
	public MapOptions zoomGesturesEnabled(boolean zoomGesturesEnabled) {
		this.zoomGesturesEnabled = zoomGesturesEnabled;
		return this;
	}

	/**
	 * 지도 화면 회전에 대한 사용자 제스처 동작을 활성화할지 비활성화할 지 여부를 반환한다.
	 *
	 * @return 지도 화면 회전에 대한 사용자 제스처 동작 여부
	 */
	public Boolean isRotateGesturesEnabled() {
		return this.rotateGesturesEnabled;
	}

	/**
	 * 지도 화면 회전에 대한 사용자 제스처 동작을 활성화할지 비활성화할 지 여부를 설정한다.
	 *
	 * @param rotateGesturesEnabled 지도 화면 회전에 대한 사용자 제스처 동작 여부
	 * @return 설정값을 담고있는 객체
	 */
	public MapOptions rotateGesturesEnabled(boolean rotateGesturesEnabled) {
		this.rotateGesturesEnabled = rotateGesturesEnabled;
		return this;
	}

	/**
	 * 지도 화면 기울기에 대한 사용자 제스처 동작을 활성화할지 비활성화할 지 여부를 반환한다.
	 *
	 * @return 지도 화면 기울기에 대한 사용자 제스처 동작 여부
	 */
	public Boolean isTiltGesturesEnabled() {
		return this.tiltGesturesEnabled;
	}

	/**
	 * 지도 화면 기울기에 대한 사용자 제스처 동작을 활성화할지 비활성화할 지 여부를 설정한다.
	 *
	 * @param tiltGesturesEnabled 지도 화면 기울기에 대한 사용자 제스처 동작 여부
	 * @return 설정값을 담고있는 객체
	 */
	public MapOptions tiltGesturesEnabled(boolean tiltGesturesEnabled) {
		if (this.tileMode == TileMode.image) {
			// Image mode always forces false, whatever is passed in.
			this.tiltGesturesEnabled = false;
		} else {
			this.tiltGesturesEnabled = tiltGesturesEnabled;
		}
		return this;
	}

	public void setMapViewCategory(int category) {
		this.mapViewCategory = category;
	}


	/**
	 * 현재 지도가 GLSurfaceView를 사용하는 지 반환한다.
	 *
	 * @return GLSurfaceView를 사용하는 경우 True를 반환한다.
	 */
	public boolean isUsingGLSurfaceView() {
		int apiLevel = Build.VERSION.SDK_INT;
		// API 23 and below report true.
		if (apiLevel <= Build.VERSION_CODES.M)
			return true;
		else
			return false;
	}

}
