/*
 * Immutable holder for one achievement's id, progress and total progress, built by AmazonService
 * from its achievement fetch and read back through its getters.
 */
package com.obtelin.platformService;

public class Achievement {
        private String     mId;
        private float mProgress;
        private int mTotalProgress;
        
        public Achievement(String id,float progress,int total)
        {
                mId = id;
                mProgress = progress;
                mTotalProgress = total;
        }
        
        /**
         * Leaves the total at its default of 0; AmazonService builds entries with this form, so
         * getTotal returns 0 for them.
         */
        public Achievement(String id,float progress)
        {
            mId = id;
            mProgress = progress;
        }

        public String getId()
        {
            return mId;
        }

        public float getProgress()
        {
            return mProgress;
        }

        public int getTotal()
        {
            return mTotalProgress;
        }
}
