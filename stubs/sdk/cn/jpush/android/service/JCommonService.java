// Stand-in for the JPush SDK's JCommonService: the service an app subclasses so the push service can run
// in its process. Here it does nothing and binds nothing.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
