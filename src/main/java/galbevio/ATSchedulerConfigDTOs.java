/*
 * Declares an empty marker interface for scheduler config id types.
 */
package galbevio;

public class ATSchedulerConfigDTOs {
    public interface ConfigId {
    }
}
