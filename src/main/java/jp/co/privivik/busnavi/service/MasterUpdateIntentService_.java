/*
 * Extends MasterUpdateIntentService so that an incoming intent with the startUpdate action runs
 * startUpdate, the work of the parent's own onHandleIntent, once; intent returns a builder that
 * produces such intents for this class.
 */
package jp.co.privivik.busnavi.service;

import android.content.Context;
import android.content.Intent;

import jp.co.privivik.busnavi.AppImpl;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class MasterUpdateIntentService_
    extends MasterUpdateIntentService
{


    /**
     * The builder's startUpdate and the check in onHandleIntent both use this constant, which
     * keeps their action strings in step.
     */
    public static final String ACTION_START_UPDATE = "startUpdate";

    @Override
    public void onCreate() {
        // app is assigned before super.onCreate so the parent's onCreate can already use it.
        init_();
        super.onCreate();
    }

    private void init_() {
        app = AppImpl.getInstance();
    }

    @Override
    public void onHandleIntent(final Intent intent) {
        // The parent's onHandleIntent is startUpdate itself, so only the action dispatch runs it; a
        // null intent or any other action does nothing here.
        if (intent == null) {
            return ;
        }
        if (ACTION_START_UPDATE.equals(intent.getAction())) {
            super.startUpdate();
        }
    }

    public static MasterUpdateIntentService_ .IntentBuilder_ intent(Context context) {
        return new MasterUpdateIntentService_ .IntentBuilder_(context);
    }

    public static class IntentBuilder_
        extends ServiceIntentBuilder<MasterUpdateIntentService_ .IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, MasterUpdateIntentService_.class);
        }


        public MasterUpdateIntentService_ .IntentBuilder_ startUpdate() {
            // Only sets the action; starting the service with the built intent is left to the
            // caller.
            action(ACTION_START_UPDATE);
            return this;
        }

    }

}
