// Stand-in for the cloud sign-in service's SDK (not served anywhere reachable).
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class SaveListener<T> {
    public abstract void done(T result, BmobException e);
}
