/*
 * Process-wide entry point that builds the pool and the HTTP dispatcher and forwards requests to
 * it; getInstance returns null until initialize has run.
 */
package com.renrelor.network;

import android.content.Context;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestManager {

    static RequestManager instance;

    RequestDispatcher dispatcher;


    private static final int MAX_POOL_SIZE = 3;
    private static final int INIT_POOL_SIZE = 2;
    private static final int KEEP_ALIVE = 5;

    private RequestManager(Context context) {
        // The 30 is only an initial capacity, so the queue grows without bound; tasks leave it in
        // priority order, and since it never refuses a task the pool stays at its two core
        // threads.
        BlockingQueue<Runnable> mWorkQueue = new PriorityBlockingQueue<Runnable>(30);
        ThreadFactory mThreadFactory = new ThreadFactory() {
            private final AtomicInteger threadNumber = new AtomicInteger(1);

            public Thread newThread(Runnable r) {
               return new Thread(r, "ConnectTask #" + threadNumber.getAndIncrement());
            }
        };
        final ThreadPoolExecutor executor = new ThreadPoolExecutor(
                INIT_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS, mWorkQueue,
                mThreadFactory);
        executor.setRejectedExecutionHandler(new DiscardOldestPolicy());
        dispatcher = new HttpDispatcher(context,executor);
    }

    public static void initialize(Context context){
        // Each call replaces the instance with a new pool and dispatcher.
        instance = new RequestManager(context);
    }

    public static RequestManager getInstance(){
        return instance;
    }

    public <T> void execute(NetworkRequest<T> request){
        dispatcher.submit(request);
    }

    public void cancel(NetworkRequest<?> request){

    }



}
