// Plays the library's caller, as a Play application would, in memory; the alerts go to a MockProducer.
package galbevio;

import com.google.inject.Guice;

import galbevio.ATDataDTOs.ATStatus;
import galbevio.models.ATModels;
import galbevio.models.ATSchedulerConfigModels;
import galbevio.service.ATAdminAlertsService;
import galbevio.service.ATExecutorService;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletionStage;

import n_planning_tool_client.utils.api_handler.Unit;
import n_planning_tool_client.utils.api_handler.ValidationRepresentations.Val;
import n_planning_tool_client.utils.api_handler.ValidationRepresentations.ValErrorList;

import notifications.client.admin_alerts.kafka.AdminAlertsKafkaProducer;

import org.apache.kafka.clients.producer.MockProducer;
import org.apache.kafka.common.serialization.StringSerializer;
import org.joda.time.DateTime;

import play.libs.F;

import static java.util.concurrent.CompletableFuture.completedFuture;

public class Example {
    /**
     * This is the only member, and the config lookup in the Executor constructor maps it to the
     * one Config.
     */
    enum ConfigId implements ATSchedulerConfigDTOs.ConfigId {
        FILES
    }

    /**
     * The record component is named getMaxRetryCount so that its generated accessor implements the
     * model interface's getMaxRetryCount.
     */
    record Config(int getMaxRetryCount) implements ATSchedulerConfigModels.ATSchedulerConfigModel<ConfigId> {
    }

    // The task's id is the path of the file that it ingests.
    record Task(String getTaskId, ConfigId getConfigId, ATStatus getStatus, int getRetryCount, String getFailureReason)
            implements ATModels.ATModel<String, ConfigId> {
        /**
         * Picking up a FAILED_WITH_RETRY_REMAINING task counts one more retry, so 0 becomes 1,
         * while starting a PENDING task keeps 0; startedAt is not stored.
         */
        public Task markTaskAsInProgress(DateTime startedAt) {
            int retries = getStatus == ATStatus.FAILED_WITH_RETRY_REMAINING ? getRetryCount + 1 : getRetryCount;
            return new Task(getTaskId, getConfigId, ATStatus.IN_PROGRESS, retries, getFailureReason);
        }

        /**
         * Replaces status and failure reason and keeps the retry count; updatedAt is not stored.
         */
        public Task updateTaskWithStatus(ATStatus status, String failureReason, DateTime updatedAt) {
            return new Task(getTaskId, getConfigId, status, getRetryCount, failureReason);
        }
    }

    static class Executor extends ATExecutorService<String, ConfigId, Config, Task> {
        /**
         * The map keeps insertion order, so getNextPendingTask picks the earliest added runnable
         * task; updateTaskById overwrites the entry under the same id.
         */
        final Map<String, Task> tasks = new LinkedHashMap<>();

        Executor(int maxRetryCount, MockProducer<String, String> producer) {
            // The config lookup is an already completed stage over a fixed map from FILES to a
            // Config with the given retry limit; alerts go through the given producer.
            super(id -> completedFuture(Map.of(ConfigId.FILES, new Config(maxRetryCount)).get(id)), alerts(producer));
        }

        /**
         * Returns the first PENDING or FAILED_WITH_RETRY_REMAINING task not in takenSnapshot;
         * contains compares records by value, so a task whose fields changed after it was taken no
         * longer matches its taken copy.
         */
        protected CompletionStage<Optional<Task>> getNextPendingTask(List<Task> takenSnapshot) {
            return completedFuture(tasks.values().stream().filter(task -> !takenSnapshot.contains(task)
                    && (task.getStatus() == ATStatus.PENDING || task.getStatus() == ATStatus.FAILED_WITH_RETRY_REMAINING)).findFirst());
        }

        /**
         * Always reports success after replacing the entry keyed by taskId.
         */
        protected CompletionStage<Boolean> updateTaskById(String taskId, Task task) {
            tasks.put(taskId, task);
            return completedFuture(true);
        }

        /**
         * Ingesting means reading every line of the file named by the task id; the lines are
         * discarded, and only whether the read succeeds decides the result.
         */
        protected CompletionStage<Val<Unit>> fetchAndIngestData(Task task, Config config) {
            try {
                Files.readAllLines(Path.of(task.getTaskId()));
                return completedFuture(new Val<>(F.Either.Right(Unit.UNIT)));
            } catch (IOException e) {
                // A read failure becomes a Left holding one message, which the test expects as
                // both the failure reason and the alert text.
                return completedFuture(new Val<>(F.Either.Left(new ValErrorList(List.of("Cannot read " + task.getTaskId())))));
            }
        }
    }

    static MockProducer<String, String> producer(boolean autoComplete) {
        // With autoComplete true each send succeeds at once; with false a send stays pending until
        // the caller completes or fails it, as ServicesTest does with errorNext.
        return new MockProducer<>(autoComplete, null, new StringSerializer(), new StringSerializer());
    }

    static ATAdminAlertsService alerts(MockProducer<String, String> producer) {
        // Builds ATAdminAlertsService through Guice so that its injected AdminAlertsKafkaProducer
        // wraps the given mock producer.
        return Guice.createInjector(binder -> binder.bind(AdminAlertsKafkaProducer.class).toInstance(new AdminAlertsKafkaProducer(producer)))
                .getInstance(ATAdminAlertsService.class);
    }

    /**
     * Each argument is a file path to ingest with a retry limit of 1; at the end every task and
     * every alert record sent are printed.
     */
    public static void main(String[] args) {
        var producer = producer(true);
        var executor = new Executor(1, producer);
        for (String file : args)
            executor.tasks.put(file, new Task(file, ConfigId.FILES, ATStatus.PENDING, 0, null));
        List<Task> taken = new ArrayList<>();
        // The list taken holds each task as it was when picked. After a retryable failure the
        // stored task is FAILED_WITH_RETRY_REMAINING, no longer equals its PENDING copy and is
        // picked again. An unreadable file therefore runs twice, retry count 0 then 1, and ends
        // FAILED_WITH_RETRY_EXHAUSTED.
        for (Optional<Task> next; (next = executor.getNextPendingTask(taken).toCompletableFuture().join()).isPresent(); taken.add(next.get()))
            executor.executeTask(next.get()).toCompletableFuture().join();
        executor.tasks.values().forEach(System.out::println);
        producer.history().forEach(record -> System.out.println("Alert sent: " + record.value()));
    }
}
