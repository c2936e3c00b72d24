/*
 * Shows a map centred on a start coordinate, marks the start and a target point, and asks the
 * route planner for a driving route between them. onCreate runs init, DrawBaseMap, DrawMarker and
 * startSearchRoute in that order. init finds the views and reads the four coordinates from the
 * JSON array AppContext holds for this class; the drawing steps need the MapView found there, and
 * the route search reuses the same coordinates. The search answer arrives later in
 * onGetDrivingRouteResult, which retries failed searches through startSearchRoute and draws the
 * first route line on success. The map view and route search follow the activity's lifecycle and
 * are released in onDestroy.
 */
package io.aldalio.live;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;

import io.aldalio.live.tools.Tools;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 地图显示的页面
 * MapActivity 
 */
public class MapActivity extends Activity implements BaiduMap.OnMapClickListener,OnGetRoutePlanResultListener{
    //基本的地图控件
	private MapView mMapView;
	/**
	 * Map controller fetched from mMapView in DrawBaseMap; DrawMarker and the route overlay draw
	 * on it, so DrawBaseMap must run before them.
	 */
	private BaiduMap mBaiduMap;
	private ImageView mBackImageView ;
	private ImageView mRefreshButton ;
	//传进地图的坐标参数
	private double mLon = 0;
	/**
	 * Filled in init; a value of 0 on either axis is treated as no point, so centring and the
	 * matching marker are skipped for it.
	 */
	private double mLat = 0;
	private double mToLon = 0;
	private double mToLat = 0;
	// 路线搜索
	 private RoutePlanSearch mSearch = null ;
	 /**
	  * First route line of the latest successful driving search, set and read only in
	  * onGetDrivingRouteResult.
	  */
	 private DrivingRouteLine mRoute = null ; 
	//log
	public final String TAG = "MapActivity" ;
	/**
	 * Counts route search attempts including retries; nothing here resets it, so once it passes 3
	 * every later attempt only shows the not-found toast.
	 */
	public int mSearchCount = 0 ;
	/*=============================================================
	 * 生命周期函数开始
	 =============================================================*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "in onCreate");
		// The map SDK is initialized before setContentView inflates the layout that holds the
		// MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.baidu_map);  
		super.onCreate(savedInstanceState);
		

		// Any exception while reading the views or the coordinate array, such as a JSON index out
		// of range, closes the activity instead of leaving a half-built map.
		try {
			init();
			DrawBaseMap();
			DrawMarker();
			startSearchRoute();
		} catch (Exception e) {
			e.printStackTrace();
			//初始化有问题退出
			finish();
		}
	}
	@Override  
	protected void onPause() {  
		//在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
		super.onPause();  
		mMapView.onPause();
	}  
	@Override  
	protected void onResume() {  
		super.onResume();  
		mMapView.onResume();
	}  
	@Override  
	protected void onDestroy() {  
		super.onDestroy();   
		mMapView.onDestroy(); 
		// The route planner is created lazily in startSearchRoute, so it is still null if onCreate
		// failed before that call.
		if (mSearch != null) {
			mSearch.destroy();
		}
	}  
	
	/*=============================================================
	 * 生命周期函数结束
	=============================================================*/
	
	/*=============================================================
	 * 初始化函数开始
	 =============================================================*/
	/**
	 * 初始化函数
	 * @throws JSONException 
	 */
	public void init() throws JSONException{
		Log.d(TAG, "in init");
		mBackImageView = (ImageView) findViewById(R.id.back_icon);
		mRefreshButton = (ImageView) findViewById(R.id.refresh_id);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBackImageView.setOnClickListener(backListener);
		mRefreshButton .setOnClickListener(refreshListener) ;
		Log.d(TAG, "in init2");
		// The array must hold at least five entries: indices 1 to 4 are start longitude, start
		// latitude, target longitude and target latitude as strings.
		Log.d(TAG, "in init2" + AppContext.getInstance().getArray(MapActivity.class).length());
		JSONArray arry = AppContext.getInstance().getArray(MapActivity.class);
		Log.d(TAG, "in init3");
		// 0 is passed as the default value, and 0 later means no point to the drawing code.
		mLon = Tools.toDouble(arry.getString(1), 0);
		Log.d(TAG, "in init4");
		mLat = Tools.toDouble(arry.getString(2), 0);
		mToLon = Tools.toDouble(arry.getString(3), 0);
		mToLat = Tools.toDouble(arry.getString(4), 0);
		Log.d(TAG, "mLon:"+mLon+",mLat:"+mLat +",mToLon:"+mToLon+",mToLat:"+mToLat);
	}
	private  View.OnClickListener backListener  = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d(TAG, "back ");
			finish();
		}
	};
	/**
	 * Refresh only re-centres the map through DrawBaseMap; markers and the route are not redrawn.
	 */
	private  View.OnClickListener refreshListener  = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			 DrawBaseMap();
		}
	};
	/*=============================================================
	 * 初始化函数结束
	 =============================================================*/
	
	/*=============================================================
	 * 绘图相关函数
	 =============================================================*/
	/**画基础图层**/
	private void DrawBaseMap(){
		Log.d(TAG, "DrawBaseMap ");
		// Also reached from the refresh button, so the controller is fetched again on each call.
		mBaiduMap = mMapView.getMap();  
		//普通地图，MAP_TYPE_NONE 不显示地图
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		Log.d(TAG, "center point mlat:"+mLat+",mLon:"+mLon );
		// Both start coordinates must be non-zero; e.g. mLat 0 and mLon 116 leaves the map at its
		// default view and without the click listener.
		if(mLat != 0 &&  mLon != 0){
			LatLng mcenterPoint =new LatLng(mLat, mLon);
			MapStatus mMapStatus = new MapStatus.Builder()  
			    .target(mcenterPoint)  
			    .build();  
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);  
			mBaiduMap.setMapStatus(mMapStatusUpdate);
			//添加点击事件
			mBaiduMap.setOnMapClickListener(this);
		}
	}
	//画起始点
	private void DrawMarker(){
		Log.d(TAG, "DrawMarker ");
		// Start and target are drawn independently, so a valid start with a zero target still gets
		// its marker and label.
		if(mLon != 0 && mLat != 0){
			LatLng mcenterPoint =new LatLng(mLat, mLon);
			BitmapDescriptor bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.icon_st);
			OverlayOptions option = new MarkerOptions()
					.position(mcenterPoint)  
					.icon(bitmap);
			mBaiduMap.addOverlay(option);
			// The label sits at the marker's position; colours are ARGB, so the 0xAA alpha makes
			// the yellow background partly transparent.
			OverlayOptions textOption = new TextOptions()  
			      .bgColor(0xAAFFFF00)  
			      .fontSize(24)  
			      .fontColor(0xFFFF00FF)  
			      .text("我")  
			      .position(mcenterPoint);  
			mBaiduMap.addOverlay(textOption);
		}
		
		if(mToLon != 0 && mToLat != 0){
			LatLng mcenterPoint =new LatLng(mToLat, mToLon);
			BitmapDescriptor bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.icon_en);
			OverlayOptions option = new MarkerOptions()
					.position(mcenterPoint)  
					.icon(bitmap);
			mBaiduMap.addOverlay(option);
			OverlayOptions textOption = new TextOptions()  
			      .bgColor(0xAAFFFF00)  
			      .fontSize(24)  
			      .fontColor(0xFFFF00FF)  
			      .text("目标")  
			      .position(mcenterPoint);  
			mBaiduMap.addOverlay(textOption); 
		}
	}
	/**
	 * 开始搜索路径规划方案
	 */
	private void startSearchRoute() {
		Log.d(TAG, "startSearchRoute ");
		// Counting before the check means calls one to three search and the fourth shows the
		// toast: one initial search plus at most two retries.
		mSearchCount++;
		if(mSearchCount <=3){
			// The planner is created once and reused by retries, with this activity as its result
			// listener.
			if (mSearch == null) {
				mSearch = RoutePlanSearch.newInstance();
				mSearch.setOnGetRoutePlanResultListener(this);
			}
			// Unlike the drawing code, zero coordinates are not filtered here and are passed to
			// the search as they are.
			LatLng ststart = new LatLng(mLat, mLon);
			LatLng stend = new LatLng(mToLat, mToLon);
			PlanNode stNode = PlanNode.withLocation(ststart);
			PlanNode enNode = PlanNode.withLocation(stend);
			DrivingRoutePlanOption drivingRoutePlanOption = new DrivingRoutePlanOption()
					.from(stNode).to(enNode);
			mSearch.drivingSearch(drivingRoutePlanOption);    
		}else{
			Toast.makeText(MapActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
		}
	}
	/*=============================================================
	 * 绘图相关函数结束
	 =============================================================*/
	 /**
	  * 行车路径规划结果监听器
	  */
	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		//创建DrivingRouteLine对象来获取关键的路线数据：
		if (result == null || (result.error != SearchResult.ERRORNO.NO_ERROR
				&& result.error != SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR)) {
			//失败时重新搜索
			startSearchRoute();
			// Null results and errors other than the ambiguous-address case go back through
			// startSearchRoute, which stops retrying after the third attempt.
			return;
		}
		// An ambiguous address passes the first check, so it is not retried and gets its own
		// message instead.
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR){
			Toast.makeText(MapActivity.this, "起始地址不明确，无法规划线路", Toast.LENGTH_SHORT).show();
		    return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
		    mRoute = result.getRouteLines().get(0);
		    DrivingRouteOverlay overlay = new DrivingRouteOverlay(mBaiduMap);
		    // The overlay doubles as the marker click listener; zoomToSpan runs after addToMap so
		    // the view fits the drawn route.
		    mBaiduMap.setOnMarkerClickListener(overlay);
		    overlay.setData(mRoute);
		    overlay.addToMap();
		    overlay.zoomToSpan();
		}
   }
	/**
	 * The map click listener is registered in DrawBaseMap, but map and POI clicks do nothing here.
	 */
	@Override
	public void onMapClick(LatLng point) {

	}
	@Override
	public boolean onMapPoiClick(MapPoi poi) {

		return false;
	}
	/**
	 * Only driving searches are issued, so the transit and walking callbacks stay empty.
	 */
	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
		
	}
	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
		
	}
}
