/*
 * Runs as an Android service that lets other processes, through the IrControllerService binder,
 * change channels and volume on a set-top box by sending IR codes through an IrRemote, and read
 * the configured province, city, operator, set-top box and signal source. Each IR command is
 * guarded by one static sending flag, and its outcome is broadcast to every user as an ACTION
 * intent carrying RESULT and METHOD, plus the PID in OBJ or an error text in MSG. Channel changes,
 * service start and service stop are stored as user actions in the local database, and a handler
 * loop on the main thread uploads them every five minutes while any network is up. Once per
 * creation, the service downloads the IR key list for the configured set-top box and then the
 * operator's PID mappings, and rebuilds the remote from the stored keys. A connectivity receiver
 * keeps the current network type, which gates both the download and the upload.
 */
package com.welrozo.urc;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.UserHandle;
import android.util.Log;

import com.lenovo.dh.irsender.NativeIRSender;
import com.welrozo.localdb.LocalDBManager;
import com.welrozo.restclient.AsyncRESTClient;
import com.welrozo.restclient.RESTException;
import com.welrozo.urc.restclient.AsyncUrcClient;
import com.welrozo.urc.restclient.Key;
import com.welrozo.urc.restclient.ListResult;
import com.welrozo.urc.restclient.Location;
import com.welrozo.urc.restclient.Operator;
import com.welrozo.urc.restclient.PidMapping;
import com.welrozo.urc.restclient.SetTopBox;
import com.welrozo.urc.restclient.UserActionInfo;

import java.lang.ref.WeakReference;
import java.util.List;

public class IrControllerServiceImpl extends Service {

    public static final String ACTION = "com.welrozo.ircontol.IRControllerService.BROADCAST";
    public static final String RESULT = "com.welrozo.ircontol.IRControllerService.BROADCAST.result";
    public static final String METHOD = "com.welrozo.ircontol.IRControllerService.BROADCAST.method";
    public static final String OBJ = "com.welrozo.ircontol.IRControllerService.BROADCAST.channelChanged";
    public static final String MSG = "com.welrozo.ircontol.IRControllerService.BROADCAST.msg";

    private static final boolean DEBUG = true;
    private static final String TAG = "IrControllerServiceImpl";

    /**
     * Last channel PID this service sent or stepped to, starting at 0; prev and next only adjust
     * it locally, since the set-top box reports nothing back.
     */
    private static int sCurrentPID = 0;
    private static int MAX_PID_NUM;

    private STBSettingManager mSTBSettingManager;
    private AsyncUrcClient mClient;
    private IrRemote mIrRemote;
    private IrRemoteFactory mIrRemoteFactory;
    private LocalDBManager mDbManager;
    /**
     * Static, so it is shared by every instance; each command sets it before sending and clears it
     * in finally, and a request that arrives while it is set is dropped, not queued.
     */
    private static boolean sSendingFlg = false; // 标志着是否正在进行红外发码
    /**
     * True while the chained key and PID download runs; _isConfigured reports false for that time
     * and a second download is not started.
     */
    private boolean mIsUpdatingIrCodeAndPID = false;
    private Handler mHandler;

    private ConnectivityManager mConnectivityMgr;

    /**
     * Created at field initialisation so onCreate can call it directly to read the starting
     * network state before registering it.
     */
    private ConnectivityChangeReceiver mConnectivityChangeReceiver = new ConnectivityChangeReceiver();
    private int mCurrentConnectivity = CONNECTIVITY_NONE;

    public static final int CONNECTIVITY_NONE = -1;
    /**
     * Ethernet is reported as this value too; see ConnectivityChangeReceiver.
     */
    public static final int CONNECTIVITY_WIFI = 1;
    public static final int CONNECTIVITY_MOBILE = 0;

    private static final int HANDLER_MESSAGE_UPDATEUSERINFO = 1;

    /**
     * Holds the service only weakly, so a delayed upload message still queued does not keep a
     * destroyed service reachable; a message arriving after collection is ignored.
     */
    private static class MyHandler extends Handler
    {
        private WeakReference<IrControllerServiceImpl> mOuter;

        public MyHandler(IrControllerServiceImpl service)
        {
            mOuter = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg)
        {
            IrControllerServiceImpl service =  mOuter.get();
            if(service == null)
            {
                return;
            }
            switch (msg.what)
            {
                case HANDLER_MESSAGE_UPDATEUSERINFO:
                // The finally block reschedules even if the upload throws, and removeMessages
                // first collapses extra pending messages (from onCreate and Wi-Fi changes) so only
                // one five-minute cycle stays queued.
                try {
                    service.updateUserAction();
                } finally {
                    removeMessages(HANDLER_MESSAGE_UPDATEUSERINFO);
                    service.scheduleUserActionUploadTask();
                }
                    break;
            }

        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "--->>onCreate");

        // The no-argument Handler constructor binds to the calling thread's looper; onCreate runs
        // on the main thread, so handleMessage and posted runnables run there too.
        mHandler = new MyHandler(this);

        mClient = new AsyncUrcClient(this, mHandler);

        mDbManager = LocalDBManager.getInstance(this);

        mSTBSettingManager = new STBSettingManager(this);

        mIrRemoteFactory = new IrRemoteFactory(this);

        // The remote built here may have no keys yet; _isConfigured rebuilds it from the factory
        // when that is the case.
        mIrRemote = mIrRemoteFactory.getIrRemote();

        // The highest PID in the local database bounds prev/next wrap-around; -1 from the database
        // falls back to 999. It is read again when the PID mappings are updated.
        MAX_PID_NUM = mDbManager.getMaxPID();
        if (MAX_PID_NUM == -1) {
            MAX_PID_NUM = 999;
        }

        mConnectivityMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Called synchronously with null arguments, which onReceive ignores, so
        // mCurrentConnectivity holds the real state before the posted download checks it;
        // mConnectivityMgr must be assigned first because onReceive reads it.
        mConnectivityChangeReceiver.onReceive(null, null);
        registerReceiver(mConnectivityChangeReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

        scheduleUserActionUploadTask();

        // Posted instead of called so the download check runs after onCreate returns, once the
        // connectivity state above is set.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                updateUserPidAndIRCodeIfConfigurated();
            }
        });

        // Goes into the same stored queue that updateUserAction uploads.
        UserActionInfo.UserServiceUpAction info = new UserActionInfo.UserServiceUpAction();
        mDbManager.addUserActionsInfo(info);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "--->>serviceOnStart");
        // START_STICKY lets the system recreate the service after it is killed, which runs
        // onCreate again and restarts the upload loop and the download.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "--->>serviceOnBind");
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "--->>serviceOnUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "--->>serviceOnDestroy");

        // Pending upload messages are removed so the handler does not run an upload after the
        // service is gone.
        unregisterReceiver(mConnectivityChangeReceiver);
        mHandler.removeMessages(HANDLER_MESSAGE_UPDATEUSERINFO);

        // The stop action stays in the local queue; it can only be uploaded by a later upload
        // cycle.
        UserActionInfo.UserServiceDownAction info = new UserActionInfo.UserServiceDownAction();
        mDbManager.addUserActionsInfo(info);

        super.onDestroy();
    }

    /**
     * Only reached when the type differs from the last one seen. Switching to Wi-Fi or Ethernet
     * queues an upload five minutes later, not at once; on mobile the running cycle still uploads,
     * since updateUserAction checks only for no network.
     */
    protected void onConnectivityChange(int newConnectivity) {
        Log.i(TAG, "connectivity changed to:  " + newConnectivity);
        mCurrentConnectivity = newConnectivity;
        if (newConnectivity == CONNECTIVITY_WIFI) {
            scheduleUserActionUploadTask();
        }
    }

    /**
     * Sends the PID as digit keys, then records it, broadcasts success with the PID and logs a
     * change action only when the database knows a name for that PID. On an IR failure sCurrentPID
     * keeps its old value, because it is assigned after the send. Any other exception is only
     * logged, with no broadcast.
     */
    private void _changeToChannelByPid(int pid) {

        Log.i(TAG, "_changeToChannelByPid: " + pid);

        if (checkSending())
            return;

        try {
            sSendingFlg = true;
            mIrRemote.sendNumberSequence(String.valueOf(pid));
            sCurrentPID = pid;// 记录当前的pid

            // Success is broadcast before the name lookup, so the reported result does not depend
            // on the database step that follows.
            sendSuccessBroadcast("_changeToChannelByPid", sCurrentPID);

            String channelName = mDbManager.lookupNameByPid(pid);

            if (channelName == null) {
                channelName = "unknow";
            } else {
                UserActionInfo.UserChangeChannelAction info = new UserActionInfo.UserChangeChannelAction(mSTBSettingManager.getOperator().getId(), sCurrentPID + "", channelName);
                mDbManager.addUserActionsInfo(info);
            }
        } catch (IrCodeSenderException e) {
            Log.w(TAG, e);
            sendFailBroadcast("_changeToChannelByPid", e.getMessage());
            return;
        } catch (Exception e) {
            Log.w(TAG, e);
        } finally {
            sSendingFlg = false;
        }
    }

    /**
     * Resolves the name to a PID before sending; an unknown name broadcasts a failure, and the
     * return inside try still runs finally, so the flag is cleared. Here sCurrentPID is set before
     * the send, so it holds the new PID even when the IR send fails.
     */
    private void _changeToChannelByName(String name) {

        Log.i(TAG, "_changeToChannelByName: " + name);

        if (checkSending())
            return;

        try {
            sSendingFlg = true;
            Integer pid = mDbManager.lookupPidByName(name);
            if (pid == null) {
                sendFailBroadcast("_changeToChannelByName", "channel name not found");
                Log.i(TAG, "未找到指定name的频道");
                return;
            }
            sCurrentPID = pid;// 记录当前的pid
            Log.i(TAG, "channelname=" + name + " pid=" + pid + " about to change!");
            try {
                mIrRemote.sendNumberSequence(String.valueOf(pid));

                sendSuccessBroadcast("_changeToChannelByName", sCurrentPID);

                UserActionInfo.UserChangeChannelAction info = new UserActionInfo.UserChangeChannelAction(mSTBSettingManager.getOperator().getId(), pid + "", name);
                mDbManager.addUserActionsInfo(info);
            } catch (IrCodeSenderException e) {
                Log.w(TAG, e);
                sendFailBroadcast("_changeToChannelByName", e.getMessage());
            }

        } catch (Exception e) {
            Log.w(TAG, e);
        } finally {
            sSendingFlg = false;
        }
    }

    /**
     * After the channel-down key is sent, the PID is stepped down, wrapping from 0 to MAX_PID_NUM;
     * for example 0 becomes -1 and then 999 when the database gave no maximum. Only a PID above 0
     * with a stored name is logged.
     */
    private void _changeToPrevChannel() {
        if (checkSending())
            return;

        try {
            sSendingFlg = true;
            mIrRemote.pressProgramPrev();

            sendSuccessBroadcast("_changeToPrevChannel", null);

            // Updated only after the key was sent and the success broadcast went out, so a failed
            // send leaves the counter unchanged.
            sCurrentPID--;
            if (sCurrentPID == -1) {
                sCurrentPID = MAX_PID_NUM;
            }
            if (sCurrentPID > 0) {
                String channelName = mDbManager.lookupNameByPid(sCurrentPID);

                if (channelName != null) {
                    UserActionInfo.UserChangeChannelAction info = new UserActionInfo.UserChangeChannelAction(mSTBSettingManager.getOperator().getId(), sCurrentPID + "", channelName);
                    mDbManager.addUserActionsInfo(info);
                }
            }

        } catch (IrCodeSenderException e) {
            Log.w(TAG, e);
            sendFailBroadcast("_changeToPrevChannel", e.getMessage());
            return;
        } catch (Exception e) {
            Log.w(TAG, e);
        } finally {
            sSendingFlg = false;
        }
    }

    private void _changeToNextChannel() {
        if (checkSending())
            return;

        try {

            sSendingFlg = true;
            mIrRemote.pressProgramNext();

            sendSuccessBroadcast("_changeToNextChannel", null);

            // Wraps to 0 after MAX_PID_NUM, as going down from 0 lands on MAX_PID_NUM.
            sCurrentPID++;
            if (sCurrentPID > MAX_PID_NUM) {
                sCurrentPID = 0;
            }

            // PID 0 is the wrap target and is never looked up or logged.
            if (sCurrentPID > 0) {
                String channelName = mDbManager.lookupNameByPid(sCurrentPID);
                if (channelName != null) {
                    UserActionInfo.UserChangeChannelAction info = new UserActionInfo.UserChangeChannelAction(mSTBSettingManager.getOperator().getId(), sCurrentPID + "", channelName);
                    mDbManager.addUserActionsInfo(info);
                }
            }

        } catch (IrCodeSenderException e) {
            Log.w(TAG, e);
            sendFailBroadcast("_changeToNextChannel", e.getMessage());
            return;
        } catch (Exception e) {
            Log.w(TAG, e);
        } finally {
            sSendingFlg = false;
        }
    }

    /**
     * Reports true when the remote has at least one key and no download is running. Otherwise it
     * rebuilds the remote from the factory once and checks again, which picks up keys stored since
     * the last build. While a download runs it returns false even when keys exist.
     */
    private boolean _isConfigured() {
        Log.d(TAG, "check if configured");
        if (mIrRemote != null) {
            if ((mIrRemote.getKeys() != null) && (mIrRemote.getKeys().size() > 0) && !mIsUpdatingIrCodeAndPID) {
                Log.d(TAG, "configured: TRUE");
                return true;
            }
        }
        mIrRemote = mIrRemoteFactory.getIrRemote();
        if (mIrRemote != null) {
            if ((mIrRemote.getKeys() != null) && (mIrRemote.getKeys().size() > 0) && !mIsUpdatingIrCodeAndPID) {
                Log.d(TAG, "configured: TRUE");
                return true;
            }
        }
        Log.d(TAG, "configured: FALSE");
        return false;
    }

    /**
     * Same guard, broadcast and flag handling as the channel commands, with no PID in the success
     * broadcast; _volumeDown below mirrors it.
     */
    private void _volumeUp() {
        if (checkSending())
            return;

        try {
            sSendingFlg = true;
            mIrRemote.pressVolUpKey();
            sendSuccessBroadcast("_volumeUp", null);
        } catch (IrCodeSenderException e) {
            Log.w(TAG, e);
            sendFailBroadcast("_volumeUp", e.getMessage());
            return;
        } catch (Exception e) {
            Log.w(TAG, e);
        } finally {
            sSendingFlg = false;
        }
    }

    private void _volumeDown() {
        if (checkSending())
            return;

        try {
            sSendingFlg = true;
            mIrRemote.pressVolDownKey();
            sendSuccessBroadcast("_volumeDown", null);
        } catch (IrCodeSenderException e) {
            Log.w(TAG, e);
            sendFailBroadcast("_volumeDown", e.getMessage());
            return;
        } catch (Exception e) {
            Log.w(TAG, e);
        } finally {
            sSendingFlg = false;
        }
    }

    /**
     * A new NativeIRSender is created on each call, and its isAvailable result is returned as
     * given.
     */
    private boolean _isIRDongleConnected() {
        NativeIRSender irsender = new NativeIRSender();
        return irsender.isAvailable();
    }

    /**
     * Only reports and logs the flag; each caller sets the flag itself straight after a false
     * result.
     */
    private boolean checkSending() {
        if (sSendingFlg) {
            Log.d(TAG, "Service is sending ir code, this request is discarded");
        } else {
            Log.d(TAG, "Service is not sending ir code, good to go!");
        }
        return sSendingFlg;
    }

    /**
     * Calls from other processes arrive on binder threads, so commands can overlap; checkSending
     * is the only guard between them, and each call is handled synchronously before the binder
     * method returns.
     */
    private final IrControllerService.Stub mBinder = new IrControllerService.Stub() {

        @Override
        public void changeToChannelByPid(int pid) throws RemoteException {
            _changeToChannelByPid(pid);

        }

        @Override
        public void changeToChannelByName(String name) throws RemoteException {
            _changeToChannelByName(name);
        }

        @Override
        public void changeToPrevChannel() throws RemoteException {
            _changeToPrevChannel();

        }

        @Override
        public void changeToNextChannel() throws RemoteException {
            _changeToNextChannel();
        }

        @Override
        public boolean isConfigured() throws RemoteException {
            return _isConfigured();
        }

        @Override
        public void volumeUp() throws RemoteException {
            _volumeUp();
        }

        @Override
        public void volumeDown() throws RemoteException {
            _volumeDown();
        }

        @Override
        public boolean isIRDongleConnected() throws RemoteException {
            return _isIRDongleConnected();
        }

        // Returns 0 when no province is set; the name getters below return null in the same case.
        @Override
        public int getConfiguredProvinceId() throws RemoteException {
            Location prov = mSTBSettingManager.getProvince();
            if (prov != null) {
                return prov.getCode();
            } else {
                return 0;
            }
        }

        @Override
        public String getConfiguredProvinceName() throws RemoteException {
            Location prov = mSTBSettingManager.getProvince();
            if (prov != null) {
                return prov.getName();
            } else {
                return null;
            }
        }

        @Override
        public int getConfiguredCityId() throws RemoteException {
            Location city = mSTBSettingManager.getCity();
            if (city != null) {
                return city.getCode();
            } else {
                return 0;
            }
        }

        @Override
        public String getConfiguredCityName() throws RemoteException {
            Location city = mSTBSettingManager.getCity();
            if (city != null) {
                return city.getName();
            } else {
                return null;
            }
        }

        @Override
        public String getConfiguredOperatorId() throws RemoteException {
            Operator op = mSTBSettingManager.getOperator();
            if (op != null) {
                return op.getId();
            } else {
                return null;
            }
        }

        @Override
        public String getConfiguredStbId() throws RemoteException {
            SetTopBox stb = mSTBSettingManager.getStb();
            if (stb != null) {
                return stb.getId();
            } else {
                return null;
            }
        }

        @Override
        public String getConfiguredOperatorName() throws RemoteException {
            Operator op = mSTBSettingManager.getOperator();
            if (op != null) {
                return op.getName();
            } else {
                return null;
            }
        }

        @Override
        public String getConfiguredStbName() throws RemoteException {
            SetTopBox stb = mSTBSettingManager.getStb();
            if (stb != null) {
                return stb.getName();
            } else {
                return null;
            }
        }

        @Override
        public String getConfiguredSignalSource() throws RemoteException {
            return mSTBSettingManager.getSignalSource();
        }

        @Override
        public void setConfiguredSignalSource(String source) throws RemoteException {
            mSTBSettingManager.setSignalSource(source);
        }
    };

    /**
     * Failure broadcast: RESULT false plus the method name and the error text; sent to receivers
     * of all users.
     */
    private void sendFailBroadcast(String method, String msg) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(RESULT, false);
        intent.putExtra(METHOD, method);
        intent.putExtra(MSG, msg);
        sendBroadcastAsUser(intent, UserHandle.ALL);
    }

    /**
     * OBJ is added only when a PID is given, so prev, next and volume results carry no PID.
     */
    private void sendSuccessBroadcast(String method, Integer pid) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(RESULT, true);
        intent.putExtra(METHOD, method);
        if (pid != null)
            intent.putExtra(OBJ, pid.intValue());
        sendBroadcastAsUser(intent, UserHandle.ALL);
    }

    /**
     * Starts only when a set-top box is configured, some network is up and no download is running.
     * It fetches the IR key list for the set-top box and stores it, then requests the PID mappings
     * for the operator read at the start. When the mappings are stored it rebuilds the remote and
     * rereads MAX_PID_NUM. An error at either step clears the flag. It is posted once from
     * onCreate.
     */
    private synchronized void updateUserPidAndIRCodeIfConfigurated() {
        String stb_id = null;
        if (mSTBSettingManager.getStb() != null)
            stb_id = mSTBSettingManager.getStb().getId();

        Log.i(TAG, "try to update IrCode and PID :" + mCurrentConnectivity);

        if (stb_id != null && mCurrentConnectivity != CONNECTIVITY_NONE && !mIsUpdatingIrCodeAndPID) {
            Log.i(TAG, "start to update IrCode and PID");
            mIsUpdatingIrCodeAndPID = true;
            SetTopBox stb = mSTBSettingManager.getStb();
            // Read once here, so the second request uses the operator that was configured when the
            // download began.
            final Operator operator = mSTBSettingManager.getOperator();
            mClient.requestIRCodeListBySetTopBox(stb,
                    new AsyncRESTClient.OnResponseListener() {
                        @Override
                        public void onResponse(Object json) {

                            @SuppressWarnings("unchecked")
                            ListResult<Key> keyListResult = (ListResult<Key>) json;
                            List<Key> keyList = keyListResult.list;
                            mDbManager.updateKeysToLocalDB(keyList);

                            mClient.requestPidMappingByOperator(operator,
                                    new AsyncRESTClient.OnResponseListener() {
                                        @Override
                                        public void onResponse(Object json) {
                                            @SuppressWarnings("unchecked")
                                            ListResult<PidMapping> pidMapping = (ListResult<PidMapping>) json;
                                            List<PidMapping> pidMappingList = pidMapping.list;
                                            // The flag clears whether or not the database update
                                            // succeeds, so a failed update can be retried.
                                            if (mDbManager.updatePidsToLocalDB(pidMappingList)) {
                                                mIrRemote = mIrRemoteFactory.getIrRemote();
                                                MAX_PID_NUM = mDbManager.getMaxPID();
                                            }
                                            mIsUpdatingIrCodeAndPID = false;
                                        }
                                    },
                                    new AsyncRESTClient.OnErrorListener() {
                                        @Override
                                        public void onError(RESTException e) {
                                            mIsUpdatingIrCodeAndPID = false;
                                            Log.e(TAG, "error updating PIDs from server. errorcode: "
                                                    + e.getErrorCode());
                                        }
                                    }
                            );
                        }
                    },
                    new AsyncRESTClient.OnErrorListener() {
                        @Override
                        public void onError(RESTException e) {
                            mIsUpdatingIrCodeAndPID = false;
                            Log.e(TAG, "error updating IRcodes from server. errorcode: " + e.getErrorCode());
                        }
                    }
            );
        }
    }

    /**
     * Checks out the stored actions, then uploads them only when a network is up and the list is
     * not empty. All stored actions are deleted only after a successful response; on an error
     * nothing is deleted, so they stay for the next five-minute cycle.
     */
    private void updateUserAction() {
        Log.v(TAG, "try to update user action info: " + Thread.currentThread().getId());
        List<UserActionInfo> infoList = mDbManager.checkoutUserActionsInfo();
        if (mCurrentConnectivity != CONNECTIVITY_NONE && infoList.size() > 0) {
            mClient.postUpdateUserActionInfo(infoList, new AsyncRESTClient.OnResponseListener() {
                        @Override
                        public void onResponse(Object json) {
                            Log.i(TAG, "succeeded uploading user action info");
                            mDbManager.deleteAllUserActionInfo();
                        }
                    },
                    new AsyncRESTClient.OnErrorListener() {
                        @Override
                        public void onError(RESTException e) {

                        }
                    });
        }
    }

    private void scheduleUserActionUploadTask() {
        // 5 × 60 × 1000 = 300000 ms, five minutes.
        final int INTERVAL = 5 * 60 * 1000;
        mHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_UPDATEUSERINFO, INTERVAL);
    }

    /**
     * Maps the active network to one of the three constants: Wi-Fi or Ethernet gives
     * CONNECTIVITY_WIFI, any other connected or connecting type gives CONNECTIVITY_MOBILE, and no
     * active or unconnected network gives CONNECTIVITY_NONE.
     */
    private class ConnectivityChangeReceiver extends BroadcastReceiver {
        /**
         * Starts at NONE like mCurrentConnectivity, so a first reading of no network fires nothing
         * and the two stay equal.
         */
        private int mLastConnectivity = CONNECTIVITY_NONE;

        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo activeNetwork = mConnectivityMgr.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI || activeNetwork.getType() == ConnectivityManager.TYPE_ETHERNET) {
                    fireChangeEventIfAny(CONNECTIVITY_WIFI);
                } else {
                    fireChangeEventIfAny(CONNECTIVITY_MOBILE);
                }
            } else {
                fireChangeEventIfAny(CONNECTIVITY_NONE);
            }
        }

        /**
         * Drops repeated readings, so onConnectivityChange sees only real changes of type.
         */
        private void fireChangeEventIfAny(int newConnectivity) {
            if (newConnectivity != mLastConnectivity) {
                mLastConnectivity = newConnectivity;
                onConnectivityChange(newConnectivity);
            }
        }
    }
}
