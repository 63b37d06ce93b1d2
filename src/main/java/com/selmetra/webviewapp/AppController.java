/*
 * Connects service discovery to the server list and starts a connection check when a server is
 * picked. BonjourController posts found and removed services as Messages to this Handler, and
 * handleMessage keeps the list adapter in step with them. A tap on an entry disables the list and
 * hands the host name to a NetworkTester, which calls enableUI back when it is done. preInit must
 * run before init, because init binds the list view to the adapter that preInit creates.
 * ON_APP_FINISHED_LOADING stops discovery and empties the list.
 */
package com.selmetra.webviewapp;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ViewFlipper;

import java.util.ArrayList;

import org.mozilla.gecko.R;

public class AppController extends Handler implements UICallback {
    
    private ListView mServerListView = null;
    private ServiceInfoAdapter mServiceListAdapter = null;
    /**
     * Backing list of the adapter. The shown code changes it only through the adapter, so every
     * change notifies the list view.
     */
    private  ArrayList<ServiceInfoWrapper> mServiceInfos = new ArrayList<ServiceInfoWrapper>();
    private BonjourController mBonjourController = null;
    private ViewFlipper mViewFlipper = null;
    /**
     * Child positions in the ViewFlipper. The flip methods switch only when that child is not
     * already shown.
     */
    private static final int kWebViewIndex = 1;
    private static final int kServerListLayoutIndex = 0;
    final private Context ctx;
    private String androidIntentActionView ;
    private Activity activity;
    private WindowManager manager;

    private class ServiceInfoAdapter extends ArrayAdapter<ServiceInfoWrapper> {
        
        public ServiceInfoAdapter(Context context, int textViewResourceId, ArrayList<ServiceInfoWrapper> objects) {
            super(context, textViewResourceId, objects);
        }
        
    }

    public AppController(Context ctx, WindowManager manager, Activity activity) {
        // Handler's no-argument constructor binds to the current thread's Looper, so handleMessage
        // runs on the thread that builds this controller. In WebViewActivity that is the UI
        // thread, which is where the adapter may be changed.
        super();
        this.manager = manager;
        this.ctx = ctx;
        androidIntentActionView = this.ctx.getResources().getString(R.string.intent_view);
        this.activity = activity;
    }

    public void preInit() {
        // Discovery starts here, so services found before init stay in the adapter and appear once
        // init binds the list view.
        mBonjourController = new BonjourController();
        mServiceListAdapter = new ServiceInfoAdapter(ctx ,R.layout.server_list_item,  mServiceInfos);
        // With this flag, add, remove and clear each notify the list, so no explicit
        // notifyDataSetChanged calls are needed.
        mServiceListAdapter.setNotifyOnChange(true);
        initializeBonjourController();
    }
    
    public void init(ViewFlipper viewFlipper, View serverListLayout, ListView serverListView) {
        mViewFlipper = viewFlipper;
        mServerListView = serverListView;
        mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(ctx, android.R.anim.slide_in_left));
        mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(ctx, android.R.anim.slide_out_right));
        createServerListView();
    }
    
    public void terminate() {
        mBonjourController.terminate();
    }
    
    private void initializeBonjourController() {
        mBonjourController.setServiceType(ctx.getString(R.string.bonjour_service_type));
        mBonjourController.setWifiManager((WifiManager)ctx.getSystemService(Context.WIFI_SERVICE));
        mBonjourController.init();
        // The handler is set after init has started discovery on a background thread, and
        // BonjourController drops any message sent while no handler is set.
        mBonjourController.setServiceCallbackHandler(this);
    }
    
    private void createServerListView() {
        mServerListView.setAdapter(mServiceListAdapter);
        mServerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes the adapter directly, because the list shows the
                // adapter's items in order.
                onOptionsItemSelected(position);
            }
        });
    }
    
    private void flipToConnectionView() {
        if (mViewFlipper.getDisplayedChild() != kServerListLayoutIndex) {
            mViewFlipper.setDisplayedChild(kServerListLayoutIndex);
        }
        mBonjourController.init();
    }
    
    private void flipToWebView() {
        if (mViewFlipper.getDisplayedChild() != kWebViewIndex) {
            mViewFlipper.setDisplayedChild(kWebViewIndex);
        }
        // Stopping discovery ends new service events. The list is then emptied and the adapter is
        // bound to the list view again.
        mBonjourController.terminate();
        mServiceListAdapter.clear();
        mServerListView.setAdapter(mServiceListAdapter);
    }

    @Override
    public void handleMessage(Message inputMessage) {
        // arg1 must hold a MessageOpCode ordinal. fromInt indexes values(), so an out-of-range
        // number throws. The page-event cases do nothing, and only ON_APP_FINISHED_LOADING changes
        // the view.
        MessageOpCode code = MessageOpCode.fromInt(inputMessage.arg1);
        switch (code) {
            case SERVICE_ADDED:
                onServiceAdded(inputMessage);
                break;
            case SERVICE_REMOVED:
                onServiceRemoved(inputMessage);
                break;
            case ON_PAGE_STARTED:
                onPageStarted(inputMessage);
                break;
            case ON_PAGE_FINISHED_INTERCEPTED:
                onPageFinishedIntercepted(inputMessage);
                break;
            case ON_PAGE_FINISHED:
                onPageFinished(inputMessage);
                break;
            // These three disconnect-type codes share one handler.
            case ON_NODE_DISCONNECTED:
            case ON_PAGE_LOAD_ERROR:
            case ON_NODE_DISCONNECTED_BY_USER:
                onDisconnected(inputMessage);
                break;                
            case ON_APP_FINISHED_LOADING:
                onAppFinishedLoading(inputMessage);
                break;                
        }
    }
    
    private void onServiceAdded(Message inputMessage) {
        Log.d("AppController", inputMessage.toString() + " " + ((mServiceListAdapter == null) ? "True" : "False"));
        ServiceInfoWrapper wrapper = (ServiceInfoWrapper)inputMessage.obj;
        // A service is resolved again when its records change: its old entry is replaced.
        mServiceListAdapter.remove(wrapper);
        mServiceListAdapter.add(wrapper);
    }

    private void onServiceRemoved(Message inputMessage) {
        ServiceInfoWrapper wrapper = (ServiceInfoWrapper)inputMessage.obj;
        // The wrapper is a new instance, so removal depends on ServiceInfoWrapper.equals matching
        // by service name.
        mServiceListAdapter.remove(wrapper);
    }

    private void onPageStarted(Message inputMessage) {
    }

    private void onPageFinishedIntercepted(Message inputMessage) {
        
    }

    private void onPageFinished(Message inputMessage) {
    }
    
    private void onDisconnected(Message inputMessage) {
    }

    private void onAppFinishedLoading(Message inputMessage) {
        flipToWebView();
    }
    
    public boolean onOptionsItemSelected(int position) {
        // The list stays disabled until NetworkTester calls enableUI, so a second tap cannot start
        // a second check while one runs.
        mServerListView.setEnabled(false);
        ServiceInfoWrapper wrapper = mServiceListAdapter.getItem(position);
        // extracts the host name from a url of the form "http://host_name:port..."
        String hostName = wrapper.getUrl().substring("http://".length(), wrapper.getUrl().indexOf(":", "http://".length() + 1));
        
        boolean success = true;
        
        // A new tester is built for each tap because an AsyncTask can run only once. It reports
        // back to this controller through enableUI.
        NetworkTester networkTester = new NetworkTester(this.ctx, this.manager, this.ctx.getResources().getString(R.string.host_not_found_front_page), this, this.activity);
        
        try{
            networkTester.execute(hostName);
        } catch (IllegalStateException e) {
            success = false;
            // cancel the task and return false
            networkTester.cancel(true);
            Log.d("AppController", "Illegal State Exception");
        }
        
        // True means the check started, not that the host answered. The outcome arrives later
        // through NetworkTester.
        return success;
    }

    @Override
    public void enableUI() {
        // NetworkTester calls this on the UI thread after its check, whether it succeeded or
        // failed.
        mServerListView.setEnabled(true);
    }
}
