/*
 * Progress listener whose reports carry a StoreStatus, a running count of bytes received against a
 * total fixed at construction.
 */
package com.renrelor.network;

public interface ProgressReporter  extends ProgressListener<ProgressReporter.StoreStatus> {

    class StoreStatus{
        private long totalSize;

        private long receivedSize;


        public StoreStatus(long totalSize) {
            super();
            this.totalSize = totalSize;
            this.receivedSize = 0;
        }
        public long getTotalSize() {
            return totalSize;
        }

        public long getReceivedSize() {
            return receivedSize;
        }
        /**
         * 当前进度
         * @return 已接收大小占总大小的百分比
         */
        public long getPercent(){
            // Integer percent, truncated: 50 of 200 gives 25 and 1 of 3 gives 33; a total of 0
            // throws ArithmeticException.
            return this.getReceivedSize()*100/this.getTotalSize();
        }


        /**
         * Adds to the running count; nothing caps it at the total, so the percent can exceed 100.
         */
        public void addReceivedSize(long size){
            this.receivedSize +=size;
        }

        @Override
        public String toString() {
            return String.format("StoreStatus-->totalSize:%1$d  receivedSize:%2$d",totalSize,receivedSize);
        }

    }
}
