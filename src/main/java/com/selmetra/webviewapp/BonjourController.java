/*
 * Discovers services of one configured DNS-SD type on the Wi-Fi network with JmDNS and reports
 * them to a Handler. init starts a background thread that takes a multicast lock, creates a JmDNS
 * instance bound to the device's Wi-Fi address and registers this object as listener; terminate
 * undoes all of that. Added services are resolved. Each resolved one whose TXT property
 * WebSocketSupport is true is posted as SERVICE_ADDED, and every removal is posted as
 * SERVICE_REMOVED. The service type and WifiManager must be set before init.
 */
package com.selmetra.webviewapp;

import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;
import javax.jmdns.impl.JmDNSImpl;

public class BonjourController implements ServiceListener {
    
    private String mServiceType;
    private WifiManager mWifiManager;
    /**
     * This lock lets the Wi-Fi radio deliver the multicast packets that mDNS replies use. It is
     * held from setup until teardown.
     */
    private WifiManager.MulticastLock mLock;
    private JmDNS jmdns;
    private ConsoleHandler mConsoleHandler;
    private Handler mServiceCallbackHandler;
    
    /**
     * The ordinals of SERVICE_ADDED and SERVICE_REMOVED in MessageOpCode, because AppController
     * decodes arg1 with fromInt.
     */
    private static final int MSG_SERVICE_ADDED = MessageOpCode.SERVICE_ADDED.ordinal();
    private static final int MSG_SERVICE_REMOVED = MessageOpCode.SERVICE_REMOVED.ordinal();
    
    
    private boolean createServiceListener() {
        // Creating JmDNS and listing do network I/O, which Android does not allow on the main
        // thread, so setup runs on its own thread. true is returned whether or not setup later
        // succeeds.
        Thread thread = new Thread(new Runnable(){
            @Override
            public void run() {
                setupJmDNS();
            }
        });
        thread.start();
        
        return true;
    }
    
    private void acquireWifiManagerLock() {
        mLock = mWifiManager.createMulticastLock("mylockthereturn");
        // With reference counting, each acquire on this lock object needs a matching release.
        mLock.setReferenceCounted(true);
        mLock.acquire();
    }
    
    private void releaseWifiManagerLock() {
        if (mLock != null) {
            mLock.release();
        }
    }
    
    private void teardownJmDNS() {
        // The listener is removed before close, so this object gets no further events from the
        // instance being shut down.
        jmdns.removeServiceListener(mServiceType, this);
        jmdns.unregisterAllServices();
        
        try {
            jmdns.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        // Setting jmdns to null makes terminate skip a second teardown and lets createJmDNS build
        // a fresh instance.
        jmdns = null;
        Logger.getLogger(JmDNSImpl.class.getName()).removeHandler(mConsoleHandler);
        releaseWifiManagerLock();        
    }
    
    private void activateLog(boolean on) {
        if (on) {
            // Sends JmDNS internal logging at FINER and above to a console handler, which teardown
            // removes again.
            Logger myLogger = Logger.getLogger(JmDNSImpl.class.getName());
            mConsoleHandler = new ConsoleHandler();
            myLogger.addHandler(mConsoleHandler);
            myLogger.setLevel(Level.FINER);
            mConsoleHandler.setLevel(Level.FINER);
        }
    }
    
    private InetAddress getHostAddress() {
        // getIpAddress gives the IPv4 address as an int, and formatIpAddress turns it into dotted
        // form. getByName parses a literal address without a DNS lookup. On failure, null is
        // returned.
        int hostAddress = mWifiManager.getConnectionInfo().getIpAddress();
        String androidHostAddress = Formatter.formatIpAddress(hostAddress);
        
        InetAddress inetAddress = null;

        try {
            inetAddress = InetAddress.getByName(androidHostAddress);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        
        return inetAddress;
    }    
    
    private void createJmDNS() {
        try {
            activateLog(true);
            assert(jmdns == null);
            if(jmdns == null){
                // Binding to the Wi-Fi address makes JmDNS send and listen on that interface.
                jmdns = JmDNS.create(getHostAddress());
            }
            assert(jmdns != null);
        } catch (IOException e) {
            e.printStackTrace();
            // The lock is released here because teardown is skipped while jmdns is null.
            releaseWifiManagerLock();
        }
        
    }
    
    /**
     * jmdns stays null if creation threw. Then the multicast lock is already released and no
     * listener is registered.
     */
    private void setupJmDNS() {
        acquireWifiManagerLock();
        createJmDNS();
        if (jmdns != null) {
            // The returned array is not used. Services reach this object through the listener
            // registered next.
            jmdns.list(mServiceType);
            jmdns.addServiceListener(mServiceType, this);
        }
    }
    
    private void sendMessage(int opcode, Object object) {
        // Message.obtain reuses pooled messages. arg1 carries the opcode ordinal and obj carries
        // the wrapper. With no handler set, the message is dropped.
        Message message = Message.obtain();
        message.obj = object;
        message.arg1 = opcode;
        if(mServiceCallbackHandler != null){
            mServiceCallbackHandler.sendMessage(message);
        }
    }
    
    public void init() {
        assert(mServiceType != null);
        assert(mWifiManager != null);
        assert(mLock != null);
        createServiceListener();
    }
    
    public void terminate() {
        if (jmdns != null) {
            teardownJmDNS();
        }

    }
    
    public void setWifiManager(WifiManager manager) {
        mWifiManager = manager;
    }
    
    public void setServiceType(String serviceType) {
        mServiceType = serviceType;
    }
    
    public void setServiceCallbackHandler(Handler handler) {
        mServiceCallbackHandler = handler;
    }
    
    @Override
    public void serviceResolved(ServiceEvent event) {
        ServiceInfo serviceInfo = event.getInfo();
        String websocketSupport = serviceInfo.getPropertyString("WebSocketSupport");
        // Only services advertising WebSocketSupport=true, in any letter case, reach the list.
        // Others are ignored without any message.
        if (websocketSupport != null && websocketSupport.equalsIgnoreCase("true")) {
            sendMessage(MSG_SERVICE_ADDED, new ServiceInfoWrapper(serviceInfo));
        }
    }
    
    @Override
    public void serviceRemoved(ServiceEvent event) {
        // Removal is posted for every service of the type, even one never added. Removing an
        // absent item from the adapter changes nothing.
        sendMessage(MSG_SERVICE_REMOVED, new ServiceInfoWrapper(event.getInfo()));
    }
    
    @Override
    public void serviceAdded(ServiceEvent event) {
        // The added event carries only the name and type, so resolution is requested with a 1 ms
        // timeout. The full info arrives later through serviceResolved.
        event.getDNS().requestServiceInfo(event.getType(), event.getName(), 1L);
    }    
}
