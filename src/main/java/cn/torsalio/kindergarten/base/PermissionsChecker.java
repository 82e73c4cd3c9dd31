/*
 * Checks runtime permissions through ContextCompat against the application context, which the
 * constructor keeps instead of the passed-in context.
 */
package cn.torsalio.kindergarten.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public  class PermissionsChecker {
    private final Context context;
    public PermissionsChecker(Context context) {
        this.context=context.getApplicationContext();
    }
    // 判断权限集合；不存在没有的权限返回为false；存在没有的权限返回为true
    public boolean lacksAnyPermission(String ... permissions) {
        for (String permission : permissions) {
            if(lacksPermission(permission)){
                return true;
            }
        }
        return false;
    }
    // 判断是否缺少权限,true 为没有的权限
    public boolean lacksPermission(String permission){
        // Only PERMISSION_DENIED counts as lacking; any other result counts as granted.
        return ContextCompat.checkSelfPermission(context,permission)== PackageManager.PERMISSION_DENIED;
    }

}
