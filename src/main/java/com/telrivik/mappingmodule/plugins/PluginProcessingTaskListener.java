package com.telrivik.mappingmodule.plugins;

/**
 * This will be used for long data processing tasks which require a callback.
 */
public interface PluginProcessingTaskListener {

    /**
     * This is a callback used for when some long running processing task is completed.
     * @param result The result from the processing task.
     */
    public void processingCompleted(Object result);
}
