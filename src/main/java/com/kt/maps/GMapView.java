package com.kt.maps;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.bumptech.glide.Glide;
import com.kt.geom.model.UTMK;
import com.kt.geom.model.UTMKBounds;
import com.kt.maps.internal.util.ScaleUtils;
import com.kt.maps.model.Viewpoint;
import com.kt.maps.util.GMapKeyManager;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * 지도를 화면에 구성하는 클래스
 */

public class GMapView extends FrameLayout {
	/**
	 * 지도 레이어
	 */
	public GMap map;

	private static final float DEFAULT_ZOOM = 8.0F;
	private static final float DEFAULT_TILT = 0.0F;
	private static final float DEFAULT_ROTATION = 0.0F;
	private static final boolean DEFAULT_ENABLE_3D_BUILDINGS = true;

	/**
	 * 지도의 스펙을 결정하는 값
	 */
	private MapOptions options;
	private static final int DEFAULT_TILE_MODE = GMap.TileMode.vector.getValue();

	/**
	 * 지도 축척을 텍스트로 표시하는 TextView
	 */
	private TextView mapScale;

	/**
	 * Map 에 설정된 Scale 의 비율을 나타내는 Image View
	 */
	private ImageView mapScaleBar;

	/**
	 * Map Scale 과 Map Scale bar 가 올라가 있을 Layout 객체
	 */
	private RelativeLayout scaleLayout;

	/**
	 * 지도 로드 후 동작하는 리스너
	 */
	private OnMapReadyListener onMapReadyListener;

	/**
	 * 지도가 포함되었던 activity 객체
	 */
	private Activity activity;

	/**
	 * 생성자 (Java 적용 용)
	 *
	 * @param activity context
	 */
	public GMapView(final Context activity) {
		super(activity);
		// A non-Activity context leaves the view empty, with no map, no scale layout and no
		// listener, so setScaleVisible will throw on it.
		if (!(activity instanceof Activity)) {
			return;
		}
		this.setBackgroundColor(Color.TRANSPARENT);
		initialize((Activity) activity, null);
	}

	/**
	 * 생성자 (Xml 적용)
	 *
	 * @param activity context
	 * @param attrs    attributes
	 */
	public GMapView(final Context activity, AttributeSet attrs) {
		super(activity, attrs);
		if (!(activity instanceof Activity)) {
			return;
		}
		this.setBackgroundColor(Color.TRANSPARENT);
		initialize((Activity) activity, attrs);
	}

	/**
	 * 생성자 (Xml 적용)
	 *
	 * @param activity  context
	 * @param attrs     attributes
	 * @param defStyle defaultStyle
	 */
	public GMapView(final Context activity, AttributeSet attrs, int defStyle) {
		super(activity, attrs, defStyle);
		if (!(activity instanceof Activity)) {
			return;
		}
		this.setBackgroundColor(Color.TRANSPARENT);
		initialize((Activity) activity, attrs);
	}

	/**
	 * 생성자 (Xml 적용)
	 *
	 * @param activity    context
	 * @param attrs       attributes
	 * @param defStyle   defaultStyle
	 * @param defStyleExt defaultExtStyle
	 */
	public GMapView(final Context activity, AttributeSet attrs, int defStyle, int defStyleExt) {
		super(activity, attrs, defStyle, defStyleExt);
		if (!(activity instanceof Activity)) {
			return;
		}
		// Unlike the other constructors, this one keeps the inherited background.
		initialize((Activity) activity, attrs);
	}

	/**
	 * 생성자 (MapOptions 적용)
	 *
	 * @param activity context
	 * @param options map options
	 */
	public GMapView(final Context activity, MapOptions options) {
		super(activity);
		if (!(activity instanceof Activity)) {
			return;
		}
		// XML attributes never reach this path, so these options are used unchanged when the map
		// is built.
		this.options = options;
		initialize((Activity) activity, null);
	}


	/**
	 * Map view 초기화 실행
	 *
	 * @param activity activity
	 * @param attrs attribute
	 */
	private void initialize(final Activity activity, @Nullable AttributeSet attrs) {
		this.activity = activity;

		// Attributes replace any options with a fresh MapOptions; without attributes, options
		// stays null until the map is built.
		if (null != attrs) {
			initMapOptionFromAttribute(attrs);
		}

		Log.d("GMapView", "C______init");

	}

	/**
	 * Map sdk 초기화 및 레이아웃 추가 진행
	 */
	private void initMapAndLayout() {

		Log.d("GMapView", "C______init map and layout");

		// The shared instance is obtained before the key check, and the logo URL is read from it
		// later.
		GMapShared.getInstance(activity.getApplicationContext());

		GMapResultCode packageCheckResult = GMapKeyManager.getInstance().getResultCode();

		// EXPIRED also counts as success, so an expired key still builds and shows a map.
		boolean isSuccessResultCode = checkGMapResultCode(packageCheckResult);
		if (isSuccessResultCode) {
			Log.d("GMapView", "SUCCESS _____   {PP}");

			// Without options, a default MapOptions is used, with tile mode and viewpoint left
			// unset.
			map = new GMap(activity, null != options ? options : new MapOptions());

			// A listener set before attachment is handed over here; later ones go through
			// setOnMapReadyListener.
			if (null != onMapReadyListener) {
				map.setOnMapReadyListener(onMapReadyListener);
			}

			setOnMapScaleListener();
			addView(map.getView());

		} else {
			Log.d("GMapView", "RESULT : " + packageCheckResult);

			// A map left from an earlier attach is destroyed before the failure is reported.
			if (isNonNullMap()) {
				map.destroy();
			}
			map = null;

			if (null != onMapReadyListener) {
				onMapReadyListener.onFailReadyMap(packageCheckResult);
			}
		}

		// The logo and scale overlay are added even when the key check fails, so setScaleVisible
		// works either way.
		drawKTWordMarker(this, activity);
	}

	/**
	 * 줌 레벨에 따른 Map 비율 표시
	 */
	private void setOnMapScaleListener() {
		map.setOnMapScaleListener(new GMap.OnMapScaleListener() {
			@Override
			public void onMapScaleChanged(float mapRatio, float mapZoomLevel) {


				// Indexed by the integer part of the zoom level, so only levels 0 to 14 are valid;
				// anything higher throws ArrayIndexOutOfBoundsException.
				int[] mapZoom2dpArray = {250000, 100000, 50000, 25000, 10000, 5000, 2500, 1000, 500, 250, 100, 50, 30, 15, 5}; // 줌 레벨별 미터 단위 값

				// Bar length in dp is the label distance divided by the ratio, e.g. level 8 gives
				// 500 / 2.0 = 250 dp.
				int mapZoom2dpValue = (int) (mapZoom2dpArray[(int) mapZoomLevel] / mapRatio);

				String mapZoomStr;
				// Example: level 8 gives "500 m", level 2 gives "50.0 km".
				if (mapZoom2dpArray[(int) mapZoomLevel] < 1000) { // 1000 보다 작다면 m 단위로 출력
					mapZoomStr = String.format("%d m", mapZoom2dpArray[(int) mapZoomLevel]);

				} else { // 1000 이상이면 km 단위로 출력
					mapZoomStr = String.format("%.1f km", (mapZoom2dpArray[(int) mapZoomLevel] / 1000.0f));

				}

				mapScale.setText(mapZoomStr);
				// The width is changed in place without requestLayout, so it may only show on the
				// next layout pass.
				mapScaleBar.getLayoutParams().width = (int) ScaleUtils.convertDp(mapZoom2dpValue, activity);


			}
		});
	}

	/**
	 * Map sdk resultCode 가 정상인지 체크
	 *
	 * @param packageCheckResult SDK resultCode
	 * @return 코드 체크 성공 or 실패
	 */
	private boolean checkGMapResultCode(GMapResultCode packageCheckResult) {
		// Any other code counts as failure, including null.
		return GMapResultCode.SUCCESS.equals(packageCheckResult) || GMapResultCode.EXPIRED.equals(packageCheckResult);
	}

	/**
	 * 기존 Map 객체가 Null 이 아닌지 체크
	 *
	 * @return Map sdk 가 null 인지 아닌지 판별
	 */
	private boolean isNonNullMap() {
		return null != map;
	}


	/**
	 * KT 로고 이미지와 축척 표시 동적 추가
	 *
	 * @param viewGroup 기존 ViewGroup 객체 (현 Map View)
	 * @param activity  현 View 의 Activity 객체
	 */
	private void drawKTWordMarker(ViewGroup viewGroup, Activity activity) {

		// Map 로고 동적 추가 및 Layout 설정

		scaleLayout = new RelativeLayout(activity);

		scaleLayout.setLayoutParams(new RelativeLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT
		));

		ImageView logoImage = new ImageView(activity);

		String logoUrl = GMapShared.getInstance(activity).getLogoUrl();
		Glide.with(activity)
			.load(logoUrl)
			.into(logoImage);


		RelativeLayout.LayoutParams imageLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		// The 20 dp logo sits 10 dp from the bottom and right edges, and the scale pieces are
		// chained to its left.
		imageLayoutParam.bottomMargin = (int) ScaleUtils.convertDp(10, activity);
		imageLayoutParam.rightMargin = (int) ScaleUtils.convertDp(10, activity);
		imageLayoutParam.width = (int) ScaleUtils.convertDp(20, activity);
		imageLayoutParam.height = (int) ScaleUtils.convertDp(20, activity);

		imageLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		imageLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		logoImage.setLayoutParams(imageLayoutParam);
		logoImage.setId(View.generateViewId());
		scaleLayout.addView(logoImage);


		// Seek Bar 설정

		ImageView scaleBarSeekStand = new ImageView(activity);
		scaleBarSeekStand.setBackgroundColor(Color.BLACK);
		RelativeLayout.LayoutParams barSeekStandParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		barSeekStandParam.rightMargin = (int) ScaleUtils.convertDp(10, activity);
		barSeekStandParam.width = (int) ScaleUtils.convertDp(2, activity);
		barSeekStandParam.height = (int) ScaleUtils.convertDp(6, activity);
		// Tick, bar and tick are each placed START_OF the previous one, so the bar grows leftwards
		// from the logo.
		barSeekStandParam.addRule(RelativeLayout.ALIGN_BOTTOM, logoImage.getId());
		barSeekStandParam.addRule(RelativeLayout.START_OF, logoImage.getId());
		scaleBarSeekStand.setLayoutParams(barSeekStandParam);
		scaleBarSeekStand.setId(View.generateViewId());
		scaleLayout.addView(scaleBarSeekStand);


		// Map Scale bar 설정
		mapScaleBar = new ImageView(activity);
		mapScaleBar.setBackgroundColor(Color.BLACK);
		RelativeLayout.LayoutParams scaleBarLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Starts at zero width until the first scale callback sets it.
		scaleBarLayoutParam.width = (int) ScaleUtils.convertDp(0, activity);
		scaleBarLayoutParam.height = (int) ScaleUtils.convertDp(2, activity);
		scaleBarLayoutParam.addRule(RelativeLayout.ALIGN_BOTTOM, scaleBarSeekStand.getId());
		scaleBarLayoutParam.addRule(RelativeLayout.START_OF, scaleBarSeekStand.getId());
		mapScaleBar.setLayoutParams(scaleBarLayoutParam);
		mapScaleBar.setId(View.generateViewId());
		scaleLayout.addView(mapScaleBar);


		ImageView scaleBarSeek = new ImageView(activity);
		scaleBarSeek.setBackgroundColor(Color.BLACK);
		RelativeLayout.LayoutParams barSeekParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		barSeekParam.width = (int) ScaleUtils.convertDp(2, activity);
		barSeekParam.height = (int) ScaleUtils.convertDp(6, activity);
		barSeekParam.addRule(RelativeLayout.ALIGN_BOTTOM, mapScaleBar.getId());
		barSeekParam.addRule(RelativeLayout.START_OF, mapScaleBar.getId());
		scaleBarSeek.setLayoutParams(barSeekParam);
		scaleLayout.addView(scaleBarSeek);

		// 지도 비율 표시 Text VIew 설정
		mapScale = new TextView(activity);
		mapScale.setId(View.generateViewId());
		mapScale.setTextColor(Color.BLACK);
		mapScale.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);

		RelativeLayout.LayoutParams mapScaleLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mapScaleLayoutParam.rightMargin = (int) ScaleUtils.convertDp(10, activity);
		// Lifts the label by the tick height (6 dp) above the bar.
		mapScaleLayoutParam.bottomMargin = barSeekParam.height;

		mapScaleLayoutParam.addRule(RelativeLayout.ABOVE, mapScaleBar.getId());
		mapScaleLayoutParam.addRule(RelativeLayout.START_OF, logoImage.getId());
		mapScale.setLayoutParams(mapScaleLayoutParam);
		scaleLayout.addView(mapScale);

		// 지도 내부 기존 Layout 에 추가
		viewGroup.addView(scaleLayout);

	}

	@Override
	protected void removeDetachedView(View child, boolean animate) {
		super.removeDetachedView(child, animate);
		// Runs whenever any detached child is removed, not only the map's own view.
		destroyMap();
	}

	/**
	 * Map Scale bar 관련 Layout visible 제어
	 *
	 * @param visible layout visible 값 (true, false)
	 */
	public void setScaleVisible(boolean visible) {
		if (visible) {
			// Throws if no scale layout exists, that is before the first attach or after a
			// non-Activity constructor.
			scaleLayout.setVisibility(VISIBLE);
		} else {
			scaleLayout.setVisibility(GONE);
		}
	}


	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// The map is built and views are added on every attach; a view left empty by a non-Activity
		// context stays empty.
		if (null != activity) {
			initMapAndLayout();
		}
	}


	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The map's view and the overlay are removed with the map, so the next attach adds them once.
		if (isNonNullMap()) {
			removeView(map.getView());
		}
		removeView(scaleLayout);
		destroyMap();
	}

	/**
	 * Map Sdk Instance destroy 실행
	 */
	private void destroyMap() {

		if (isNonNullMap()) {
			final GMap destroyedMap = map;
			// Above KITKAT, destroy runs on the calling thread.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
				map.destroy();
			} else {
				// KITKAT 이하에서는 computation 스케줄러에서 destroy 실행
				Observable.just(true).filter(new Predicate<Boolean>() {
					@Override
					public boolean test(Boolean aBoolean) throws Exception {
						Log.d("GMapView", " ___ predicate");

						// Checked again here because the map may be nulled before this runs.
						return isNonNullMap();
					}
				}).observeOn(Schedulers.computation()).subscribe(new Consumer<Boolean>() {
					@Override
					public void accept(Boolean aBoolean) throws Exception {
						Log.d("GMapView", " ___  destory");

						// Runs on a computation thread, not the UI thread, on the map this detach left
						// even if a later attach has built another.
						destroyedMap.destroy();
					}
				});

			}
		}

	}


	/**
	 * Nothing is saved; map state does not survive recreation through this method.
	 */
	@UiThread
	public void onSaveInstanceState(@NonNull Bundle outState) {
	}


	/**
	 * 액티비티의 생명주기의 onResume을 호출한다.
	 */
	@UiThread
	public void onResume() {

		if (isNonNullMap()) {
			map.onResume();
		}
	}

	/**
	 * 액티비티의 생명주기의 onPause를 호출한다.
	 */
	@UiThread
	public void onPause() {
		if (isNonNullMap()) {
			map.onPause();
		}
	}

	/**
	 * 액티비티의 생명주기의 onDestroy를 호출한다.
	 */
	@UiThread
	public void onDestroy() {

		if (isNonNullMap()) {
			map.onDestroy();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (isNonNullMap()) {
			// Focus changes also resume or pause the map, on top of the explicit lifecycle calls.
			if (hasWindowFocus) {
				map.onResume();
			} else {
				map.onPause();
			}
		}
	}


	/**
	 * 지도가 로드 되면 수행하는 동작을 지정한다.
	 *
	 * @param onMapReadyListener 지도 로드 후 동작하는 리스너
	 */
	public void setOnMapReadyListener(OnMapReadyListener onMapReadyListener) {
		this.onMapReadyListener = onMapReadyListener;
		// If the map already exists, the listener is passed straight on as well as kept for a
		// later rebuild.
		if (isNonNullMap()) {
			map.setOnMapReadyListener(onMapReadyListener);
		}
	}

	private void initMapOptionFromAttribute(AttributeSet attrs) {

		TypedArray tarray = activity.obtainStyledAttributes(attrs, R.styleable.OllehMapOptions);

		this.options = new MapOptions();

		GMap.TileMode tileMode = GMap.TileMode.fromValue(tarray.getInt(
			R.styleable.OllehMapOptions_tileMode, DEFAULT_TILE_MODE));
		this.options.tileMode(tileMode);

		float ctrX = tarray.getFloat(R.styleable.OllehMapOptions_centerX, Float.NaN);
		float ctrY = tarray.getFloat(R.styleable.OllehMapOptions_centerY, Float.NaN);
		// A viewpoint is set only when both center coordinates are given; zoom, tilt and rotation
		// alone are ignored.
		if (!Float.isNaN(ctrX) && !Float.isNaN(ctrY)) {
			float zoom = tarray.getFloat(R.styleable.OllehMapOptions_zoom, DEFAULT_ZOOM);

			float tilt = 0;
			// Tilt is read only in vector mode, otherwise it stays 0.
			if (tileMode == GMap.TileMode.vector) {
				tilt = tarray.getFloat(R.styleable.OllehMapOptions_tilt, DEFAULT_TILT);
			}
			float rotation = tarray.getFloat(R.styleable.OllehMapOptions_rotation, DEFAULT_ROTATION);
			Viewpoint viewpoint = new Viewpoint(new UTMK(ctrX, ctrY), zoom, tilt, rotation);
			this.options.viewpoint(viewpoint);
		}

		float minX = tarray.getFloat(R.styleable.OllehMapOptions_maxExtentMinX, Float.NaN);
		float minY = tarray.getFloat(R.styleable.OllehMapOptions_maxExtentMinY, Float.NaN);
		float maxX = tarray.getFloat(R.styleable.OllehMapOptions_maxExtentMaxX, Float.NaN);
		float maxY = tarray.getFloat(R.styleable.OllehMapOptions_maxExtentMaxY, Float.NaN);
		// All four extent bounds are needed; a partial extent is dropped.
		if (!Float.isNaN(minX) && !Float.isNaN(minY) && !Float.isNaN(maxX) && !Float.isNaN(maxY)) {
			UTMKBounds maxExtent = new UTMKBounds(minX, minY, maxX, maxY);
			this.options.maxExtent(maxExtent);
		}

		float minZoom = tarray.getFloat(R.styleable.OllehMapOptions_minZoom, Float.NaN);
		// Negative values throw IllegalArgumentException from MapOptions.
		if (!Float.isNaN(minZoom))
			this.options.minZoom(minZoom);

		float maxZoom = tarray.getFloat(R.styleable.OllehMapOptions_maxZoom, Float.NaN);
		if (!Float.isNaN(maxZoom))
			this.options.maxZoom(maxZoom);

		String maxTiltStr = null;
		if (tileMode == GMap.TileMode.vector) {
			maxTiltStr = tarray.getString(R.styleable.OllehMapOptions_maxTilt);
		}

		if (null != maxTiltStr && maxTiltStr.trim().length() > 0) {
			Map<Float, Float> maxTilt = new HashMap<>();

			// "zoom:tilt,zoom:tilt" 형식 파싱
			StringTokenizer st = new StringTokenizer(maxTiltStr, ":,", true);
			while (st.hasMoreTokens()) {
				try {
					String ztok = st.nextToken().trim();
					// A non-numeric token is skipped by the catch, and parsing goes on with the
					// next token.
					float zoom = Float.parseFloat(ztok);
					String ctok = st.nextToken().trim();
					// A zoom followed directly by ',' has no tilt and is skipped.
					if (",".equals(ctok))
						continue;

					// A trailing "zoom:" with no tilt throws NoSuchElementException, which the
					// catch does not handle.
					ctok = st.nextToken().trim();
					float tilt = Float.parseFloat(ctok);
					// A zoom that appears twice keeps its last tilt.
					maxTilt.put(zoom, tilt);
				} catch (NumberFormatException e) {
				}
			}
			// An empty map is still set when every pair fails to parse.
			this.options.maxTilt(maxTilt);
		}

		if (tarray.hasValue(R.styleable.OllehMapOptions_panGesturesEnabled)) {
			this.options.panGesturesEnabled(tarray.getBoolean(R.styleable.OllehMapOptions_panGesturesEnabled, true));
		}

		if (tarray.hasValue(R.styleable.OllehMapOptions_zoomGesturesEnabled)) {
			this.options.zoomGesturesEnabled(tarray.getBoolean(R.styleable.OllehMapOptions_zoomGesturesEnabled, true));
		}
		if (tarray.hasValue(R.styleable.OllehMapOptions_rotateGesturesEnabled)) {
			this.options.rotateGesturesEnabled(tarray.getBoolean(R.styleable.OllehMapOptions_rotateGesturesEnabled, true));
		}
		// Tilt gestures are read only in vector mode.
		if (tarray.hasValue(R.styleable.OllehMapOptions_tiltGesturesEnabled)
			&& tileMode == GMap.TileMode.vector) {
			this.options.tiltGesturesEnabled(tarray.getBoolean(R.styleable.OllehMapOptions_tiltGesturesEnabled, true));
		}

		if (tarray.hasValue(R.styleable.OllehMapOptions_mapViewCategory)) {
			this.options.setMapViewCategory(tarray.getInteger(R.styleable.OllehMapOptions_mapViewCategory, 0));
		} else {
			// With no category given, it is always set to 0.
			this.options.setMapViewCategory(0);
		}
		tarray.recycle();
	}

}
