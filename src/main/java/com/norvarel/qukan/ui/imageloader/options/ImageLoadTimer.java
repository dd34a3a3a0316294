/*
 * Runs a given task synchronously on the calling thread, reading the wall clock before and after
 * it.
 */
package com.norvarel.qukan.ui.imageloader.options;

/**
 * 图片加载的时间统计
 */

public class ImageLoadTimer {

    public static void timeTask(Task task){
        long startTime = System.currentTimeMillis();

        task.execute();

        long endTime = System.currentTimeMillis();
    }



    public interface Task{
        void execute();
    }


}
