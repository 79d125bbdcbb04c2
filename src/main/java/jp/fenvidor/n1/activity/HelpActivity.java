/*
 * Shows the help screen, which has a back button that closes it, a button that opens
 * FadebackActivity, the app name and version from AppUtil.getAppInfo, and a fixed description
 * rendered from HTML. All of this is set up once in onCreate, while AppUtil.applyConfig runs in
 * onStart every time the screen becomes visible again.
 */
package jp.fenvidor.n1.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import jp.fenvidor.n1.R;
import jp.fenvidor.n1.bean.AppInfoBean;
import jp.fenvidor.n1.util.AppUtil;

public class HelpActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to precede setContentView, since window features cannot be requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help);
		//设置标题
		TextView txTitle = (TextView) findViewById(R.id.txTitle);
		txTitle.setText(R.string.help);
		ImageButton btnBack = (ImageButton) this.findViewById(R.id.btnBack);
		btnBack.setImageResource(R.drawable.back);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HelpActivity.this.finish();
			}
		});
		
		Button btnFadeback = (Button) findViewById(R.id.btnFadeback);
		btnFadeback.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// This screen stays on the back stack, and FadebackActivity finishes itself after
				// sending, so the user comes back here.
				Intent intent = new Intent(HelpActivity.this, FadebackActivity.class);
				startActivity(intent);
			}
		});
		
		TextView appInfo = (TextView) findViewById(R.id.appInfo);
		AppInfoBean appInfoBean = AppUtil.getAppInfo(this);
		// For version 1.0 this yields "AppName<br>V1.0", which Html.fromHtml shows as two lines.
		String appTxt = appInfoBean.getAppName() + "<br>V" + appInfoBean.getVersionName();
		appInfo.setText(Html.fromHtml(appTxt));
		TextView helpInfo = (TextView) findViewById(R.id.helpInfo);
		// The text is built as HTML so that the <br> tags split the paragraph into lines when
		// Html.fromHtml renders it.
		StringBuffer sb = new StringBuffer();
		sb.append("<p>");
		// HTML collapses leading spaces, so &nbsp; entities are used to indent each paragraph.
		sb.append(" &nbsp;&nbsp;本应用精选日语N1等级考试出现频率最高的单词约800个,");
		sb.append("每个单词都结合例句进行了详尽解释。");
		sb.append("<br>");
		sb.append(" &nbsp;&nbsp;支持收藏夹功能，以加强记忆。").append("<br>");
		sb.append(" &nbsp;&nbsp;支持横竖屏，无需联网，可离线使用。").append("<br>");
		sb.append(" &nbsp;&nbsp;非常感谢您的使用！");
		sb.append("</p>");
		helpInfo.setText(Html.fromHtml(sb.toString()));
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		AppUtil.applyConfig(this);
	}
}
