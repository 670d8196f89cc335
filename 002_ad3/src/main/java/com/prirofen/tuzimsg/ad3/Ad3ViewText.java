package com.prirofen.tuzimsg.ad3;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.prirofen.tuzimsg.util.Log;

import java.util.ArrayList;

public class Ad3ViewText extends RelativeLayout implements AutoScrollTextView.AutoScrollTextViewOver{
	public Context context;
	private String tid;
	public String positionId;
	public String text;
	private ArrayList<Ad3> list;
	public Ad3 ad3;
	private boolean isstop=false;
	public DBHelper dbhelper;
	public AutoScrollTextView autoScrollTextView;
	private WindowManager wm;
	/** The size each ad is shown at: the caller's, else 30. */
	private float textSize = 30;
	
	public final static int GETGAD = 1;
    public final static int UPDATEAD = 2;
	/**
	 * Created with no Looper argument, so messages are handled on the thread that builds this
	 * view; the worker thread posts GETGAD here so showAD runs on that thread.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
            case UPDATEAD:
                // Stores the list under positionId before GETGAD, so showAD reads the new ads from
                // the database.
                dbhelper.insertofPosition(context,
                        positionId, list);
                handler.sendEmptyMessage(GETGAD);
                break;
            case GETGAD:
                showAD();
                break;
			}
		}
	};

	public Ad3ViewText(Context context,String positionId , float textSize ,float scrollSpeed,String tid) {
		super(context);
		init(context,positionId,tid);
		// Must follow init, which is where autoScrollTextView is created.
		setTextSize(textSize);
		setTextScrollSpeed(scrollSpeed);
	}
	public Ad3ViewText(Context context,String positionId,String tid){
		super(context);
		init(context ,positionId,tid);
	}

	public void init(Context context , String positionId, String tid) {
        this.context = context;
        this.positionId = positionId;
        this.tid = tid;
        dbhelper = DBHelper.getInstance(context);
        autoScrollTextView = new AutoScrollTextView(context,this);
        text = "";
        autoScrollTextView.setText(text);
         LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
                 LayoutParams.WRAP_CONTENT);
         autoScrollTextView.setLayoutParams(lp);
         addView(autoScrollTextView);
    }

    @Override
    public void over() {
    }

    public void setWindowManager(WindowManager wm) {
        this.wm = wm;
        autoScrollTextView.init(wm);
    }

    public void setTextSize(float size) {
        textSize = size;
        autoScrollTextView.setTextSize(size);
    }

    public void setTextScrollSpeed(float speed){
        autoScrollTextView.setScrollSpeed(speed);
    }
	
	private volatile boolean gettingAD = false;
	/** Set when a fetch ends, so a miss right after it waits instead of fetching again at once. */
	private boolean fetched = false;
	public void showAD() {
	    // Skips both showing and fetching while a background fetch is running.
	    if(!gettingAD) {
	        ad3 = dbhelper.getCurrentShowAd(context,positionId, DBHelper.ADTYPETEXT);
	        if(ad3!=null){
	            text = ad3.getAd_contant();
	            Log.i("ad3ViewText ad3 contant" + text);
	            autoScrollTextView.setText(text);
	            autoScrollTextView.setTextSize(textSize);
	            autoScrollTextView.init(wm);
	            autoScrollTextView.startScroll();
	        }else if(fetched){
	            // The fetch that just ended brought no ad: look again in 30 s, then fetch.
	            fetched = false;
	            handler.sendEmptyMessageDelayed(GETGAD, 30 * 1000);
	        }else{
	            // After the fetch finishes, GETGAD calls showAD again.
	            startGetAd();
	        }
	    }
    
    }
    
    public void onResume(){
        Log.i("Ad3ViewText onResume");
        // Scrolling restarts only if onStop ran earlier.
        if(isstop){
            autoScrollTextView.startScroll();
        }
    }
    
    public void onStop(){
        Log.i("Ad3ViewText onstop");
        isstop = true;
        autoScrollTextView.stopScroll();
    }

    // Fetches and caches ads in the background, then asks the handler to show one
    public void startGetAd(){
        // Set before the thread starts, so a showAD right after this one starts no second fetch.
        gettingAD = true;
        new Thread(){
            public void run() {
                Log.i("startGetAdtext start");
                new Util_GetAd();
                Util_GetAd.GetAdandCache(context, tid);
                Log.i("startGetAdtext over");
                gettingAD = false;
                fetched = true;
                handler.sendEmptyMessage(GETGAD);
            }
        }.start();
    }

}
