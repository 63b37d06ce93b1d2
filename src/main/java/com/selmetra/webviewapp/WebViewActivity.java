/*
 * Hosts the launch screen: a ViewFlipper first shows a splash view, then shows the server list and
 * hands the views to an AppController. The list comes after six seconds, or at once when the
 * launch intent asks for no splash. The AppController is created and starts discovery in onCreate,
 * is bound to the views only when the splash ends, and is terminated in onDestroy. Two buttons
 * open the IP entry screen and the help screen.
 */
package com.selmetra.webviewapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ViewFlipper;

import java.util.Timer;
import java.util.TimerTask;

import org.mozilla.gecko.R;

public class WebViewActivity extends Activity {

	private Timer splashTimer = new Timer();
	private static final int SPLASH_SCREEN_DURATION = 6000; //milliseconds

	private AppController appController = null;
	private Button enterIPButton;
	private Button helpButton;
	private ViewFlipper viewFlipper;
	private View listLayout;
	private ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// configureApp runs before setContentView because requestWindowFeature is allowed only
		// before content is set.
		configureApp();
		setContentView(R.layout.main);
		switchDeveloperMode();
		findUIElements();
		setOnClickListeners();
		initializeViewFlipperAnimations();
		initAppController();
		showSplashScreen();
	}

	private void initAppController() {
		appController = new AppController(this, getWindowManager(), this);
		appController.preInit();
	}

	private void configureApp() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		// raises the thread priority to ensure optimum display responsiveness
		Process.setThreadPriority(Process.myTid(), Process.THREAD_PRIORITY_URGENT_DISPLAY);
		// set flag to suppress possible screen timeout
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	private void switchDeveloperMode(){
	}
	
	private void initializeViewFlipperAnimations() {
		viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
		viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
	}
	
	private boolean noSplashScreenDesired() {
		// The splash is skipped only when extras exist and ShowSplashScreen is false. getBoolean
		// defaults to false, so extras without that key also skip it, while an intent with no
		// extras shows it.
		return (getIntent().getExtras() != null) && (getIntent().getExtras().getBoolean("ShowSplashScreen") == false);
	}
	
	private void initializeUI() {
		// Child 1 is the view shown after the splash in child 0.
		viewFlipper.setDisplayedChild(1);
		appController.init(viewFlipper, listLayout, listView);
	}
	
	private void showSplashScreen() {
		
		if(noSplashScreenDesired()) {
			initializeUI();
		} 
		else {
			viewFlipper.setDisplayedChild(0);
			// This Handler is created on the UI thread, so its posts run there; the Timer's own
			// thread must not touch views.
			final Handler handler = new Handler();
			TimerTask splashTask = new TimerTask() {
				@Override
				public void run() {
					handler.post(new Runnable() {
						public void run() {
							initializeUI();
							// cancel here resolves to the enclosing TimerTask, because Runnable
							// has no such method.
							cancel();
						}
					});
				}
			};
			splashTimer.schedule(splashTask, SPLASH_SCREEN_DURATION);
		}
	}
	
	@Override
	public void onDestroy() {
		// Stops the splash timer and discovery, and releases the multicast lock, before the
		// activity goes away.
		splashTimer.cancel();
		appController.terminate();
		super.onDestroy();
	}
	
	/**
	 * Not the framework menu callback, since its signature differs. It only forwards a list
	 * position to the controller.
	 */
	public boolean onOptionsItemSelected(int position) {
		return appController.onOptionsItemSelected(position);
	}

	private void findUIElements() {
		viewFlipper = findViewById(R.id.view_flipper);
		listLayout = findViewById(R.id.server_list_layout);
		listView = findViewById(R.id.server_list);
		enterIPButton = findViewById(R.id.enteripbutton);
		helpButton = findViewById(R.id.Help_Button);
	}

	private void setOnClickListeners() {
		enterIPButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View view) {
				Intent i =	new Intent(getApplicationContext(), EnterIPActivity.class);
				// NEW_TASK is needed because the activity is started from the application context,
				// not from this activity.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
				getApplicationContext().startActivity(i); //Go to enterIP Screen				
			}
		});

		helpButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View view) {
				Intent i =	new Intent(getApplicationContext(), HelpActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
				getApplicationContext().startActivity(i);										
			}
		});

	}

}
