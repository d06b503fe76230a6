/*
 * Handles a task the pool will not take, or one submitted while too many are waiting: unless the
 * pool is shut down, it drops one queued task, tells that task's request it was discarded, and
 * hands the new task to the executor.
 */
package com.renrelor.network;

import com.renrelor.exception.NetworkException;

import java.util.Iterator;
import java.util.PriorityQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

public class DiscardOldestPolicy implements RejectedExecutionHandler {


    @SuppressWarnings("unused")
    public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
        if (!e.isShutdown()) {
            Runnable oldest = null;
            // For priority queues it takes the last element the iterator yields, which follows the
            // queue's internal layout rather than age, and removes it; any other queue gives up
            // its head.
            if(e.getQueue() instanceof PriorityBlockingQueue || e.getQueue() instanceof PriorityQueue){
                Iterator<Runnable> iter = e.getQueue().iterator();
                Runnable reqTask;
                while(iter.hasNext()){
                    reqTask = iter.next();
                    oldest = reqTask;
                }
                if (oldest != null) {
                    e.getQueue().remove(oldest);
                }
            }else{
                oldest = e.getQueue().poll();
            }
            if(oldest!=null && oldest instanceof HttpDispatcher.RequestTask){
                ((HttpDispatcher.RequestTask)oldest).getRequest().onDiscarded(
                        new NetworkException("rejectedExecution:oldest request Discard"));
            }
            e.execute(r);
        }
    }

}
