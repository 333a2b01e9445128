/*
 * Declares the scheduler config contract, which exposes only the maximum retry count.
 */
package galbevio.models;

public class ATSchedulerConfigModels {
    public interface ATSchedulerConfigModel<CID> {
        int getMaxRetryCount();
    }
}
