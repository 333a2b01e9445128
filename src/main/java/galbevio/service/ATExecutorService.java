/*
 * Runs one scheduled integration task from start to end, leaving storage and data fetching to
 * subclasses. executeTask loads the task's scheduler config, stores the task as in progress, runs
 * fetchAndIngestData, stores a final SUCCESS or failure status, and then alerts admins if that
 * status is a failure. Each step is chained with thenCompose, so a failed stage skips all later
 * steps, including the status write and the alert.
 */
package galbevio.service;

import galbevio.ATDataDTOs;
import galbevio.ATSchedulerConfigDTOs;
import galbevio.models.ATModels;
import galbevio.models.ATSchedulerConfigModels;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

import n_planning_tool_client.utils.api_handler.Unit;
import n_planning_tool_client.utils.api_handler.ValidationRepresentations;

import org.joda.time.DateTime;

public abstract class ATExecutorService<ID, CID extends ATSchedulerConfigDTOs.ConfigId, SCM extends ATSchedulerConfigModels.ATSchedulerConfigModel<CID>,
        ATM extends ATModels.ATModel<ID, CID>> {
    private final ATSchedulerConfigService<CID, SCM> atSchedulerConfigService;
    private final ATAdminAlertsService atAdminAlertsService;

    protected ATExecutorService(ATSchedulerConfigService<CID, SCM> atSchedulerConfigService, ATAdminAlertsService atAdminAlertsService) {
        this.atSchedulerConfigService = atSchedulerConfigService;
        this.atAdminAlertsService = atAdminAlertsService;
    }

    protected abstract CompletionStage<Optional<ATM>> getNextPendingTask(List<ATM> takenSnapshot);

    /**
     * Persists an in-progress copy stamped with the current time and completes with that copy,
     * whatever Boolean updateTaskById returns.
     */
    protected CompletionStage<ATM> markTaskAsInProgress(ATM atm) {
        ATM task = (ATM) atm.markTaskAsInProgress(DateTime.now());
        return updateTaskById(atm.getTaskId(), task).thenApply(taskResult -> task);
    }

    protected abstract CompletionStage<Boolean> updateTaskById(ID taskId, ATM task);

    protected abstract CompletionStage<ValidationRepresentations.Val<Unit>> fetchAndIngestData(ATM task, SCM config);

    public CompletionStage<Boolean> executeTask(ATM atm) {
        return getSchedulerConfigById(atm.getConfigId()).thenCompose(config ->
                markTaskAsInProgress(atm).thenCompose(task -> {
                    return fetchAndIngestData(atm, config).thenCompose(val -> {
                        ATM updatedTask;
                        // For example, with a configured maximum of 3, a retry count of 3 gives
                        // FAILED_WITH_RETRY_EXHAUSTED, while 2 gives FAILED_WITH_RETRY_REMAINING.
                        if (val.hasValError()) {
                            // Retries are exhausted once the task's retry count reaches the configured maximum
                            ATDataDTOs.ATStatus status = (task.getRetryCount() >= config.getMaxRetryCount())
                                    ? ATDataDTOs.ATStatus.FAILED_WITH_RETRY_EXHAUSTED
                                    : ATDataDTOs.ATStatus.FAILED_WITH_RETRY_REMAINING;
                            // The failure reason stored on the task is the message from the error
                            // side of the validation response.
                            updatedTask = (ATM) task.updateTaskWithStatus(
                                    status,
                                    val.getResponse().left.get().getMessage(),
                                    DateTime.now()
                            );
                        } else {
                            // A successful run stores a null failure reason.
                            updatedTask = (ATM) task.updateTaskWithStatus(ATDataDTOs.ATStatus.SUCCESS, null, DateTime.now());
                        }

                        // The update's Boolean is ignored, so the alert step runs even when the
                        // update reports false. The overall result is the alert's result, or true
                        // when nothing failed.
                        return updateTaskById(task.getTaskId(), updatedTask)
                                .thenCompose(ignore -> sendAdminAlerts(updatedTask));
                    });
                }));
    }

    private CompletionStage<Boolean> sendAdminAlerts(ATM statusUpdated) {
        // Only failed statuses send an alert, with the task id in the subject and the stored
        // failure reason as the body; any other status completes at once with true.
        if (statusUpdated.getStatus().isFailed()) {
            return atAdminAlertsService.sendAdminAlerts("Integration Task Failure with ID: " + statusUpdated.getTaskId(), statusUpdated.getFailureReason());
        } else
            return CompletableFuture.completedFuture(true);
    }

    /**
     * The config supplies the maximum retry count used above and is also passed to
     * fetchAndIngestData.
     */
    private CompletionStage<SCM> getSchedulerConfigById(CID id) {
        return atSchedulerConfigService.getSchedulerConfigById(id);
    }
}
