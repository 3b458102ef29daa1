// Stand-in for Google Mobile Ads (not served by Maven Central): the executor factory interface that ConnMain implements.
package com.google.android.gms.internal.ads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;

public interface zzfqt {
    ExecutorService zza(int type);

    ExecutorService zzb(ThreadFactory factory, int type);

    ExecutorService zzc(int poolSize, ThreadFactory factory, int type);
}
