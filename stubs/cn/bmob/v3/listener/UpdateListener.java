// Stand-in for the cloud sign-in service's SDK (not served anywhere reachable).
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class UpdateListener {
    public abstract void done(BmobException e);
}
