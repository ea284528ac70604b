/*
 * Shows the home page web view: on creation it registers with Mapplication, runs PublicUtils'
 * version check, binds index_webview and loads indexUrl through setWebView. BACK walks the web
 * history and exits the app once the history is empty.
 */
package com.jalrobex.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.jalrobex.activity.common.BaseActivity;
import com.jalrobex.activity.common.ProgressWebView;
import com.jalrobex.util.Mapplication;
import com.jalrobex.util.PublicUtils;
import com.jalrobex.yiyao.cn.R;

public class NavIndex extends BaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nav_index);
		Mapplication.getInstance().addActivity(this);
		//版本检测
		PublicUtils pu = new PublicUtils(this);
		pu.checkVersion();

		webView = (ProgressWebView) findViewById(R.id.index_webview);
		setWebView(indexUrl);
		
	}
	
	/**
	 * 监听BACK键,不手动处理不到
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
		// Only the first press is handled; auto-repeat events from a held key return false, so
		// they are left unconsumed.
		if (event.getRepeatCount() == 0) { 
			if(keyCode == KeyEvent.KEYCODE_BACK){
				if (webView.canGoBack()) {
					webView.goBack(); //返回上一页
				}else{
					// With no page to go back to, BACK exits the whole app rather than just
					// closing this page.
					Mapplication.getInstance().exit();
				}
			}else if(keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_HOME){
				// menu and home keys are swallowed
			}else{
				return false;
			}
			return true;
		} 
		return false;
	}
}
