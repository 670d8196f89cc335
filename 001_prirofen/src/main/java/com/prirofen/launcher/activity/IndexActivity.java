/*
 * Shows the index layout with a progress dialog for a fixed delay, then starts MainActivity and
 * finishes itself so it is not left on the back stack.
 */
package com.prirofen.launcher.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.prirofen.launcher.R;

public class IndexActivity extends BaseActivity {
	ProgressDialog dialog;
	private final int SPLASH_DISPLAY_LENGHT = 3000; // 延迟三秒

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.index_activity);
        dialog = new ProgressDialog(this);
        dialog.show();
		// The Handler binds to the UI thread running onCreate, so run() executes there once the
		// delay has passed.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				Intent mainIntent = new Intent(IndexActivity.this, MainActivity.class);
				IndexActivity.this.startActivity(mainIntent);
				IndexActivity.this.finish();
				dialog.dismiss();
			}
		}, SPLASH_DISPLAY_LENGHT);
	}
}
