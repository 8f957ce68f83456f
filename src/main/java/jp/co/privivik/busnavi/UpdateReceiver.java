/*
 * Starts the master data update when a broadcast arrives. Below API level O it starts
 * MasterUpdateIntentService directly; from O onward it hands the received intent to
 * MasterUpdateJobIntentService.enqueueWork.
 */
package jp.co.privivik.busnavi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import jp.co.privivik.busnavi.service.MasterUpdateIntentService;
import jp.co.privivik.busnavi.service.MasterUpdateJobIntentService;

/**
 * マスター更新サービスを起動します。
 *
 */
public class UpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        int currentVersionCode = Build.VERSION.SDK_INT;
        if(currentVersionCode < Build.VERSION_CODES.O) {
            context.startService(MasterUpdateIntentService.newIntent(context));
        } else {
            MasterUpdateJobIntentService.enqueueWork(context, intent);
        }
    }
}
