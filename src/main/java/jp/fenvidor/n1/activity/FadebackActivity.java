/*
 * Shows a feedback form with a back button, a fixed thank-you line and a text box. Submitting
 * non-empty text hands it to an email app through a send chooser and closes the screen. The
 * subject combines the feedback title with the app name and version from AppUtil.getAppInfo, and
 * the typed text becomes the mail body. AppUtil.applyConfig runs in onStart each time the screen
 * becomes visible.
 */
package jp.fenvidor.n1.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import jp.fenvidor.n1.R;
import jp.fenvidor.n1.bean.AppInfoBean;
import jp.fenvidor.n1.util.AppUtil;

public class FadebackActivity extends Activity {
	private EditText evSuggestion;	//编辑框对象

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window features once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fadeback);
		//设置标题
		TextView txTitle = (TextView) findViewById(R.id.txTitle);
		txTitle.setText(R.string.fadeback);
		ImageButton btnBack = (ImageButton) this.findViewById(R.id.btnBack);
		btnBack.setImageResource(R.drawable.back);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FadebackActivity.this.finish();
			}
		});
		TextView txInfo = (TextView) this.findViewById(R.id.txInfo);		
		txInfo.setText("感谢您的使用。如果您在使用过程中有任何问题或者建议，请发送给我。");		
		evSuggestion = (EditText) findViewById(R.id.evSuggestion);
		Button btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				String msg = evSuggestion.getText().toString();
				// Only an exactly empty string is rejected, so text made only of spaces is still
				// sent.
				if (msg == null || "".equals(msg)) {
					Toast.makeText(FadebackActivity.this, R.string.msg_input_fadeback, Toast.LENGTH_SHORT)
						.show();
				} else {	
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_SEND);
					// The rfc822 type limits the chooser to apps that handle email.
					intent.setType("message/rfc822");
					String[] toUser = {"feedback@mail.example"};
					intent.putExtra(Intent.EXTRA_EMAIL, toUser);
					AppInfoBean appInfo = AppUtil.getAppInfo(FadebackActivity.this);
					// For an app named AppName at version 1.0, this gives the feedback title
					// followed by ":AppName v1.0".
					String subject = FadebackActivity.this.getString(R.string.fadeback) + ":" + appInfo.getAppName() + " v" + appInfo.getVersionName();
					intent.putExtra(Intent.EXTRA_SUBJECT, subject);
					intent.putExtra(Intent.EXTRA_TEXT, msg);
					startActivity(Intent.createChooser(intent, "发送..."));
					// Finishing right after the hand-off means that leaving the mail app returns
					// to the previous screen, not to this form.
					finish();
				}
			}
			
		});
		
		
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		AppUtil.applyConfig(this);
		
	}
	
	
}
