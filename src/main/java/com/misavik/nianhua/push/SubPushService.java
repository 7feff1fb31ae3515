package com.misavik.nianhua.push;

import com.igexin.sdk.PushService;

/**
 * The app's push service, given to PushManager.initialize; all work is done by the SDK's service.
 */
public class SubPushService extends PushService {
}
