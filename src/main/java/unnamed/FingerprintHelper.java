/*
 * Wraps FingerprintManager authentication with its own failure limit and maps platform outcomes
 * onto Callback. authenticate reports onStopped(false) at once when there is no hardware or no
 * enrolled fingerprint. Otherwise it starts a scan tied to a new CancellationSignal held in a
 * field. stop cancels that signal, and the helper calls stop itself when failures reach maxTimes.
 * Cancellation errors are ignored, so a stop produces no second callback.
 */
package unnamed;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

/**
 * 指纹验证：用系统的指纹服务验证，失败达到次数上限后停止
 */
public class FingerprintHelper {
    private final FingerprintManager mFingerprintManager;
    /**
     * The signal for the scan in progress; null before the first scan and after stop.
     */
    private CancellationSignal mCancellationSignal;

    public interface Callback {
        void onSucceed();

        /** @param times 还能尝试的次数 */
        void onFailed(int times);

        /** @param deviceLocked 是否因为失败次数达到上限而停止 */
        void onStopped(boolean deviceLocked);

        /** 系统指纹已锁定 */
        void onLocked();
    }

    public FingerprintHelper(Context context) {
        mFingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    public void authenticate(int maxTimes, Callback callback) {
        if (mFingerprintManager == null || !mFingerprintManager.isHardwareDetected()
                || !mFingerprintManager.hasEnrolledFingerprints()) {
            callback.onStopped(false);
            return;
        }
        // Each call replaces the field, so stop cancels only the most recent scan.
        mCancellationSignal = new CancellationSignal();
        // There is no crypto object, so success is not tied to a key. With a null handler,
        // callbacks arrive on the main thread.
        mFingerprintManager.authenticate(null, mCancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
            // The counter lives in this callback, so every authenticate call starts again from
            // zero.
            private int failedTimes;

            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                callback.onSucceed();
            }

            @Override
            public void onAuthenticationFailed() {
                failedTimes++;
                // With maxTimes 3, three bad reads give onFailed(2), then onFailed(1), then stop
                // and onStopped(true).
                if (failedTimes >= maxTimes) {
                    stop();
                    callback.onStopped(true);
                } else {
                    callback.onFailed(maxTimes - failedTimes);
                }
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // A platform lockout, temporary or permanent, goes to onLocked, separately from
                // this helper's own limit.
                if (errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT
                        || errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT) {
                    callback.onLocked();
                } else if (errorCode != FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                    callback.onStopped(false);
                }
            }
        }, null);
    }

    public void stop() {
        // The null check means calling stop twice, or before authenticate, does nothing.
        if (mCancellationSignal != null) {
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
    }
}
