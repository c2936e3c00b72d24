/*
 * Wraps a single private SharedPreferences file as a string key-value store, which PluginList uses
 * for location, push extras and JavaScript storage. When the context is null, each method does
 * nothing, except getStorage, which returns "". Writes go through commit, so they finish before
 * the method returns.
 */
package io.aldalio.live;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * 把存储工具修改成一个工具，方便可以重复调用
 */

public class ToolsStorage {

  /**
   * @param msg 要存储的信息
   * @param key
   */
  public static void saveStorage(Context mContext,String key, String msg){
    if(mContext==null){
      Log.d("tracer","===mContext==null==");
    }else {
      // All four methods must use this same file name, or values saved here would not be found by
      // the others.
      SharedPreferences settings = mContext.getSharedPreferences("H5D34B0F9_storages", Context.MODE_PRIVATE);
      SharedPreferences.Editor edit = settings.edit();
      edit.putString(key, msg);
      edit.commit();
    }
  }
  /**
   * @param key key
   * @return msg 返回的信息
   */
  public static String getStorage(Context mContext,String key){
    if(mContext==null){
      return "";
    }

    SharedPreferences settings = mContext.getSharedPreferences("H5D34B0F9_storages", Context.MODE_PRIVATE);
    // A missing key, a key cleared by removeStorage and an empty saved value all read back as "".
    String result = settings.getString(key,"");
    return result;
  }

  /**
   * 清除指定key的数据（置为空串）
   * @param key
   */
  public static void removeStorage(Context mContext, String key){
    if(mContext==null){
      return;
    }
    SharedPreferences settings = mContext.getSharedPreferences("H5D34B0F9_storages", Context.MODE_PRIVATE);
    SharedPreferences.Editor edit = settings.edit();
    edit.putString(key,"");
    edit.commit();
  }

  /**
   * 清空存储
   */
  public static void cleanStorage(Context mContext){
    if(mContext==null){
      return;
    }
    SharedPreferences settings = mContext.getSharedPreferences("H5D34B0F9_storages", Context.MODE_PRIVATE);
    SharedPreferences.Editor edit = settings.edit();
    // clear removes every key in this file, including the location and push extras entries.
    edit.clear();
    edit.commit();
  }
}
