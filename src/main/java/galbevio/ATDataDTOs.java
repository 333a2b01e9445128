/*
 * Lists the task statuses; isFailed is true for both failure states, with or without retries left.
 */
package galbevio;

public class ATDataDTOs {
    public enum ATStatus {
        PENDING, IN_PROGRESS, SUCCESS, FAILED_WITH_RETRY_REMAINING, FAILED_WITH_RETRY_EXHAUSTED;

        public boolean isFailed() {
            return this == FAILED_WITH_RETRY_REMAINING || this == FAILED_WITH_RETRY_EXHAUSTED;
        }
    }
}
