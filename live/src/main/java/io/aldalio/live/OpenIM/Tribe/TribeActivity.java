/*
 * Shows the tribes in a plain ListView built in code. onCreate asks the logged-in core's tribe
 * service for all tribes, then fills the list with the strings it returns or shows a toast on
 * failure.
 */
package io.aldalio.live.OpenIM.Tribe;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.utility.IMNotificationUtils;

import io.aldalio.live.OpenIM.IMHelper;

import java.util.List;

/**
 * 我的群组：登录用户加入的全部群组（PluginList.toGetTribes 在已登录时打开）
 */
public class TribeActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle("我的群组");
    final ListView listView = new ListView(this);
    setContentView(listView);
    // getYWIMCore is null when no user is logged in, so this screen must be started only after a
    // successful login, or this line throws.
    IMHelper.getInstance().getYWIMCore().getTribeService().getAllTribes(new IWxCallback() {
      @Override
      @SuppressWarnings("unchecked")
      public void onSuccess(Object... result) {
        // The callback's first result is taken as a List of String, and the adapter shows each
        // element's toString on its own row.
        listView.setAdapter(new ArrayAdapter<>(TribeActivity.this, android.R.layout.simple_list_item_1, (List<String>) result[0]));
      }

      @Override
      public void onProgress(int progress) {
      }

      @Override
      public void onError(int code, String info) {
        IMNotificationUtils.showToast("获取群组失败", TribeActivity.this);
      }
    });
  }
}
