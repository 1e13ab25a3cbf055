package com.galmebex.mobile.member;


import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * What the member tests share: waits (the member tasks answer on worker threads and post back to the main looper),
 * the member API's KMS envelope, and reads of the Room database off the main thread.
 */
public final class MemberTestSupport {
    private MemberTestSupport() {
    }

    /** Runs the main looper until the condition holds (or the time is up) and returns the condition. */
    public static boolean idleUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        return testsupport.MainLooper.idleUntil(condition, millis);
    }

    /** What the member API sends: the JSON encrypted with the (stand-in) KMS key, base64. */
    public static String kms(StubServer server, String json) {
        return Base64.encodeToString(server.kmsEncrypt(json.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public static String unkms(StubServer server, String base64) throws Exception {
        return new String(server.kmsDecrypt(Base64.decode(base64, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    /** Room refuses the main thread: reads of the stored data go through a worker. */
    public static <T> T onWorker(Callable<T> call) throws Exception {
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            return worker.submit(call).get();
        } finally {
            worker.shutdown();
        }
    }
}
