package com.dornenor.plugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dornenor.getdata.DataInfo;
import com.dornenor.plugin.api.IPlugin;
import com.dornenor.plugin.api.IPluginManage;
import com.dornenor.plugin.api.IResult;
import com.dornenor.plugin.bean.JsonEntity;
import com.dornenor.plugin.bean.JsonEntityList;
import com.dornenor.plugin.utils.CacheUtils;
import com.dornenor.plugin.utils.FileUtils;
import com.dornenor.plugin.utils.GsonUtils;
import com.dornenor.plugin.utils.HttpUtil;
import com.dornenor.plugin.utils.L;
import com.dornenor.plugin.utils.MD5;
import com.dornenor.plugin.utils.Tools;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PluginManage implements IPluginManage {
	
	public static final String DIR_LIBRARY = "plugin";
	public static final String URL_JSONENTITY = "entity.json";
	public static final String JSON_ENTITY_CACHE_NAME_OLD = "plugin_entity_cache";
	public static final int REPEAT_DOWNLOAD_TIME = 5;
	public static final int REPEAT_INTERVAL_TIME = 700;

	public static String jsonUrl = null;
	public static String userAgent = null;

	private static PluginManage instance;
	private static List<String> pluginList;
	
	private Map<String, PluginInfo> pluginMap = new HashMap<String, PluginInfo>();
	
	private Context context;
	private CacheUtils cacheUtils;
	private JsonEntityList entityLists = null;
	
	private boolean isAlternate = false;
	
	public PluginManage(Context context) {
		this.isAlternate = false;
		this.context = context;
		if (userAgent == null ) {
			userAgent = Tools.getUserAgent(context);
		}
		
		L.debug = isDev();
		
		jsonUrl = getJsonFileDownUrl();
		L.i("---zzz---jsonUrl="+jsonUrl);
		
		//存在测试用的json文件时，按测试方式初始化。
		String testFilePath = getTestFilePath(URL_JSONENTITY);
		boolean testFileExists = FileUtils.fileExists(testFilePath);
		
		if(testFileExists) {
			newDevInit();
		} else {
			newInit();
		}
		instance = this;
	}
	
	/**
	 * 是否为调试版本
	 * @return
	 */
	public boolean isDev() {
		boolean ret = false;
		try {
			ApplicationInfo info = context.getApplicationInfo();  
			ret = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		} catch (Exception e) {
		}  
		
		return ret;
	}
	
	public static void setAcPlugin(List<String> pList) {
		pluginList = pList;
	}
	
	private void newDevInit() {
		String filePath = getTestFilePath(URL_JSONENTITY);
		String jsonEntityContent;
		try {
			jsonEntityContent = FileUtils.readTextFile(new File(filePath), 0, null);
		} catch (IOException e) {
			if(L.isDebug()) {
				e.printStackTrace();
			}
			return;
		}
		
		if (TextUtils.isEmpty(jsonEntityContent)) {
			return;
		}
		entityLists = GsonUtils.getGson().fromJson(jsonEntityContent, JsonEntityList.class);
	
		if (entityLists == null) {
			L.i("---zzz---newDevInit not valid plugin.");
			return;
		}
		
		//清理不使用的插件
		cleanNotUsedPlugin();
		
		boolean hadTestFile = false;
		for (JsonEntity jsonEntity : entityLists.getJsonEntities()) {
			String savePath = getBasePath();
			
			File file = new File(savePath, jsonEntity.getName());
			
			if(file.exists()) {
				jsonEntity.setSavePath(file.getAbsolutePath());
				jsonEntity.setMd5(MD5.md5sum(jsonEntity.getSavePath()));
				hadTestFile = true;
			}
		}
		
		if(!hadTestFile) {
			L.i("---zzz---newDevInit 没有要测试的插件");
		}
	}
	
	private void newInit() {
		
		//获取缓存的plugin数据
		JsonEntityList localEntityLists = (JsonEntityList) getCacheUtils().readObject(JSON_ENTITY_CACHE_NAME_OLD);
		
		//下载json文件并进行解析
		entityLists = downLoadJsonFile();
		
		//没有联网，使用本地缓存的数据。
		if (entityLists == null) {
			entityLists = localEntityLists;
		} else {
			if (localEntityLists != null) {
				//将缓存里，重用已下载插件。
				for (JsonEntity jsonEntity : entityLists.getJsonEntities()) {
					for (JsonEntity localJsonEntity : localEntityLists.getJsonEntities()) {
						if (localJsonEntity.getName().equalsIgnoreCase(jsonEntity.getName())) {
							jsonEntity.setSavePath(localJsonEntity.getSavePath());
							break;
						}
					}
				}
			}
		}
		if (entityLists == null) {
			//使用预置的json文件。
			entityLists = useAlternateEntityLists();
			if (entityLists == null) {
				L.i("---zzz---使用预置json文件失败");
				L.e("pmanage", "not valid plugin.");
				return;
			} else {
				L.i("---zzz---使用预置json文件成功");
			}
			isAlternate = true;
		}
		
		//清理不使用的插件
		cleanNotUsedPlugin();
	}
	
	/**
	 * 获取预置在assets/plugin下，json文件。
	 */
	private JsonEntityList useAlternateEntityLists() {
		JsonEntityList entityList = null;
		try (InputStreamReader reader = new InputStreamReader(context.getAssets().open(
				DIR_LIBRARY + "/" + URL_JSONENTITY))) {
			entityList = GsonUtils.getGson().fromJson(reader, JsonEntityList.class);
		} catch (Exception e) {
			if (L.isDebug()) {
				e.printStackTrace();
			}
		}
		
		return entityList;
	}
	
	private void cleanNotUsedPlugin() {
		if(entityLists != null) {
			if(pluginList != null && pluginList.size() >= 1) {
				List<JsonEntity> jList = entityLists.getJsonEntities();
				for(String name: pluginList) {
					JsonEntity jsonEntity = getJarEntityByName(entityLists, name);
					if(jsonEntity != null) {
						jList.remove(jsonEntity);
					}
				}
			}
		}
	}
	
	/**
	 * 获取实例
	 * @return
	 */
	public static final IPluginManage getInstance() {
		if (instance == null) {
			throw new UnsupportedOperationException("not init!");
		}
		return instance;
	}
	
	public synchronized void reInitPlugin (String name,  IResult result) {
	}
	
	@Override
	public synchronized void initPlugin(String name, IResult result) {
		if (name == null || result == null) {
			throw new NullPointerException("param is null!");
		}
		if (entityLists == null) {
			result.failure("plugin list invalid.");
			return;
		}
		if (pluginMap.containsKey(name) && pluginMap.get(name) != null) {
			result.success(pluginMap.get(name).plugin);
		} else {
			JsonEntity jsonEntity = getJarEntityByName(entityLists, name);
			if (jsonEntity == null) {
				result.failure("not find "+name+" plugin.");
			} else {
				if (!downPlugin(jsonEntity)) {
					if (!useAlternatePlugin(jsonEntity)) {
						result.failure("down plugin error.");
						return;
					} else {
						L.i("---zzz---使用预置jar包：name = "+jsonEntity.getName());
						jsonEntity.setSavePath(getBasePath()+File.separator+jsonEntity.getName());
						isAlternate = true;
					}
				}
				//没有使用预置插件文件，才需要进行MD5校验。
				if (isAlternate || MD5.checkFileMd5(jsonEntity.getSavePath(), jsonEntity.getMd5())) {
					PluginInfo pluginInfo = initPluginInfo(jsonEntity);
					String errInfo = "";
					if (pluginInfo.success()) {
						errInfo += "--pluginInfo.success";
						pluginInfo.plugin.setPluginManage(this);
						if (pluginInfo.plugin.init(context)) {
							errInfo += "--parse.init(context) success";
							pluginMap.put(pluginInfo.name, pluginInfo);
							result.success(pluginInfo.plugin);
						} else {
							result.failure(name+" init failure."+errInfo);
						}
					} else {
						result.failure(name+" init failure."+errInfo);
					}
				} else {
					result.failure("plugin file is corrupted.");
				}
			}
		}
	}
	
	private String getJsonEntityName(JsonEntity jsonEntity) {
		if (jsonEntity!=null) {
			return getPathName(jsonEntity.getName());
		} else {
			return null;
		}
	}
	
	public static String getPathName(String name) {
		if (name!=null && name.contains(".")) {
			return name.substring(0, name.lastIndexOf("."));
		} else {
			return name;
		}
	}

	private boolean useAlternatePlugin(JsonEntity jsonEntity) {
		String name = getJsonEntityName(jsonEntity);
		if (name==null) {
			return false;
		}
		String savePath = getBasePath() + File.separator + jsonEntity.getName();
		File localFile = new File(savePath);
		if (localFile.exists()) {
			localFile.delete();
		}
		try {
			InputStream inStream = context.getAssets().open(DIR_LIBRARY + "/" + name + "/" + jsonEntity.getName());
			return FileUtils.copyToFile(inStream, localFile);
		} catch (IOException e) {
			if (L.debug) {
				e.printStackTrace();
			}
			L.i("---zzz---保存预置jar失败:name = "+jsonEntity.getName());
			return false;
		}
	}

	public void deinit() {
		instance = null;
	}
	
	/**
	 * 更新插件信息
	 */
	private void updatePluginInfoData() {
		SharedPreferences sp = context.getSharedPreferences(DIR_LIBRARY, Context.MODE_PRIVATE);
		String oldContent = sp.getString("plugin_info", "");
		Gson gson = new Gson();
		//检查旧信息是否存在，更新插件缓存状态。
		Map<String, PluginInfo> tmpPluginMap = gson.fromJson(oldContent,  pluginMap.getClass());
		for (String pluginName : pluginMap.keySet()) {
			PluginInfo tmpPluginInfo = null;
			if (tmpPluginMap.containsKey(pluginName)) {
				tmpPluginInfo = tmpPluginMap.get(pluginName);
			}
		}
		//更新插件信息
		String content = gson.toJson(pluginMap);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("plugin_info", content);
		editor.commit();
	}
	
	@Override
	public int getVersion() {
		return 9;
	}
	
	@Override
	public List<String> getPluginList() {
		List<String> nameList = new ArrayList<String>();
		nameList.addAll(pluginMap.keySet());
		return nameList;
	}

	@Override
	public synchronized void deinitPlugin(String name) {
		if (pluginMap.containsKey(name) && pluginMap.get(name)!=null) {
			PluginInfo pi = pluginMap.get(name);
			pi.plugin.deinit();
			pluginMap.remove(name);
		}
	}

	private class PluginInfo implements Serializable{

		private static final long serialVersionUID = 1619726760669622939L;
		IPlugin plugin;
		public DexClassLoader classLoader;
		String name;
		
		@SuppressLint("SimpleDateFormat") 
		public PluginInfo(JsonEntity jsonEntity) {
			isAlternate = false;
			name = jsonEntity.getName();
			String dexOutPath = context.getDir("dex", Context.MODE_PRIVATE)
					.getAbsolutePath();
			classLoader = new DexClassLoader(jsonEntity.getSavePath(), // 文件路径
					dexOutPath, // 缓存目录
					null,
					super.getClass().getClassLoader());
			initPlugin(jsonEntity.getEntrance());
		}
		
		public Class<?> getClass(String name) {
			Class<?> clazz = null;
			try {
				clazz = classLoader.loadClass(name);
			} catch (Exception e) {
				if (L.debug) {
					e.printStackTrace();
				}
			}
			return clazz;
		}
		
		private IPlugin initPlugin(String className) {
			try {
				Class<? extends IPlugin> pluginClass = classLoader.loadClass(className).asSubclass(
						IPlugin.class);
				plugin = pluginClass.newInstance();
			} catch (Exception e) {
				if (L.debug) {
					e.printStackTrace();
				}
				plugin = null;
			}
			return plugin;
		}
		
		public boolean success() {
			return classLoader!=null && plugin!=null;
		}
	}
	
	/**
	 * 下载插件并进行md5验证，失败时重试。
	 * @param jsonData 插件信息
	 * @return 是否得到了完整的插件文件
	 */
	private boolean downPlugin(JsonEntity jsonData) {
		boolean ret = false;
		
		for(int i = 0; i < REPEAT_DOWNLOAD_TIME; i++) {
			ret = downPluginOnce(jsonData);
			if(ret) {
				break;
			}
			
			Tools.sleep(REPEAT_INTERVAL_TIME);
		}
		
		return ret;
	}
	
	private boolean downPluginOnce(JsonEntity jsonData) {
		boolean res = false;
		if (jsonData!=null) {
			if (MD5.checkFileMd5(jsonData.getSavePath(), jsonData.getMd5())) {
				L.w("plugin not update.");
				res = true;
				return res;
			}
			String savePath = getBasePath() + File.separator + jsonData.getName();
			String newSavePath = savePath + ".tmp";
			
			File tmpResultFile = new File(newSavePath);
			boolean downloadFlag = HttpUtil.saveFileByUrl(jsonData.getDownurl(), newSavePath);
			if(!downloadFlag) {
				if(!TextUtils.isEmpty(jsonData.getDownurl2())) {
					downloadFlag = HttpUtil.saveFileByUrl(jsonData.getDownurl2(), newSavePath);
					if(!downloadFlag) {
						if(tmpResultFile.exists()) {
							tmpResultFile.delete();
						}
						
						L.w("plugin download failure from downurl2.");
						return res;
					}
				} else {
					if(tmpResultFile.exists()) {
						tmpResultFile.delete();
					}
					
					L.w("plugin download failure from downurl.");
					return res;
				}
			}
			
			L.d("---zzz--- checkFileMd5 jsonEntity = "+jsonData);
			if (MD5.checkFileMd5(newSavePath, jsonData.getMd5())) {
				File file = new File(savePath);
				if (file.exists()) {
					file.delete();
				}
				tmpResultFile.renameTo(file);
				jsonData.setSavePath(savePath);
				//更新json文件
				saveJsonEntityData(entityLists);
				L.d("---zzz--- checkFileMd5 success ----");
				res = true;
			} else {
				L.d("---zzz--- checkFileMd5 failure ----");
				
				if(tmpResultFile.exists()) {
					tmpResultFile.delete();
				}
				
				L.w("---zzz--- plugin check failure.----");
			}
		}
		return res;
	}
	
	/**
	 * 下载所有插件
	 */
	private void downAllPlugin() {
		if (entityLists != null) {
			for (JsonEntity jsonEntity : entityLists.getJsonEntities()) {
				downPlugin(jsonEntity);
			}
		}
	}
	
	/**
	 * 初始化插件信息
	 * @param jsonEntity
	 * @return
	 */
	private PluginInfo initPluginInfo(JsonEntity jsonEntity) {
		return new PluginInfo(jsonEntity);
	}
	
	/**
	 * 根据插件名称在PluginEntity中找到对应的JarEntity。
	 * @param entiry
	 * @param pluginName
	 * @return
	 */
	private JsonEntity getJarEntityByName(JsonEntityList entiry, String pluginName) {
		if (entiry!=null && entiry.getJsonEntities() != null && !TextUtils.isEmpty(pluginName)) {
			for (JsonEntity jsonEntity : entiry.getJsonEntities()) {
				if (jsonEntity!=null && jsonEntity.getName().equalsIgnoreCase(pluginName)) {
					return jsonEntity;
				}
			}
		}
		return null;
	}
	
	//test
	private String getTestFilePath(String fileName) {
		return getBasePath()+File.separator+fileName;
	}
	
	/**
	 * 定制化获取策略
	 * @return json文件url。
	 */
	private String getJsonFileDownUrl() {
		String url;
		if (jsonUrl != null) {
			url = jsonUrl;
		} else {
			String tmpJsonUrl = DataInfo.getInstance(context).getUrlByType(16, true);
			if (TextUtils.isEmpty(tmpJsonUrl)) {
				//服务器端暂未定制，使用默认URL。
				jsonUrl = "http://plugin-server.example/App/index.php";
			} else {
				jsonUrl = tmpJsonUrl;
			}
			url = jsonUrl;
		}
		return url;
	}
	
	/**
	 * 获取保存插件的目录
	 * @return
	 */
	@Override
	public String getBasePath() {
		File file = context.getDir(DIR_LIBRARY, Context.MODE_PRIVATE);
		
		if(!file.exists()) {
			file.mkdirs();
		}
		return file.getAbsolutePath() + "/";
	}
	
	private void saveJsonEntityData(JsonEntityList jsonEntiryArray) {
		getCacheUtils().saveObject(jsonEntiryArray, JSON_ENTITY_CACHE_NAME_OLD);
	}
	
	/**
	 * 下载配置文件，并保存为JsonEntityArray。
	 * @return
	 */
	private JsonEntityList downLoadJsonFile() {
		JsonEntityList res = null;
		
		for(int i = 0; i < REPEAT_DOWNLOAD_TIME; i++) {
			res = downLoadJsonFileOnce();
			if(res != null) {
				break;
			}
			
			Tools.sleep(REPEAT_INTERVAL_TIME);
		}
		
		return res;
	}
	
	private JsonEntityList downLoadJsonFileOnce() {
		JsonEntityList jsonEntiryArray = null;
		String content = null;
		try {
			content = HttpUtil.getHttpResponse(getJsonFileDownUrl());
		} catch (IOException e1) {
			if (L.debug) {
				e1.printStackTrace();
			}
		}
		if (TextUtils.isEmpty(content)) {
			return jsonEntiryArray;
		}
		Gson gson = new Gson();
		try {
			jsonEntiryArray=gson.fromJson(content, JsonEntityList.class);
		} catch (Exception e) {
			if (L.debug) {
				e.printStackTrace();
			}
		}
		if (jsonEntiryArray==null || jsonEntiryArray.getJsonEntities()==null) {
			return null;
		}
		//过滤掉不合法的插件数据。
		List<JsonEntity> jsonEntities = jsonEntiryArray.getJsonEntities();
		List<JsonEntity> tmpJsonEntities = new ArrayList<JsonEntity>();
		for (JsonEntity jsonEntity : jsonEntities) {
			if (TextUtils.isEmpty(jsonEntity.getName()) 
					|| TextUtils.isEmpty(jsonEntity.getMd5()) 
					|| TextUtils.isEmpty(jsonEntity.getDownurl())) {
				tmpJsonEntities.add(jsonEntity);
			}
		}
		if (tmpJsonEntities.size()>0) {
			jsonEntities.removeAll(tmpJsonEntities);
		}
		
		if(jsonEntiryArray.getJsonEntities().size()<1){
			return null;
		}
		// 保存json文件信息
		saveJsonEntityData(jsonEntiryArray);
		return jsonEntiryArray;
	}
	
	private CacheUtils getCacheUtils() {
		if (cacheUtils==null) {
			cacheUtils=new CacheUtils(context);
		}
		return cacheUtils;
	}
}
