/*
 * Stand-in for the GeTui push SDK (com.igexin.sdk): no push service is reached. Not the real SDK.
 *
 * PushManager records the calls the app makes (calls). A push is delivered the way GeTui delivers
 * it, as a broadcast to the app's receiver (receiver.GeTuiReceiver, which the manifest registers
 * for ACTION): a test calls deliverPayload for a message (action 10001 with payload, taskid,
 * messageid) or deliverClientId for the client id (action 10002 with clientid).
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class PushManager {

    /** The broadcast action GeTui's deliveries are sent with. */
    public static final String ACTION = "com.igexin.sdk.action.PUSH";

    /** The calls made, oldest first: "initialize", "sendFeedbackMessage taskid messageid actionid". */
    public static final List<String> calls = new ArrayList<>();

    private static final PushManager INSTANCE = new PushManager();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /**
     * Only records the call. GeTui's initialize starts its push service and later sends the client
     * id, which a test must send here with deliverClientId.
     */
    public void initialize(Context context) {
        calls.add("initialize");
    }

    public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        calls.add("sendFeedbackMessage " + taskid + " " + messageid + " " + actionid);
        return true;
    }

    /** Delivers a pushed message to the app, as GeTui does. */
    public static void deliverPayload(Context context, byte[] payload, String taskid, String messageid) {
        Intent intent = delivery(context, 10001);
        intent.putExtra("payload", payload);
        intent.putExtra("taskid", taskid);
        intent.putExtra("messageid", messageid);
        context.sendBroadcast(intent);
    }

    /** Delivers the device's push client id to the app, as GeTui does after initialize. */
    public static void deliverClientId(Context context, String clientid) {
        Intent intent = delivery(context, 10002);
        intent.putExtra("clientid", clientid);
        context.sendBroadcast(intent);
    }

    private static Intent delivery(Context context, int action) {
        Intent intent = new Intent(ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra("action", action);
        return intent;
    }
}
