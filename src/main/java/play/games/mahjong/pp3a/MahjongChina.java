/*
 * Hosts the mahjong game in a fullscreen, landscape, keep-screen-on window and wires up its
 * overlays, banner ad and analytics session. Each change-head button shows the progress overlay
 * and then starts a ChangeHeadThread with its own mode constant against the game view's thread.
 * Code on other threads reports back through sendAnyMessage, which queues a code for mHandler; the
 * handler runs the matching show or hide, or creates the banner. onPause pauses the game thread,
 * and onDestroy releases the ad and ends the analytics session.
 */
package play.games.mahjong.pp3a;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garritix.mahjong.MahjongThread;
import com.garritix.mahjong.MahjongView;
import com.garritix.mahjong.Utils;
import com.garritix.mahjong.thread.ChangeHeadThread;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class MahjongChina extends Activity {

	/**
	 * Codes carried in Message.what; mHandler maps each one to a single UI action.
	 */
	static public final int SHOW_PROGRESS_MESSAGE			= 2;
	static public final int HIDE_PROGRESS_MESSAGE			= 3;
	static public final int SHOW_CHANGE_HEAD_MESSAGE		= 4;
	static public final int HIDE_CHANGE_HEAD_MESSAGE		= 5;
	static public final int INIT_ADMOB_ID                   = 7;

	/**
	 * Read each time an INIT_ADMOB_ID message is handled, so a new value must be assigned before
	 * that message is sent for it to take effect.
	 */
	public static String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";
	/**
	 * Stays null if getInstance throws, which is why trackPage and onDestroy check it first.
	 */
	private GoogleAnalyticsTracker tracker; 
	private static final String GOOGLE_ANALYTICS="UA-XXXXXXXX-X";  
	
	// buttons for exchanging head tile
	private Button btn_change_all;
	private Button btn_change_bottom;
	private Button btn_change_left;
	private Button btn_change_right;
	private Button btn_change_top;
	private Button btn_reset_all;
	private Button btn_cancel;
	
	private Button btnRemoveAd;
	
	// view for game
	private MahjongView mahjongView;
	/**
	 * Overlay shown while a change-head thread runs; only a HIDE_PROGRESS_MESSAGE or a direct
	 * hideProgress call removes it.
	 */
	private LinearLayout progresslayout;
	private RelativeLayout changeheadlayout;
	/**
	 * Looked up only when initAd first builds the banner.
	 */
	private RelativeLayout mainLayout;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Utils.debug_log("onCreate", "enter...........................");
		addShortcutToDesktop();
		// Orientation is fixed here, so onConfigurationChanged has nothing to relayout.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Window features have to be requested before setContentView adds content, so this must
		// stay above that call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,   
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					
		setContentView(R.layout.main);
		mahjongView = (MahjongView)findViewById(R.id.mahjong);
		// Gives the game view a reference back to this activity so it can reach its public
		// methods.
		mahjongView.mainActivity = this;
		
		
		// add google analytics control tracker
		try {
			tracker = GoogleAnalyticsTracker.getInstance();
			tracker.startNewSession(GOOGLE_ANALYTICS,5,this);			
			trackPage("/version/" + MahjongThread.VERSION);
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		// findViewById needs the content view, so all lookups must come after setContentView.
		progresslayout = (LinearLayout)findViewById(R.id.progresslayout);
		
		initChangeHeadButtons();
		Utils.debug_log("onCreate", "end...........................");
	}

	/**
	 * Binds the seven buttons of the change-head panel; six start work in the background and
	 * cancel just closes the panel.
	 */
	private void initChangeHeadButtons() {
		changeheadlayout = (RelativeLayout) findViewById(R.id.changeheadlayout);
		btn_change_all = (Button) findViewById(R.id.btn_change_all);

		btn_change_all.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The overlay goes up before the worker starts, and nothing in this listener takes
				// it down again.
				showProgress();

				// Every tap starts a new thread, and the six buttons differ only in the mode
				// constant they pass.
				ChangeHeadThread exchangeThread = new ChangeHeadThread(mahjongView.thread, ChangeHeadThread.CHANGE_ALL);
				exchangeThread.start();
			}
		});

		btn_change_bottom = (Button) findViewById(R.id.btn_change_bottom);
		btn_change_bottom.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showProgress();
				ChangeHeadThread exchangeThread = new ChangeHeadThread(mahjongView.thread, ChangeHeadThread.CHANGE_BOTTOM);
				exchangeThread.start();
			}
		});


		btn_change_left = (Button) findViewById(R.id.btn_change_left);
		btn_change_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showProgress();
				ChangeHeadThread exchangeThread = new ChangeHeadThread(mahjongView.thread, ChangeHeadThread.CHANGE_LEFT);
				exchangeThread.start();
			}
		});

		btn_change_top = (Button) findViewById(R.id.btn_change_top);
		btn_change_top.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showProgress();
				ChangeHeadThread exchangeThread = new ChangeHeadThread(mahjongView.thread, ChangeHeadThread.CHANGE_TOP);
				exchangeThread.start();
			}
		});

		btn_change_right = (Button) findViewById(R.id.btn_change_right);
		btn_change_right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showProgress();
				ChangeHeadThread exchangeThread = new ChangeHeadThread(mahjongView.thread, ChangeHeadThread.CHANGE_RIGHT);
				exchangeThread.start();
			}
		});

		btn_reset_all = (Button) findViewById(R.id.btn_reset_all);
		btn_reset_all.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showProgress();
				ChangeHeadThread exchangeThread = new ChangeHeadThread(mahjongView.thread,
						ChangeHeadThread.RESET_ALL);
				exchangeThread.start();
			}
		});
		
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Closes the panel without starting a thread or changing the progress overlay.
				hideChangeHead();
			}
		});
	}
	
	/**
	 * Created with the activity, so its messages are handled on that thread, which is where view
	 * visibility may be changed.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj is ignored, and unknown codes fall through to the default branch with no
			// effect.
			switch (msg.what) {
			case HIDE_PROGRESS_MESSAGE:
				hideProgress();
				break;
			case SHOW_PROGRESS_MESSAGE:
				showProgress();
				break;
			case SHOW_CHANGE_HEAD_MESSAGE:
				showChangeHead();
				break;
			case HIDE_CHANGE_HEAD_MESSAGE:
				hideChangeHead();
				break;
			case INIT_ADMOB_ID:
				initAd(MY_AD_UNIT_ID);
				break;
			default:
					break;
			}
		}
	};
	
	/**
	 * Only the first call builds the banner; once adView is set, later calls do nothing, even with
	 * a different id.
	 */
	private void initAd(String adid) {
		Utils.debug_log("init id", "init ad id from "+MY_AD_UNIT_ID+" to :"+adid);
		
		if (adView == null)
		{
			adView = new AdView(this, AdSize.BANNER, adid);
			mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
	
			// banner at the bottom center of the screen
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
			adView.setLayoutParams(params);
			mainLayout.addView(adView);
			// A plain request with no targeting options set.
			AdRequest request = new AdRequest();
			adView.loadAd(request);
		}
	}
	
	/**
	 * Opens the URL in whichever app handles ACTION_VIEW; this activity is not finished here.
	 */
	public void goUrlAndExit(String strURL){
		Uri uri = Uri.parse(strURL);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}
	
	public void hideChangeHead() {
		changeheadlayout.setVisibility(View.GONE);
	}
	
	public void showChangeHead() {
		changeheadlayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Lets worker threads change the UI indirectly: the code is queued and mHandler acts on it
	 * later, not during this call.
	 */
	public void sendAnyMessage(int anyMsg) {
		sendAnyMessage(anyMsg, null);
	}
	
	public void sendAnyMessage(int anyMsg, Object obj) {
		Message msg = new Message();
		msg.what = anyMsg;
		msg.obj = obj;
		mHandler.sendMessage(msg);		
	}
	
	public void showProgress() {
		progresslayout.setVisibility(View.VISIBLE);
	}
	
	public void hideProgress() {
		progresslayout.setVisibility(View.GONE);
	}
	
	  
    /**
     * Sends the install-shortcut broadcast once, keyed on the "first_run" preference, which
     * defaults to true.
     */
    private void addShortcutToDesktop() {  
        try {  
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);  
            boolean first_run = settings.getBoolean("first_run", true);  
            if (first_run) {  
                Intent shortCut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");  
                shortCut.putExtra("duplicate", false); // 不允许重复创建  
                shortCut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));  
                Parcelable icon = Intent.ShortcutIconResource.fromContext(this,  
                        R.drawable.icon);  
                shortCut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);  
                Intent intent = new Intent(this, getClass()).setAction(Intent.ACTION_MAIN);  
                shortCut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);  
                sendBroadcast(shortCut);  
  
                // The flag is cleared once the broadcast is sent, whether or not any launcher acts
                // on it; an exception before this point leaves it true, so the next launch tries
                // again.
                Editor editor = settings.edit();  
                editor.putBoolean("first_run", false);  
                editor.commit();  
            }  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
    }  	
    
    
    /**
     * Null until an INIT_ADMOB_ID message has been handled.
     */
    public AdView adView;
	/** Called when the activity is about to be destroyed. */
	@Override
	protected void onDestroy() {
		Utils.debug_log("onDestroy", "enter");
	    
		// The banner is destroyed before the activity's own teardown, and the analytics session is
		// stopped after it.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
		
		
		if (tracker != null) {
			tracker.stopSession();
		}
	}

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// the screen orientation is fixed, so the change is only logged
		super.onConfigurationChanged(newConfig);
		Utils.debug_log("onConfigurationChanged", newConfig.toString());		
	}
		
	@Override
	protected void onPause() {
		Utils.debug_log("onPause", "enter");
		super.onPause();
		// Guards against a pause that arrives before the view or its game thread is set.
		if (mahjongView != null && mahjongView.thread != null)
			mahjongView.thread.pause();		
	}
	
	/**
	 * While the help web view is visible, keys get the default handling; otherwise the game view
	 * gets the first chance, and the default handling runs only if it returns false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
				
		if (mahjongView != null) {
			WebView web = (WebView) findViewById(R.id.helpwebmain);			
			if (web.isShown()) {
				Utils.debug_log("onKeyDown", "webview keyCode:"+keyCode);
			    ret = super.onKeyDown(keyCode, event);
			} else {
				ret = mahjongView.onKeyDown(keyCode, event);
				if (ret == false) {
				    ret = super.onKeyDown(keyCode, event);
				}				    				
			}
		}
		// Returns false without any handling when mahjongView is null.
		return ret;
	}
	
    /**
     * Does nothing when there is no tracker, and logs any exception from the tracker instead of
     * throwing it.
     */
    public void trackPage(String url)
    {
    	try {
			if (tracker != null) {
				tracker.trackPageView(url);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
    }	
}
