/*
 * Declares the task contract: ids, status, retry count and failure reason, plus two transitions
 * that each return the updated task.
 */
package galbevio.models;

import galbevio.ATDataDTOs;

import org.joda.time.DateTime;

public class ATModels {
    public interface ATModel<ID, CID> {
        ID getTaskId();
        CID getConfigId();
        ATDataDTOs.ATStatus getStatus();
        int getRetryCount();
        String getFailureReason();
        ATModel<ID, CID> markTaskAsInProgress(DateTime startedAt);
        ATModel<ID, CID> updateTaskWithStatus(ATDataDTOs.ATStatus status, String failureReason, DateTime updatedAt);
    }
}
