/*
 * Base Activity giving subclasses short toast helpers; the resource-id overload resolves the
 * string, then delegates.
 */
package com.prirofen.launcher.activity;

import android.app.Activity;
import android.widget.Toast;

public class BaseActivity extends Activity {


    public void showToast(String strMsg) {
        Toast.makeText(this, strMsg, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

}
