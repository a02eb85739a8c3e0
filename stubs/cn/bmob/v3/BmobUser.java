// Stand-in for the cloud sign-in service's SDK (not served anywhere reachable): accounts are kept on
// this machine, each as a JSON record of the user object (its class included), and callbacks come
// on the main thread as they would from the service. Codes: 202 name taken, 203 e-mail taken,
// 101 wrong name or password, 206 no such user to update.
package cn.bmob.v3;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.LogInListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

public class BmobUser {
    private static final String CURRENT = "current_user";
    private static final Gson GSON = new Gson();

    private String objectId;
    private String username;
    private String password;
    private String email;

    public String getObjectId() {
        return objectId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Name and password are not checked for being present here, while the service refuses a
     * sign-up without them.
     */
    public <T> void signUp(SaveListener<T> listener) {
        BmobException error = null;
        for (BmobUser other : users()) {
            if (other.username.equals(username)) {
                error = new BmobException(202, "username '" + username + "' already taken.");
            } else if (email != null && email.equals(other.email)) {
                error = new BmobException(203, "email '" + email + "' already taken.");
            }
        }
        if (error == null) {
            objectId = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
            password = hash(password);
            write(this);
            Bmob.store().edit().putString(CURRENT, objectId).apply();
        }
        BmobException e = error;
        @SuppressWarnings("unchecked") T result = e == null ? (T) this : null;
        post(() -> listener.done(result, e));
    }

    public static <T> void loginByAccount(String account, String password, LogInListener<T> listener) {
        BmobUser found = null;
        for (BmobUser user : users()) {
            // Only the name or the e-mail is matched. The service's loginByAccount also accepts a
            // mobile number.
            if ((account.equals(user.username) || account.equals(user.email)) && hash(password).equals(user.password)) {
                found = user;
            }
        }
        if (found != null) {
            Bmob.store().edit().putString(CURRENT, found.objectId).apply();
        }
        @SuppressWarnings("unchecked") T user = (T) found;
        BmobException e = found == null ? new BmobException(101, "username or password incorrect.") : null;
        post(() -> listener.done(user, e));
    }

    public static <T> T getCurrentUser(Class<T> userClass) {
        String objectId = Bmob.store().getString(CURRENT, null);
        String json = objectId == null ? null : Bmob.store().getString(objectId, null);
        return json == null ? null : userClass.cast(read(json));
    }

    public static void logOut() {
        Bmob.store().edit().remove(CURRENT).apply();
    }

    /** Writes the fields set on this object into the stored user with that id. */
    public void update(String objectId, UpdateListener listener) {
        String json = Bmob.store().getString(objectId, null);
        BmobException e = null;
        if (json == null) {
            e = new BmobException(206, "object not found for " + objectId);
        } else {
            JsonObject stored = GSON.fromJson(json, JsonObject.class);
            JsonObject fields = GSON.toJsonTree(this).getAsJsonObject();
            fields.remove("objectId");
            for (String key : fields.keySet()) {
                stored.getAsJsonObject("user").add(key, fields.get(key));
            }
            Bmob.store().edit().putString(objectId, stored.toString()).apply();
        }
        BmobException error = e;
        post(() -> listener.done(error));
    }

    /** Every account kept on this machine. */
    private static List<BmobUser> users() {
        List<BmobUser> users = new ArrayList<>();
        for (Map.Entry<String, ?> entry : Bmob.store().getAll().entrySet()) {
            if (!entry.getKey().equals(CURRENT)) {
                users.add(read((String) entry.getValue()));
            }
        }
        return users;
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    private static void write(BmobUser user) {
        JsonObject record = new JsonObject();
        record.addProperty("class", user.getClass().getName());
        record.add("user", GSON.toJsonTree(user));
        Bmob.store().edit().putString(user.objectId, record.toString()).apply();
    }

    private static BmobUser read(String json) {
        JsonObject record = GSON.fromJson(json, JsonObject.class);
        try {
            Class<?> userClass = Class.forName(record.get("class").getAsString());
            return (BmobUser) GSON.fromJson(record.get("user"), userClass);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hash(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(TextUtils.isEmpty(password) ? new byte[0] : password.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
