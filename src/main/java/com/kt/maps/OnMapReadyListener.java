package com.kt.maps;

/**
 * 지도가 로드되면 실행되는 콜백 인터페이스
 */
public interface OnMapReadyListener {
	/**
	 * 지도 객체가 제대로 생성됬을 때 실행되며, 이후 동작들은 해당 메소드에서 동작시켜야한다.
	 *
	 * @param map 지도 레이어
	 */
	void onMapReady(GMap map);

	/**
	 * Called with the key check result when the map is not built; onMapReady is not called in that
	 * case.
	 */
	void onFailReadyMap(GMapResultCode code);
}
