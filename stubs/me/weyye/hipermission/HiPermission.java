// Stand-in for the HiPermission permission-request library (not served): explains the permissions in
// a dialog, asks the system for the missing ones and reports each answer to the callback.
package me.weyye.hipermission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

public class HiPermission {
    private final Context context;
    private String title;
    private String msg;
    private String confirmText;
    private List<PermissionItem> items = new ArrayList<>();

    private HiPermission(Context context) {
        this.context = context;
    }

    public static HiPermission create(Context context) {
        return new HiPermission(context);
    }

    public HiPermission title(String title) {
        this.title = title;
        return this;
    }

    public HiPermission msg(String msg) {
        this.msg = msg;
        return this;
    }

    public HiPermission permissions(List<PermissionItem> items) {
        this.items = items;
        return this;
    }

    public HiPermission confirmText(String confirmText) {
        this.confirmText = confirmText;
        return this;
    }

    public void checkMutiPermission(PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        StringBuilder names = new StringBuilder(msg == null ? "" : msg);
        for (PermissionItem item : items) {
            if (ContextCompat.checkSelfPermission(context, item.permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(item.permission);
                names.append("\n· ").append(item.name);
            }
        }
        if (missing.isEmpty()) {
            callback.onFinish();
            return;
        }
        // A plain dialog lists the missing permissions as lines of text. The library shows its own
        // styled dialog with an icon for each permission.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(names)
                .setPositiveButton(confirmText, (dialog, which) -> request(missing, callback))
                .setOnCancelListener(dialog -> callback.onClose())
                .show();
    }

    private void request(List<String> permissions, PermissionCallback callback) {
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = permissions.toArray(new String[0]);
        fragment.callback = callback;
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction().add(fragment, "hi_permission").commitNow();
    }

    public static class RequestFragment extends Fragment {
        String[] permissions;
        PermissionCallback callback;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestPermissions(permissions, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] names, @NonNull int[] results) {
            boolean allGranted = true;
            for (int i = 0; i < names.length; i++) {
                if (results[i] == PackageManager.PERMISSION_GRANTED) {
                    callback.onGuarantee(names[i], i);
                } else {
                    allGranted = false;
                    callback.onDeny(names[i], i);
                }
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (allGranted) {
                callback.onFinish();
            } else {
                callback.onClose();
            }
        }
    }
}
